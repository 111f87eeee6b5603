/*
 * Holds a book's reading settings, most of them filled once by load from a BookMetadataReader and
 * the ReflowSettings, the rest set by callers through setters. load works in a fixed order: first
 * fixed-layout detection, which can throw for KPR runs, then flow, spread and book type, then
 * language, vertical mode and text contrast, then direction and a metric, and last the page range,
 * orientation, layout name, page size and error flags. Many flags have only getters and are never
 * assigned in this class, so they keep their field defaults. Several getters at the end are
 * aliases over others.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.common.model.BookType;
import com.amazon.adapter.common.model.IntRange;
import com.amazon.adapter.common.model.PageSize;
import com.amazon.adapter.common.model.PopupExperience;
import com.amazon.adapter.common.model.RenditionFlow;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.h.constants.OrientationLock;
import com.amazon.document.model.enums.Direction;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;
import com.amazon.epub.zip.BookMetadataReader;
import com.amazon.epub.zip.WritingDirection;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.lang.LanguageGroups;
import com.amazon.lang.LocaleTags;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.context.factory.ErrorReport;
import com.amazon.yj.constants.enums.WritingMode;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Contains reader settings read from the book metadata.
 */
public class ReaderSettings {
    private static final Logger2 LOGGER = MessageLoaderFactory.getInstance();


    // whether the book contains a custom layout
    private boolean customLayout = false;

    /**
     * Copied from metadata in load and changeable by setFixedLayout. isFixedLayout() reads
     * customLayout instead, so the two can differ.
     */
    private boolean fixedLayout;

    private boolean legacy;
    /**
     * Mirrors the metadata fixed-layout flag in load and has no setter here.
     */
    private boolean preLaid;
    /**
     * Null when the metadata flow matches no RenditionFlow value.
     */
    private RenditionFlow renditionFlow;
    private boolean spread = false;

    // whether the book contains enhancements (e.g. guided view)
    private boolean enhanced = false;

    private PopupExperience popupExperience = null;
    private boolean forceLayout = false;

    /**
     * Keeps "en" when the metadata gives no language. load may replace it with the title tag, and
     * setVerticalRtl may replace it with "ja".
     */
    private String primaryLanguage = "en";
    /**
     * The part of the metadata language before the first hyphen; for example, "pt-BR" gives "pt".
     */
    private String languageCode = "en";
    /**
     * Stays null unless the metadata's original resolution has exactly two entries.
     */
    private IntRange pageRange = null;

    private Direction direction = Direction.LEFT_TO_RIGHT;

    private String layoutName;

    /**
     * setWritingDirection and setVerticalRtl change this value. getEffectiveDirection reports
     * right to left whenever it is vertical RL.
     */
    private WritingMode writingMode = WritingMode.LAYOUT_HORIZANTAL_TB;

    private OrientationLock orientation = OrientationLock.ORIENTATION_NONE;

    private BookType bookType = BookType.UNKNOWN;

    private PageSize pageSize = null;

    /**
     * Taken from AdapterHolder when the object is constructed, so an adapter must already be
     * registered there before a ReaderSettings is created.
     */
    private final MetricsRecorder metrics = AdapterHolder.getAdapter().getMetrics();

    private boolean verticalRtl = false;

    private boolean verticalLtr = false;

    private boolean dirty = false;
    private boolean attributeCollectionDisabled;
    private String metadataVersion;
    private boolean reprocessingRequired;
    private boolean fontFallback;
    private boolean rubyText;
    private String defaultTitle;
    private boolean verticalWriting;
    private boolean verticalFallback;
    private boolean images;
    private boolean autoContrastEnabled;
    private boolean cmxBook;
    private boolean kimContent;
    private boolean kiBook;
    /**
     * The only flag here that defaults to true; this class has no setter for it.
     */
    private boolean textAllowed = true;
    private boolean nestedPopups;
    private boolean videoDisabled;
    private boolean illustratedLayout;
    private boolean guidedView;
    private boolean coverLandmarkEnabled;
    private boolean flagged;
    private boolean anchorFallbackEnabled;
    private boolean warningSuppressed;
    private boolean dualCover;
    private boolean coverPageSuppressed;
    private boolean ccfNonAdaptiveOrFixedLayout;
    private boolean panelViewDisabled;
    private boolean restrictedMode;
    private boolean flattenHiddenStyles;

    private static final String OFF = "off";

    public void load(Book book, ReflowSettings reflowSettings, String styleSheet) throws CheckedLoggingException {

        BookMetadataReader bm = new BookMetadataReader(book);
        boolean fixedLayoutBook = bm.isFixedLayout();
        // customLayout must be set before hasSpreadPage runs below, because hasSpreadPage returns
        // false whenever customLayout is false.
        if (fixedLayoutBook) {
            customLayout = true;
            // Both KPR flags reject a fixed-layout book with the same error code, and load then
            // stops before anything else is set.
            if (reflowSettings.isFailForKpr()) {
                throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_FL_BOOK_FAIL_FOR_KPR);
            }
            if (reflowSettings.isKprPreview()) {
                throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_FL_BOOK_FAIL_FOR_KPR);
            }
        }
        this.fixedLayout = bm.isFixedLayout();
        this.preLaid = bm.isFixedLayout();

        setRenditionFlow(bm.getFlow());
        // Only fixed-layout books can come out true here, because of the customLayout guard inside
        // hasSpreadPage.
        this.spread = hasSpreadPage(book);

        // A failed legacy check counts as not legacy instead of aborting the load.
        try {

            this.legacy = bm.isComixologyBook();
        } catch (CheckedLoggingException logException) {
            this.legacy = false;
        }

        // Runs after customLayout is settled for this load, since applyBookType reads it.
        applyBookType(book, bm, reflowSettings, styleSheet);

        // This title value is used as a language tag below: for the writing direction lookup, for
        // the language override and for the tag-group metric check.
        String uuid = reflowSettings.getTitle();

        WritingDirection writingDirection = bm.getWritingDirection(uuid);

        boolean isVerticalWrittingMode = WritingDirection.VERTICAL.equalsIgnoreCase(writingDirection.getWritingMode());
        boolean isRtlPageProgression = WritingDirection.RL.equalsIgnoreCase(writingDirection.getPageProgression());

        String language = bm.getLanguage();
        if (language != null) {
            primaryLanguage = language;
            // For example, "zh-Hant-TW" gives primaryLanguage "zh-Hant-TW" and languageCode "zh".
            languageCode = language.split("-")[0];
        }

        // The title tag replaces the metadata language only when it is non-blank, passes
        // isInAllGroups, and is either traditional Han or has a different language subtag. For
        // example, metadata "en" with such a tag "fr" gives primaryLanguage "fr". languageCode
        // keeps the metadata value.
        if (!StringUtils.isBlank(uuid) && LanguageGroups.isInAllGroups(uuid)) {
            if (LanguageGroups.isChineseHant(uuid)
                    || !LocaleTags.getLanguageSubtag(uuid).equals(LocaleTags.getLanguageSubtag(primaryLanguage))) {
                primaryLanguage = uuid;
            }
        }

        // This isEmptyTagFour result drives both the vertical RTL choice and the text-contrast
        // switch below.
        boolean isHorizontalScriptPrimary = LanguageGroups.isEmptyTagFour(primaryLanguage);
        boolean isHantScriptPrimary = LanguageGroups.isChineseHant(primaryLanguage);

        // Vertical writing is only evaluated for reflowable books, so a fixed-layout book keeps
        // verticalRtl and verticalLtr false.
        if (!fixedLayoutBook) {
            if (isVerticalWrittingMode) {
                boolean unsupportedWritingMode = false;
                // Vertical writing with left-to-right page progression is always unsupported. With
                // right-to-left progression the first match wins: vertical RTL when isEmptyTagFour
                // holds and the reflow setting allows it, vertical LTR with a logged message for
                // traditional Han, otherwise unsupported. The field is set directly, so
                // setVerticalRtl's side effects are skipped.
                if (!isRtlPageProgression) {
                    unsupportedWritingMode = true;
                } else {
                    if (isHorizontalScriptPrimary && reflowSettings.isVerticalRtlEnabled()) {
                        this.verticalRtl = true;
                    } else if (isHantScriptPrimary) {
                        this.setVerticalLtr(true);
                        LogUtil.log(MessageCode.YJ_ADAPTER_VERTICAL_UNSUPPORTED_PRIMARY_WRITING_MODE,
                                new String[]{writingDirection.getWritingMode()});
                    } else {
                        unsupportedWritingMode = true;
                    }
                }
                if (unsupportedWritingMode) {
                    // Logs the writing mode and the page progression joined by a hyphen.
                    LogUtil.log(MessageCode.YJ_ADAPTER_VERTICAL_UNSUPPORTED_PRIMARY_WRITING_MODE, new String[]{writingDirection.getWritingMode() + "-" + writingDirection.getPageProgression()});
                }
            }
        }

        String textColorContrastSetting = bm.getTextColorContrast();

        // Text contrast is only ever switched off here, never back on. That happens when
        // isEmptyTagFour holds or when the metadata setting equals "off" in any case.
        boolean textContrastFlag = isHorizontalScriptPrimary || (textColorContrastSetting != null && textColorContrastSetting.equalsIgnoreCase(OFF));
        if (textContrastFlag)  {
            reflowSettings.setTextContrastOff(true);
        }

        // Runs after the vertical checks and may overwrite writingMode and direction; verticalRtl
        // set above does not feed into it.
        setWritingDirection(writingDirection);
        // The metric is recorded only for a null tag or one in the tag groups: 1.0 when the
        // metadata gives neither writing mode nor direction, otherwise 0.0.
        if (LanguageGroups.isInTagGroups(uuid) || uuid == null) {
            // metric indicating whether the PWM and PPD are missing
            if (bm.getWritingMode() == null && bm.getDirection() == null) {
                LOGGER.log(MessageCode.YJ_ADAPTER_PWM_PPD_NOT_AVAILABLE,
                        isRtlPageProgression ? "RTL" : "LTR", uuid != null ? uuid : "null");
                metrics.setValue(MetricName.PWM_PPD_NOT_AVAILABLE, 1.0);
            } else {
                metrics.setValue(MetricName.PWM_PPD_NOT_AVAILABLE, 0.0);
            }
        }

        // A CheckedLoggingException from any of these steps ends load and skips the steps after
        // it.
        applyPageRange(bm);
        applyOrientation(bm);
        applyLayoutName(bm);
        applyPageSize(bm);
        applyErrorSettings(bm);
    }

    private void applyPageSize(BookMetadataReader bm) throws CheckedLoggingException {
        // The width slot receives the minimum aspect ratio and the height slot the maximum. A
        // failure is rethrown as a new exception built from the original's level and arguments.
        try {
            pageSize = new PageSize(bm.getMinAspectRatio(), bm.getMaxAspectRatio());
        } catch (CheckedLoggingException exception) {
            throw new CheckedLoggingException(exception.getLevel(), exception.getArgs());
        }
    }

    public PageSize getPageSize() {
        // Null until load has reached applyPageSize.
        return pageSize;
    }

    public boolean hasFixedLayout() {
        return fixedLayout;
    }

    public boolean isLegacy() {
        return legacy;
    }

    public boolean isPreLaid() {
        return preLaid;
    }

    public RenditionFlow getRenditionFlow() {
        return renditionFlow;
    }

    public boolean hasSpread() {
        return spread;
    }

    public void setFixedLayout(boolean fixedLayout) {
        this.fixedLayout = fixedLayout;
    }

    private void applyLayoutName(BookMetadataReader bm) throws CheckedLoggingException {
        this.layoutName = bm.getLayoutName();
    }

    private void setRenditionFlow(String flow) {
        renditionFlow = RenditionFlow.getRenditionFlow(flow);
    }

    private void applyPageRange(BookMetadataReader bm) throws CheckedLoggingException {
        List<Integer> range = null;
        try {
            // The original exception is passed along as the cause of the rethrown one.
            range = bm.getOriginalResolution();
        } catch (CheckedLoggingException exception) {
            throw new CheckedLoggingException(exception.getLevel(), exception, exception.getArgs());
        }
        // Otherwise the previous pageRange is kept. For example, [1024, 768] gives start 1024 and
        // end 768.
        if (range != null && range.size() == 2) {
            pageRange = new IntRange(range);
        }
    }

    public void setWritingDirection(WritingDirection writingDirection) throws CheckedLoggingException {
        // Horizontal mode sets the horizontal layout and takes the direction from the page
        // progression. Vertical mode forces left-to-right direction and picks vertical LR or RL
        // from the progression. A progression other than LR or RL, or any other mode, leaves the
        // matching field unchanged.
        if (writingDirection.getWritingMode().equalsIgnoreCase(WritingDirection.HORIZONTAL)) {
            writingMode = WritingMode.LAYOUT_HORIZANTAL_TB;
            if (writingDirection.getPageProgression().equalsIgnoreCase(WritingDirection.LR)) {
                direction = Direction.LEFT_TO_RIGHT;
            } else if (writingDirection.getPageProgression().equalsIgnoreCase(WritingDirection.RL)) {
                direction = Direction.RIGHT_TO_LEFT;
            }
        } else if (writingDirection.getWritingMode().equalsIgnoreCase(WritingDirection.VERTICAL)) {
            direction = Direction.LEFT_TO_RIGHT;
            if (writingDirection.getPageProgression().equalsIgnoreCase(WritingDirection.LR)) {
                writingMode = WritingMode.LAYOUT_VERTICAL_LR;
            } else if (writingDirection.getPageProgression().equalsIgnoreCase(WritingDirection.RL)) {
                writingMode = WritingMode.LAYOUT_VERTICAL_RL;
            }
        }
    }

    private void applyOrientation(BookMetadataReader bm) {
        String orientationStr = bm.getOrientationLock();
        // No lock in the metadata keeps the current value, which is ORIENTATION_NONE by default.
        if (orientationStr == null) {
            return;
        }
        orientationStr = orientationStr.toLowerCase(Locale.ENGLISH);

        // Values other than landscape or portrait also leave the orientation unchanged.
        if (orientationStr.equalsIgnoreCase("landscape")) {
            orientation = OrientationLock.ORIENTATION_LANDSCAPE;
        } else if (orientationStr.equalsIgnoreCase("portrait")) {
            orientation = OrientationLock.ORIENTATION_PORTRAIT;
        }
    }

    // applies the error reporting flags given in the metadata
    public void applyErrorSettings(BookMetadataReader bm) {
        // These flags are only ever switched on here; a false metadata value leaves the default
        // ErrorReport instance untouched.
        if (bm.hasValidatedErrors()) {
            ErrorReport.getDefaultInstance().setValidatedErrors(bm.hasValidatedErrors());
        }
        if (bm.hasAllErrors()) {
            ErrorReport.getDefaultInstance().setAllErrors(bm.hasAllErrors());
        }
    }


    private void applyBookType(Book book, BookMetadataReader bm, ReflowSettings reflowSettings, String styleSheetSettings)
            throws CheckedLoggingException {
        // A blank or unknown string gives UNKNOWN. A spread-page book becomes COMIC only when the
        // type is entirely absent, so an empty but present type stays UNKNOWN.
        String type = bm.getBookType();
        bookType = BookType.getBookType(type);

        // Use Spread property to determine if Comicbook
        if (hasSpreadPage(book)) {
            if (type == null) {
                bookType = BookType.COMIC;
            }
        }

        if (bookType.compareTo(BookType.CHILDREN) == 0) {
            if (customLayout) {
                bookType = BookType.CHILDREN;
            }
        }
    }

    private boolean hasSpreadPage(Book book) {
        if (!isCustomLayout()) {
            return false;
        }

        // Each spine item is wrapped in a PageData that carries its properties, and the loop stops
        // at the first spread page.
        Collection<ManifestItem> spinesItems = book.getSpine().getItems();
        for (ManifestItem item : spinesItems) {
            PageData pageData = new PageData(item.getId(), item.getReference().getPath());
            pageData.setProperties(item.getProperties());
            if (pageData.isSpreadPage()) {
                return true;
            }
        }
        return false;
    }

    public OrientationLock getOrientation() {
        return orientation;
    }

    public Direction getEffectiveDirection() {
        // Vertical RL writing reads right to left even though setWritingDirection stores
        // LEFT_TO_RIGHT for every vertical mode.
        if (writingMode.compareTo(WritingMode.LAYOUT_VERTICAL_RL) == 0) {
            return Direction.RIGHT_TO_LEFT;
        }
        return direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setCustomLayout(boolean b) {
        customLayout = b;
    }

    public boolean isCustomLayout() {
        return customLayout;
    }

    public void setPageRange(IntRange range) {
        pageRange = range;
    }

    public IntRange getPageRange() {
        return pageRange;
    }

    public BookType getBookType() {
        return bookType;
    }

    public WritingMode getLayoutDirection() {
        return writingMode;
    }

    public void setBookType(BookType type) {
        bookType = type;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setForceLayout(boolean forceLayout) {
        this.forceLayout = forceLayout;
    }

    public boolean isForceLayout() {
        return forceLayout;
    }

    public String getPrimaryLanguage() {
        return primaryLanguage;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public boolean isVerticalRtl() {
        return verticalRtl;
    }

    public boolean isVerticalLtr() {
        return verticalLtr;
    }

    public boolean isVertical() {
        return isVerticalRtl() || isVerticalLtr();
    }

    public void setVerticalRtl(boolean verticalRtl) {
        // Only a switch from false to true forces primaryLanguage to "ja" and writingMode to
        // vertical RL. Setting true again, or setting false, changes neither of them.
        if (verticalRtl) {
            if (!this.verticalRtl) {
                primaryLanguage = "ja";
                writingMode = WritingMode.LAYOUT_VERTICAL_RL;
            }
        }
        this.verticalRtl = verticalRtl;
    }

    public void setVerticalLtr(boolean verticalLtr) {
        this.verticalLtr = verticalLtr;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isSpacingValidationEnabled() {
        // Backed by the verticalFallback flag that setVerticalFallback sets.
        return verticalFallback;
    }

    public boolean isLatinFallback() {
        // True for a CJK primary language, as ConversionUtils judges it, when the book has no
        // custom layout.
        return ConversionUtils.isCjkLanguage(primaryLanguage) && !customLayout;
    }

    @annotations.Accessor
    public boolean isEnhanced() {
        return enhanced;
    }

    @annotations.Accessor
    public void setEnhanced(boolean enhanced) {
        this.enhanced = enhanced;
    }

    @annotations.Accessor
    public PopupExperience getPopupExperience() {
        return popupExperience;
    }

    @annotations.Accessor
    public void setPopupExperience(PopupExperience popupExperience) {
        this.popupExperience = popupExperience;
    }

    public boolean isAttributeCollectionDisabled() {
        return attributeCollectionDisabled;
    }

    public String getMetadataVersion() {
        return metadataVersion;
    }

    public boolean isReprocessingRequired() {
        return reprocessingRequired;
    }

    public boolean hasFontFallback() {
        return fontFallback;
    }

    public boolean hasRubyText() {
        return rubyText;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public boolean hasVerticalWriting() {
        return verticalWriting;
    }

    public void setVerticalWriting(boolean argVerticalWriting) {
        verticalWriting = argVerticalWriting;
    }

    public void setVerticalFallback(boolean argVerticalFallback) {
        verticalFallback = argVerticalFallback;
    }

    public boolean hasImages() {
        return images;
    }

    public boolean isAutoContrastEnabled() {
        return autoContrastEnabled;
    }

    public boolean isCmxBook() {
        return cmxBook;
    }

    public boolean isKimContent() {
        return kimContent;
    }

    public boolean isKiBook() {
        return kiBook;
    }

    public boolean isTextAllowed() {
        return textAllowed;
    }

    public boolean hasNestedPopups() {
        return nestedPopups;
    }

    public boolean isVideoDisabled() {
        return videoDisabled;
    }

    public boolean isIllustratedLayout() {
        return illustratedLayout;
    }

    public boolean isGuidedView() {
        return guidedView;
    }

    public boolean isCoverLandmarkEnabled() {
        return coverLandmarkEnabled;
    }

    public void setFlagged(boolean argFlagged) {
        flagged = argFlagged;
    }

    public boolean isAnchorFallbackEnabled() {
        return anchorFallbackEnabled;
    }

    public boolean isWarningSuppressed() {
        return warningSuppressed;
    }

    public boolean isDualCover() {
        return dualCover;
    }

    public boolean isCoverPageSuppressed() {
        return coverPageSuppressed;
    }

    public boolean isCcfNonAdaptiveOrFixedLayout() {
        return ccfNonAdaptiveOrFixedLayout;
    }


    public void setLegacy(boolean legacy) {
        this.legacy = legacy;
    }

    /**
     * True when the metadata gave both the page width and the page height.
     */
    public boolean isPageDimensionsSpecified() {
        return pageSize != null && pageSize.getWidth() != null && pageSize.getHeight() != null;
    }

    /**
     * Under the name other callers use: whether this is a fixed-layout (custom layout) book.
     */
    public boolean isFixedLayout() {
        // Reads customLayout, not the fixedLayout field that setFixedLayout changes.
        return isCustomLayout();
    }

    /**
     * Under the name other callers use: whether lengths are kept in pixels, as in a fixed-layout
     * book.
     */
    public boolean getSettings() {
        return isCustomLayout();
    }

    /**
     * Under the name other callers use: the primary language.
     */
    public String getLanguage() {
        return getPrimaryLanguage();
    }

    /**
     * Under the name other callers use: the page size range read from the metadata.
     */
    public IntRange getViewportSize() {
        return getPageRange();
    }

    public boolean isPanelViewDisabled() {
        return panelViewDisabled;
    }

    public boolean isRestrictedMode() {
        return restrictedMode;
    }

    public boolean isFlattenHiddenStyles() {
        return flattenHiddenStyles;
    }

    /**
     * Under the name other callers use: the page progression, as getEffectiveDirection gives it.
     */
    public Direction getReadingDirection() {
        return getEffectiveDirection();
    }
}
