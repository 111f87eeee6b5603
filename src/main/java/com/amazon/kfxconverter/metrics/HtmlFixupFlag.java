/*
 * Flags and counts produced by HTML fixups, each tied to a short metric key from En0 to En31. The
 * keys are all distinct, so each key maps back to one constant. getName builds a longer dotted
 * name from the constant's own name.
 */
package com.amazon.kfxconverter.metrics;

public enum HtmlFixupFlag {
    IsVerticalBlockPropertiesFixed("En0"),
    TextColorFixup("En1"),
    ColorFixup("En2"),
    IsNewSectionsAdded("En3"),
    NbspCleanupPerformed("En4"),
    NoOfNewSections("En5"),
    BorderTopColorFixup("En6"),
    DropCap("En7"),
    IsHorizontalBlockPropertiesFixed("En8"),
    IsTextIndentConvertedToEm("En9"),
    NoOfOrgSections("En10"),
    FontSizeFixup("En11"),
    LinkVisitedColorFixup("En12"),
    LineHeightLBFixup("En13"),
    LineHeightUPFixup("En14"),
    FillColorFixup("En15"),
    NoOfNewSectionsAdded("En16"),
    LinkUnvisitedColorFixup("En17"),
    NonFontColorFixup("En18"),
    BorderRightColorFixup("En19"),
    InlineImageFixed("En20"),
    BorderBottomColorFixup("En21"),
    BorderLeftColorFixup("En22"),
    FontFamilyFixup("En23"),
    LineHeightFixup("En24"),
    IsNbspConvertedToTextIndent("En25"),
    BlockImageFixed("En26"),
    BackgroundColorFixup("En27"),
    ParagraphSpaceMostOccurrenceAlgoHeuristicCount("En28"),
    IsTextIndentConvertedToPercent("En29"),
    BorderColorFixup("En30"),
    FontColorFixup("En31");

    private final String mValue;

    HtmlFixupFlag(final String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Returns the textual translation of the {@link HtmlFixupFlag}
     * @return name value of the enum
     */
    public String getName() {
        // toString is not overridden, so it returns the constant name and DropCap gives
        // "Html2YJSh.DropCap". Renaming a constant changes this output while its En key stays the
        // same.
        return "Html2YJSh." + toString();
    }

}
