package com.amazon.adapter.common.model;

/**
 * Enum that can have either the GUIDED_VIEW_EXPERIENCE AND TEXT_POPUP_EXPERIENCE as two values.
 * These are the two popup experiences for enhanced pdf backed books.
 */
public enum PopupExperience {
    GUIDED_VIEW_EXPERIENCE,
    TEXT_POPUP_EXPERIENCE;

    /**
     * Determines if a GuidedView or TextPopup should open on Popup
     * @param bookType The book's type to exclude children's books
     * @param canUseGuidedViewOnTablet whether guided view can be used on the device
     * @param canUseGuidedViewInBook whether the book contains guided view content
     * @param currentpopupExperience Value of popup experience
     * @param targetLayoutCheck whether the target layout check is set
     * @return GUIDED_VIEW_EXPERIENCE or TEXT_POPUP_EXPERIENCE or null if the book is not enhanced
     */
    public static PopupExperience getPopupExperienceForPDFBackedBook (BookType bookType,
                                                                        Boolean canUseGuidedViewOnTablet,
                                                                        Boolean canUseGuidedViewInBook,
                                                                        PopupExperience currentpopupExperience,
                                                                        Boolean targetLayoutCheck) {
        // If the book is not enhanced return null
        if (!canUseGuidedViewOnTablet && !canUseGuidedViewInBook) {
            return null;
        }

        // Choose GUIDED_VIEW_EXPERIENCE if guided view can be used, book is not a children's book,
        // text popup is not already chosen and the target layout check is off
        if (canUseGuidedViewOnTablet &&
            bookType != BookType.CHILDREN  &&
            currentpopupExperience != TEXT_POPUP_EXPERIENCE &&
            !targetLayoutCheck ){
            // Guided view also needs the book to be other than a children's book and the target
            // layout check off.
            return GUIDED_VIEW_EXPERIENCE;
        } else
        {
            // Reached when only the book has guided view content but the tablet cannot use it.
            return TEXT_POPUP_EXPERIENCE;
        }
    }
}
