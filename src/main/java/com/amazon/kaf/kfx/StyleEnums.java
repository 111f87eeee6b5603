/*
 * Defines the fixed vocabularies for encoding style, layout, navigation and value-type data as
 * numbers or strings, plus two shared text constants. Most nested enums wrap one KfxProperty or
 * KfxSymbol constant. Each reports a code from getValue, some also a string from getValueStr, and
 * each decodes back through static getValueOf methods that hand the key to an EnumLookup built
 * from the enum class. A smaller group stores explicit long or String codes, so their numbers stay
 * put when declarations move. ContentType alone decodes with its own case-insensitive loop. No
 * enum holds mutable state, and each enum builds its lookup tables once, at class initialization.
 */
package com.amazon.kaf.kfx;

public class StyleEnums
{
    // Enums backed by a KfxProperty or KfxSymbol use its ordinal as their numeric value.
    public static final String CHARSET_NAME  = "UTF-8";
    /**
     * A BCP 47 language tag, hyphen-separated, the form Locale.forLanguageTag parses;
     * Locale.toString would give the underscore form instead, so comparisons against this constant
     * must use the tag form.
     */
    public static final String DEFAULT_LOCALE_TAG = "en-US";

    /**
     * IonFormat stores no code, so the only number it has is its Java ordinal: kBinaryIon 0,
     * kTextIon 1, kAuto 2; inserting a constant ahead of another shifts every later ordinal.
     */
    public static enum IonFormat
    {
        kBinaryIon,
        kTextIon,
        kAuto,
    }

    /**
     * StorageKind has no stored code either: TEXT is ordinal 0 and EMBEDDED_CONTAINER ordinal 1.
     */
    public static enum StorageKind
    {
        TEXT,
        EMBEDDED_CONTAINER,
    }

    /**
     * ContentType maps each constant to a lowercase, underscore-separated string and, unlike the
     * other string-backed enums here, decodes without an EnumLookup table.
     */
    public enum ContentType
    {
        CONTENT("content"),
        CONTENT_LIST("content_list"),
        STORYLINE("storyline"),
        STORYLINE_PARAM("storyline_param"),
        COMPONENT("component"),
        ;
        /**
         * Set once by the constructor and returned as-is by getValue; getValueOf compares against
         * it.
         */
        private String mValue;
        public String getValue() { return mValue; }

        ContentType(String value) { mValue = value; }

        /**
         * Walks the constants in declaration order and returns the first whose string matches
         * ignoring case, so "Storyline", "STORYLINE" and "storyline" all yield STORYLINE. Anything
         * unmatched throws IllegalArgumentException carrying the input. Because
         * equalsIgnoreCase(null) is false, null also falls through and produces "Unknown
         * value:null" rather than a NullPointerException.
         */
        public static ContentType getValueOf(String value)
        {
            for (int i = 0; i < ContentType.values().length; i++) {
                if (ContentType.values()[i].getValue().equalsIgnoreCase(value)) {
                    return ContentType.values()[i];
                }
            }
            throw new IllegalArgumentException("Unknown value:" + value);
        }
    }

    /**
     * InlineElementType is backed by KfxSymbol rather than KfxProperty. Its numeric codes
     * therefore follow KfxSymbol's declaration order and form a numbering separate from every
     * KfxProperty-backed enum in this class.
     */
    public enum InlineElementType
    {
        IE_Audio(KfxSymbol.Audio),
        IE_Button(KfxSymbol.Button),
        IE_Figure(KfxSymbol.Figure),
        IE_Scrollable(KfxSymbol.Scrollable),
        IE_Slideshow(KfxSymbol.SlideShow),
        IE_Video(KfxSymbol.Video),
        IE_ImageSequence(KfxSymbol.ImageSequence),
        ;
        private KfxSymbol mValue;
        /**
         * One table serves getValueOf(long) through Long keys and the other serves
         * getValueOf(String). Java creates all enum constants before running the remaining static
         * initializers, so every constant already exists when these EnumLookup constructors run;
         * an enum constructor, in turn, cannot read these fields.
         */
        private static EnumLookup<InlineElementType, Long> FACTORY = new EnumLookup<InlineElementType, Long>(InlineElementType.class);
        private static EnumLookup<InlineElementType, String> FACTORYSTR = new EnumLookup<InlineElementType, String>(InlineElementType.class);

        /**
         * getValue yields the KfxSymbol ordinal and getValueStr the KfxSymbol's own string, so
         * both forms follow from the one wrapped symbol.
         */
        public long      getValue()    { return mValue.ordinal(); }
        public String    getValueStr() { return mValue.getValue(); }
        InlineElementType(KfxSymbol value)     { mValue = value; }

        /**
         * The primitive argument is autoboxed to Long to match the table's key type.
         */
        public static InlineElementType getValueOf(long value) { return FACTORY.lookup(value); }
        public static InlineElementType getValueOf(String value) { return FACTORYSTR.lookup(value); }
    }

    /**
     * TextDirection wraps the same LeftToRight and RightToLeft properties as WritingDirection and
     * DocumentDirection, so equal numbers appear in all three; which getValueOf the caller picks
     * decides the enum that comes back.
     */
    public static enum TextDirection
    {
        LeftToRight(KfxProperty.LeftToRight),
        RightToLeft(KfxProperty.RightToLeft),
        ;
        private KfxProperty mValue;
        private static EnumLookup<TextDirection, Long> FACTORY = new EnumLookup<TextDirection, Long>(TextDirection.class);

        /**
         * The code is the wrapped property's position in KfxProperty, so reordering or inserting
         * KfxProperty constants changes the numbers every enum of this kind writes and expects to
         * read.
         */
        public long      getValue()    { return mValue.ordinal(); }
        TextDirection(KfxProperty value)     { mValue = value; }

        public static TextDirection getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * Normal wraps KfxProperty.Normal, which WhiteSpaceMode, BaselineShift, FontStyle, FontStretch
     * and FontWeight also wrap, so all their Normal constants share one numeric code.
     */
    public static enum BidiMode
    {
        Normal(KfxProperty.Normal),
        BidiEmbed(KfxProperty.BidiEmbed),
        Isolate(KfxProperty.Isolate),
        Override(KfxProperty.Override),
        IsolateOverride(KfxProperty.IsolateOverride),
        Plaintext(KfxProperty.Plaintext),
        ;
        private KfxProperty mValue;
        private static EnumLookup<BidiMode, Long> FACTORY = new EnumLookup<BidiMode, Long>(BidiMode.class);

        public long      getValue()    { return mValue.ordinal(); }
        BidiMode(KfxProperty value)     { mValue = value; }

        public static BidiMode getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * ConditionOperator holds boolean combinators (And, Or, Not), comparisons (Equal through
     * LessThanEqual) and device or content predicates (HasContent through IsFirstPage), each tied
     * to a Cnd_ property.
     */
    public static enum ConditionOperator
    {
        And(KfxProperty.Cnd_And),
        Or(KfxProperty.Cnd_Or),
        Not(KfxProperty.Cnd_Not),
        Equal(KfxProperty.Cnd_EQ),
        NotEqual(KfxProperty.Cnd_NEQ),
        GreaterThan(KfxProperty.Cnd_GT),
        LessThan(KfxProperty.Cnd_LT),
        GreaterThanEqual(KfxProperty.Cnd_GTE),
        LessThanEqual(KfxProperty.Cnd_LTE),
        HasContent(KfxProperty.Cnd_HasContent),
        HasColor(KfxProperty.Cnd_HasColor),
        HasVideo(KfxProperty.Cnd_HasVideo),
        IsPortrait(KfxProperty.Cnd_IsPortrait),
        IsLandscape(KfxProperty.Cnd_IsLandscape),
        IsFirstPage(KfxProperty.Cnd_IsFirstPage),
        ;
        private KfxProperty mValue;
        /**
         * Two tables let a condition be decoded either from its numeric code or from its property
         * string; both map onto the same constants.
         */
        private static EnumLookup<ConditionOperator, Long> FACTORY = new EnumLookup<ConditionOperator, Long>(ConditionOperator.class);
        private static EnumLookup<ConditionOperator, String> FACTORYSTR = new EnumLookup<ConditionOperator, String>(ConditionOperator.class);

        public long      getValue()    { return mValue.ordinal(); }
        /**
         * The string form comes from the wrapped KfxProperty, not from the Java constant name, so
         * Equal is written with Cnd_EQ's string rather than "Equal".
         */
        public String    getValueStr() { return mValue.getValue(); }
        ConditionOperator(KfxProperty value)     { mValue = value; }

        public static ConditionOperator getValueOf(long value) { return FACTORY.lookup(value); }
        public static ConditionOperator getValueOf(String value) { return FACTORYSTR.lookup(value); }
    }

    /**
     * DefaultNamespace wraps KfxProperty.Default, the same property LayoutMode.Default wraps, so
     * the two constants carry equal codes.
     */
    public static enum NamespaceKind
    {
        DefaultNamespace(KfxProperty.Default),
        Authoring(KfxProperty.Authoring),
        Conversion(KfxProperty.Conversion),
        Dictionary(KfxProperty.Dictionary),
        ;
        private KfxProperty mValue;
        private static EnumLookup<NamespaceKind, Long> FACTORY = new EnumLookup<NamespaceKind, Long>(NamespaceKind.class);

        public long      getValue()    { return mValue.ordinal(); }
        NamespaceKind(KfxProperty value)     { mValue = value; }

        public static NamespaceKind getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * ModelSource decodes only from numbers; it has no string lookup or getValueStr.
     */
    public static enum ModelSource
    {
        ICU(KfxProperty.ICU),
        MODEL(KfxProperty.Model),
        ;
        private KfxProperty mValue;
        private static EnumLookup<ModelSource, Long> FACTORY = new EnumLookup<ModelSource, Long>(ModelSource.class);

        public long      getValue()    { return mValue.ordinal(); }
        ModelSource(KfxProperty value)     { mValue = value; }

        public static ModelSource getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * WhiteSpaceMode has two states; any property code other than Normal's or Space's has no
     * WhiteSpaceMode match.
     */
    public static enum WhiteSpaceMode
    {
        Normal(KfxProperty.Normal),
        Space(KfxProperty.Space),
        ;
        private KfxProperty mValue;
        private static EnumLookup<WhiteSpaceMode, Long> FACTORY = new EnumLookup<WhiteSpaceMode, Long>(WhiteSpaceMode.class);

        public long      getValue()    { return mValue.ordinal(); }
        WhiteSpaceMode(KfxProperty value)     { mValue = value; }

        public static WhiteSpaceMode getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * ViewFilter decodes only from the All or Browse property codes.
     */
    public static enum ViewFilter
    {
        All(KfxProperty.All),
        Browse(KfxProperty.Browse),
        ;
        private KfxProperty mValue;
        private static EnumLookup<ViewFilter, Long> FACTORY = new EnumLookup<ViewFilter, Long>(ViewFilter.class);

        public long      getValue()    { return mValue.ordinal(); }
        ViewFilter(KfxProperty value)     { mValue = value; }

        public static ViewFilter getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * WritingDirection extends the two directions with Auto and Inherit. Auto wraps the same
     * KfxProperty.Auto as ToggleState, HyphenationMode, BreakMode and SizingMode, so all share
     * that code.
     */
    public static enum WritingDirection
    {
        LeftToRight(KfxProperty.LeftToRight),
        RightToLeft(KfxProperty.RightToLeft),
        Auto(KfxProperty.Auto),
        Inherit(KfxProperty.Inherit),
        ;
        private KfxProperty mValue;
        private static EnumLookup<WritingDirection, Long> FACTORY = new EnumLookup<WritingDirection, Long>(WritingDirection.class);

        public long      getValue()    { return mValue.ordinal(); }
        WritingDirection(KfxProperty value)     { mValue = value; }

        public static WritingDirection getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * The constant names TB, LR and RL abbreviate the wrapped properties Horizontal_TB,
     * Vertical_LR and Vertical_RL; decoding goes by those properties' codes, never by the constant
     * names.
     */
    public static enum WritingMode
    {
        TB(KfxProperty.Horizontal_TB),
        LR(KfxProperty.Vertical_LR),
        RL(KfxProperty.Vertical_RL),
        ;
        private KfxProperty mValue;
        private static EnumLookup<WritingMode, Long> FACTORY = new EnumLookup<WritingMode, Long>(WritingMode.class);

        public long      getValue()    { return mValue.ordinal(); }
        WritingMode(KfxProperty value)     { mValue = value; }

        public static WritingMode getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * MarkerPosition decodes only from the Outside or Inside property codes.
     */
    public static enum MarkerPosition
    {
        Outside(KfxProperty.Outside),
        Inside(KfxProperty.Inside),
        ;
        private KfxProperty mValue;
        private static EnumLookup<MarkerPosition, Long> FACTORY = new EnumLookup<MarkerPosition, Long>(MarkerPosition.class);

        public long      getValue()    { return mValue.ordinal(); }
        MarkerPosition(KfxProperty value)     { mValue = value; }

        public static MarkerPosition getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * FillRule and ClipRule wrap the same three properties in the same order, so a code read for
     * one decodes to the like-named constant of the other.
     */
    public static enum FillRule
    {
        None(KfxProperty.None),
        NonZero(KfxProperty.NonZero),
        EvenOdd(KfxProperty.EvenOdd),
        ;
        private KfxProperty mValue;
        private static EnumLookup<FillRule, Long> FACTORY = new EnumLookup<FillRule, Long>(FillRule.class);

        public long      getValue()    { return mValue.ordinal(); }
        FillRule(KfxProperty value)     { mValue = value; }

        public static FillRule getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * LineCap.Round and LineJoin.Round both wrap KfxProperty.Round, and Square here shares its
     * property with ListMarkerStyle.Square, so these pairs have equal codes.
     */
    public static enum LineCap
    {
        Butt(KfxProperty.Butt),
        Round(KfxProperty.Round),
        Square(KfxProperty.Square),
        ;
        private KfxProperty mValue;
        private static EnumLookup<LineCap, Long> FACTORY = new EnumLookup<LineCap, Long>(LineCap.class);

        public long      getValue()    { return mValue.ordinal(); }
        LineCap(KfxProperty value)     { mValue = value; }

        public static LineCap getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * LineJoin decodes only from numbers; Miter and Bevel are unique to it within this class.
     */
    public static enum LineJoin
    {
        Miter(KfxProperty.Miter),
        Round(KfxProperty.Round),
        Bevel(KfxProperty.Bevel),
        ;
        private KfxProperty mValue;
        private static EnumLookup<LineJoin, Long> FACTORY = new EnumLookup<LineJoin, Long>(LineJoin.class);

        public long      getValue()    { return mValue.ordinal(); }
        LineJoin(KfxProperty value)     { mValue = value; }

        public static LineJoin getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * Unknown wraps KfxProperty.Null, as in many enums below, so every such Unknown encodes to the
     * same number: the position of Null within KfxProperty.
     */
    public static enum ToggleState
    {
        Unknown(KfxProperty.Null),
        Auto(KfxProperty.Auto),
        Enabled(KfxProperty.Enabled),
        Disabled(KfxProperty.Disabled),
        ;
        private KfxProperty mValue;
        private static EnumLookup<ToggleState, Long> FACTORY = new EnumLookup<ToggleState, Long>(ToggleState.class);

        public long      getValue()    { return mValue.ordinal(); }
        ToggleState(KfxProperty value)     { mValue = value; }

        public static ToggleState getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * BackgroundRepeat lists RepeatX, RepeatY and NoRepeat; no constant repeats in both
     * directions, so a code for any other property finds no match.
     */
    public static enum BackgroundRepeat
    {
        Unknown(KfxProperty.Null),
        RepeatX(KfxProperty.RepeatX),
        RepeatY(KfxProperty.RepeatY),
        NoRepeat(KfxProperty.NoRepeat),
        ;
        private KfxProperty mValue;
        private static EnumLookup<BackgroundRepeat, Long> FACTORY = new EnumLookup<BackgroundRepeat, Long>(BackgroundRepeat.class);

        public long      getValue()    { return mValue.ordinal(); }
        BackgroundRepeat(KfxProperty value)     { mValue = value; }

        public static BackgroundRepeat getValueOf(long value) { return FACTORY.lookup(value); }
    }


    /**
     * ElementType2 differs from its neighbours. getValue returns the wrapped property's string,
     * not a number, and the only lookup is by string. RenderType offers numeric codes for an
     * overlapping set of element properties.
     */
    public static enum ElementType2
    {
        Unknown(KfxProperty.Null),
        Container(KfxProperty.Container),
        Knockout(KfxProperty.Knockout),
        Text(KfxProperty.Text),
        Table(KfxProperty.Table),
        TableRow(KfxProperty.TableRow),
        Caption(KfxProperty.Caption),
        Footer(KfxProperty.Footer),
        Header(KfxProperty.Header),
        Body(KfxProperty.Body),
        List(KfxProperty.List),
        ListItem(KfxProperty.ListItem),
        HorizontalRule(KfxProperty.HorizontalRule),
        Image(KfxProperty.Image),
        KVG(KfxProperty.KVG),
        Shape(KfxProperty.Shape),
        Plugin(KfxProperty.Plugin),
        ZoomTarget(KfxProperty.ZoomTarget),
        AuxiliaryData(KfxProperty.AuxiliaryData),
        ExternalResource(KfxProperty.ExternalResource),
        Structure(KfxProperty.Structure),
        NavigationContainer(KfxProperty.NavigationContainer),
        Storyline(KfxProperty.Storyline),
        Section(KfxProperty.Section),
        Anchor(KfxProperty.Anchor),
        Font(KfxProperty.Font),
        Style(KfxProperty.Style),
        DocumentRegions(KfxProperty.DocumentRegions);
        private KfxProperty mValue;
        /**
         * The sole lookup table, keyed by the same strings getValue returns.
         */
        private static EnumLookup<ElementType2, String> FACTORYSTR = new EnumLookup<ElementType2, String>(ElementType2.class);
        public String    getValue()    { return mValue.getValue(); }
        ElementType2(KfxProperty value)     { mValue = value; }
        public static ElementType2 getValueOf(String value) { return FACTORYSTR.lookup(value); }
    }

    /**
     * Fixed wraps KfxProperty.FixedFit, as PageLayout.Fixed does, so LayoutMode.Fixed and
     * PageLayout.Fixed have the same code; Default shares its code with
     * NamespaceKind.DefaultNamespace.
     */
    public static enum LayoutMode
    {
        Default(KfxProperty.Default),
        Fixed(KfxProperty.FixedFit),
        Relative(KfxProperty.Relative),
        Viewport(KfxProperty.Viewport),
    ;
        private KfxProperty mValue;
        private static EnumLookup<LayoutMode, Long> FACTORY = new EnumLookup<LayoutMode, Long>(LayoutMode.class);

        public long      getValue()    { return mValue.ordinal(); }
        LayoutMode(KfxProperty value)     { mValue = value; }

        public static LayoutMode getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * PageLayout decodes from either form. Vertical and Horizontal share properties with
     * GradientType, so their numbers match GradientType.Vertical and GradientType.Horizontal.
     */
    public static enum PageLayout
    {
        Unknown(KfxProperty.Null),
        Vertical(KfxProperty.Vertical),
        Horizontal(KfxProperty.Horizontal),
        Fixed(KfxProperty.FixedFit),
        Overflow(KfxProperty.Overflow),
        ScaleFit(KfxProperty.ScaleFit),
        PageSpread(KfxProperty.PageSpread),
        FacingPage(KfxProperty.FacingPage),
        ;
        private KfxProperty mValue;
        private static EnumLookup<PageLayout, String> FACTORYSTR = new EnumLookup<PageLayout, String>(PageLayout.class);
        private static EnumLookup<PageLayout, Long> FACTORY = new EnumLookup<PageLayout, Long>(PageLayout.class);
        public long      getValue()    { return mValue.ordinal(); }
        PageLayout(KfxProperty value)     { mValue = value; }
        public static PageLayout getValueOf(long value) { return FACTORY.lookup(value); }
        public String    getValueStr() { return mValue.getValue(); }
        public static PageLayout getValueOf(String value) { return FACTORYSTR.lookup(value); }
    }

    /**
     * StructuralRole covers whole-book parts, matter divisions and heading levels H1 to H6, each
     * with a numeric code and a string form.
     */
    public static enum StructuralRole
    {
        Unknown(KfxProperty.Null),
        SRL(KfxProperty.SRL),
        CoverPage(KfxProperty.CoverPage),
        TitlePage(KfxProperty.TitlePage),
        Acknowledgements(KfxProperty.Acknowledgements),
        Preface(KfxProperty.Preface),
        LOI(KfxProperty.LOI),
        LOT(KfxProperty.LOT),
        Bibliography(KfxProperty.Bibliography),
        Index(KfxProperty.Index),
        Glossary(KfxProperty.Glossary),
        Frontmatter(KfxProperty.Frontmatter),
        Bodymatter(KfxProperty.Bodymatter),
        Backmatter(KfxProperty.Backmatter),
        ERL(KfxProperty.ERL),
        TOC(KfxProperty.TOC),
        H1(KfxProperty.H1),
        H2(KfxProperty.H2),
        H3(KfxProperty.H3),
        H4(KfxProperty.H4),
        H5(KfxProperty.H5),
        H6(KfxProperty.H6),
        ;
        private KfxProperty mValue;
        /**
         * Both tables are filled with every constant, including Unknown, so decoding the
         * KfxProperty.Null code returns Unknown instead of failing.
         */
        private static EnumLookup<StructuralRole, Long> FACTORY = new EnumLookup<StructuralRole, Long>(StructuralRole.class);
        private static EnumLookup<StructuralRole, String> FACTORYSTR = new EnumLookup<StructuralRole, String>(StructuralRole.class);

        public long      getValue()    { return mValue.ordinal(); }
        public String    getValueStr() { return mValue.getValue(); }
        StructuralRole(KfxProperty value)     { mValue = value; }

        public static StructuralRole getValueOf(long value) { return FACTORY.lookup(value); }
        public static StructuralRole getValueOf(String value) { return FACTORYSTR.lookup(value); }
    }

    /**
     * TOC, LOI and LOT wrap the same properties as the StructuralRole constants of those names, so
     * their codes coincide across the two enums. Interactiveelementlist wraps
     * InteractiveElementList; decoding matches the property, never the constant name's spelling.
     */
    public static enum NavigationType
    {
        Unknown(KfxProperty.Null),
        TOC(KfxProperty.TOC),
        Scrubbers(KfxProperty.Scrubbers),
        Thumbnails(KfxProperty.Thumbnails),
        Landmarks(KfxProperty.Landmarks),
        PageList(KfxProperty.PageList),
        Interactiveelementlist(KfxProperty.InteractiveElementList),
        LOI(KfxProperty.LOI),
        LOT(KfxProperty.LOT),
        Headings(KfxProperty.Headings),
        ;
        private KfxProperty mValue;
        private static EnumLookup<NavigationType, String> FACTORYSTR = new EnumLookup<NavigationType, String>(NavigationType.class);
        private static EnumLookup<NavigationType, Long> FACTORY = new EnumLookup<NavigationType, Long>(NavigationType.class);
        public long      getValue()    { return  mValue.ordinal(); }

        NavigationType(KfxProperty value)     { mValue = value; }
        public static NavigationType getValueOf(long value) { return FACTORY.lookup(value); }
        public String    getValueStr() { return mValue.getValue(); }
        public static NavigationType getValueOf(String value) { return FACTORYSTR.lookup(value); }
    }

    /**
     * DocumentDirection adds Unknown to the two directions TextDirection already defines; the
     * direction codes are identical to TextDirection's.
     */
    public static enum DocumentDirection
    {
        Unknown(KfxProperty.Null),
        LeftToRight(KfxProperty.LeftToRight),
        RightToLeft(KfxProperty.RightToLeft),
        ;
        private KfxProperty mValue;
        private static EnumLookup<DocumentDirection, Long> FACTORY = new EnumLookup<DocumentDirection, Long>(DocumentDirection.class);
        public long      getValue()    { return mValue.ordinal(); }
        DocumentDirection(KfxProperty value)     { mValue = value; }
        public static DocumentDirection getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * BindingDirection decodes only from numbers; the kBindingDirection constants wrap properties
     * found nowhere else in this class.
     */
    public static enum BindingDirection
    {
        Unknown(KfxProperty.Null),
        kBindingDirectionLeft(KfxProperty.BindingDirectionLeft),
        kBindingDirectionRight(KfxProperty.BindingDirectionRight),
        ;
        private KfxProperty mValue;
        private static EnumLookup<BindingDirection, Long> FACTORY = new EnumLookup<BindingDirection, Long>(BindingDirection.class);
        public long      getValue()    { return mValue.ordinal(); }
        BindingDirection(KfxProperty value)     { mValue = value; }
        public static BindingDirection getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * OrientationLock offers both forms; Both is a distinct property rather than a combination of
     * Portrait and Landscape codes.
     */
    public static enum OrientationLock
    {
        Unknown(KfxProperty.Null),
        Portrait(KfxProperty.Portrait),
        Landscape(KfxProperty.Landscape),
        Both(KfxProperty.Both),
        ;
        private KfxProperty mValue;
        private static EnumLookup<OrientationLock, String> FACTORYSTR = new EnumLookup<OrientationLock, String>(OrientationLock.class);
        private static EnumLookup<OrientationLock, Long> FACTORY = new EnumLookup<OrientationLock, Long>(OrientationLock.class);
        public long      getValue()    { return mValue.ordinal(); }
        OrientationLock(KfxProperty value)     { mValue = value; }
        public static OrientationLock getValueOf(long value) { return FACTORY.lookup(value); }
        public String    getValueStr() { return mValue.getValue(); }
        public static OrientationLock getValueOf(String value) { return FACTORYSTR.lookup(value); }
    }

    /**
     * Each alignment constant wraps a Text-prefixed property. VerticalAlign.Top therefore shares
     * its code with BaselineShift.TextTop, not with BaselineShift.Top, which wraps a different
     * property.
     */
    public static enum VerticalAlign
    {
        Unknown(KfxProperty.Null),
        None(KfxProperty.None),
        Top(KfxProperty.TextTop),
        Baseline(KfxProperty.TextBaseline),
        Bottom(KfxProperty.TextBottom),
        Start(KfxProperty.TextStart),
        End(KfxProperty.TextEnd),
        Middle(KfxProperty.TextMiddle),
    ;
        private KfxProperty mValue;
        private static EnumLookup<VerticalAlign, Long> FACTORY = new EnumLookup<VerticalAlign, Long>(VerticalAlign.class);

        public long      getValue()    { return mValue.ordinal(); }
        VerticalAlign(KfxProperty value)     { mValue = value; }

        public static VerticalAlign getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * FontVariant distinguishes only None and SmallCaps besides Unknown.
     */
    public static enum FontVariant
    {
        Unknown(KfxProperty.Null),
        None(KfxProperty.None),
        SmallCaps(KfxProperty.SmallCaps),
    ;
        private KfxProperty mValue;
        private static EnumLookup<FontVariant, Long> FACTORY = new EnumLookup<FontVariant, Long>(FontVariant.class);
        public long      getValue()    { return mValue.ordinal(); }
        FontVariant(KfxProperty value)     { mValue = value; }
        public static FontVariant getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * TextTransform is decoded only from numbers; None shares KfxProperty.None with many other
     * enums here.
     */
    public static enum TextTransform
    {
        Unknown(KfxProperty.Null),
        None(KfxProperty.None),
        Uppercase(KfxProperty.Uppercase),
        Lowercase(KfxProperty.Lowercase),
        Titlecase(KfxProperty.Titlecase),
    ;
        private KfxProperty mValue;
        private static EnumLookup<TextTransform, Long> FACTORY = new EnumLookup<TextTransform, Long>(TextTransform.class);
        public long      getValue()    { return mValue.ordinal(); }
        TextTransform(KfxProperty value)     { mValue = value; }
        public static TextTransform getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * Enabled wraps the same property as ToggleState.Enabled, and Manual the same as
     * SizingMode.Manual, so those codes match.
     */
    public static enum HyphenationMode
    {
        Unknown(KfxProperty.Null),
        None(KfxProperty.None),
        Auto(KfxProperty.Auto),
        Manual(KfxProperty.Manual),
        Enabled(KfxProperty.Enabled),
    ;
        private KfxProperty mValue;
        private static EnumLookup<HyphenationMode, Long> FACTORY = new EnumLookup<HyphenationMode, Long>(HyphenationMode.class);
        public long      getValue()    { return mValue.ordinal(); }
        HyphenationMode(KfxProperty value)     { mValue = value; }
        public static HyphenationMode getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * Center shares KfxProperty.Center with HorizontalAlign and TextAlign. TextTop and TextBottom
     * share their properties with VerticalAlign.Top and VerticalAlign.Bottom.
     */
    public static enum BaselineShift
    {
        Unknown(KfxProperty.Null),
        Normal(KfxProperty.Normal),
        Superscript(KfxProperty.Superscript),
        Subscript(KfxProperty.Subscript),
        Center(KfxProperty.Center),
        TextTop(KfxProperty.TextTop),
        TextBottom(KfxProperty.TextBottom),
        Top(KfxProperty.Top),
        Bottom(KfxProperty.Bottom),
    ;
        private KfxProperty mValue;
        private static EnumLookup<BaselineShift, Long> FACTORY = new EnumLookup<BaselineShift, Long>(BaselineShift.class);
        public long      getValue()    { return mValue.ordinal(); }
        BaselineShift(KfxProperty value)     { mValue = value; }
        public static BaselineShift getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * Each image format wraps a Format-prefixed property; POBJECT wraps FormatPlugin. The string
     * form is the wrapped property's string, not the constant name such as "JPG".
     */
    public static enum ImageFormat2
    {
        Unknown(KfxProperty.Null),
        PNG(KfxProperty.FormatPNG),
        JPG(KfxProperty.FormatJPG),
        GIF(KfxProperty.FormatGIF),
        PBM(KfxProperty.FormatPBM),
        JPEGXR(KfxProperty.FormatJPEGXR),
        PDF(KfxProperty.FormatPDF),
        BMP(KfxProperty.FormatBMP),
        TIFF(KfxProperty.FormatTIFF),
        BPG(KfxProperty.FormatBPG),
        POBJECT(KfxProperty.FormatPlugin),
    ;
        private KfxProperty mValue;
        private static EnumLookup<ImageFormat2, String> FACTORYSTR = new EnumLookup<ImageFormat2, String>(ImageFormat2.class);
        private static EnumLookup<ImageFormat2, Long> FACTORY = new EnumLookup<ImageFormat2, Long>(ImageFormat2.class);
        public long      getValue()    { return mValue.ordinal(); }
        ImageFormat2(KfxProperty value)     { mValue = value; }
        public static ImageFormat2 getValueOf(long value) { return FACTORY.lookup(value); }
        public String    getValueStr() { return mValue.getValue(); }
        public static ImageFormat2 getValueOf(String value) { return FACTORYSTR.lookup(value); }
    }

    /**
     * FontStyle decodes from either a number or the property string.
     */
    public static enum FontStyle
    {
        Unknown(KfxProperty.Null),
        Normal(KfxProperty.Normal),
        Oblique(KfxProperty.Oblique),
        Italic(KfxProperty.Italic),
    ;
        private KfxProperty mValue;
        private static EnumLookup<FontStyle, String> FACTORYSTR = new EnumLookup<FontStyle, String>(FontStyle.class);
        private static EnumLookup<FontStyle, Long> FACTORY = new EnumLookup<FontStyle, Long>(FontStyle.class);

        public long      getValue()    { return mValue.ordinal(); }
        FontStyle(KfxProperty value)     { mValue = value; }

        public static FontStyle getValueOf(long value) { return FACTORY.lookup(value); }
        public String    getValueStr() { return mValue.getValue(); }
        public static FontStyle getValueOf(String value) { return FACTORYSTR.lookup(value); }
    }

    /**
     * The constants are declared from narrowest to widest, but their codes follow KfxProperty's
     * order. Width order should come from compareTo or ordinal(), not from comparing getValue
     * results.
     */
    public static enum FontStretch
    {
        Unknown(KfxProperty.Null),
        Condensed(KfxProperty.Condensed),
        SemiCondensed(KfxProperty.SemiCondensed),
        Normal(KfxProperty.Normal),
        SemiExpanded(KfxProperty.SemiExpanded),
        Expanded(KfxProperty.Expanded),
    ;
        private KfxProperty mValue;
        private static EnumLookup<FontStretch, String> FACTORYSTR = new EnumLookup<FontStretch, String>(FontStretch.class);
        private static EnumLookup<FontStretch, Long> FACTORY = new EnumLookup<FontStretch, Long>(FontStretch.class);

        public long      getValue()    { return mValue.ordinal(); }
        FontStretch(KfxProperty value)     { mValue = value; }

        public static FontStretch getValueOf(long value) { return FACTORY.lookup(value); }
        public String    getValueStr() { return mValue.getValue(); }
        public static FontStretch getValueOf(String value) { return FACTORYSTR.lookup(value); }
    }

    /**
     * The same holds for weights: declaration order runs from Thin to UltraHeavy, while getValue
     * numbers follow KfxProperty, so they need not rise with weight.
     */
    public static enum FontWeight
    {
        Unknown(KfxProperty.Null),
        Thin(KfxProperty.Thin),
        UltraLight(KfxProperty.UltraLight),
        Light(KfxProperty.Light),
        Book(KfxProperty.Book),
        Normal(KfxProperty.Normal),
        Medium(KfxProperty.Medium),
        SemiBold(KfxProperty.SemiBold),
        Bold(KfxProperty.Bold),
        UltraBold(KfxProperty.UltraBold),
        Heavy(KfxProperty.Heavy),
        UltraHeavy(KfxProperty.UltraHeavy),
    ;
        private KfxProperty mValue;
        private static EnumLookup<FontWeight, String> FACTORYSTR = new EnumLookup<FontWeight, String>(FontWeight.class);
        private static EnumLookup<FontWeight, Long> FACTORY = new EnumLookup<FontWeight, Long>(FontWeight.class);

        public long      getValue()    { return mValue.ordinal(); }
        FontWeight(KfxProperty value)     { mValue = value; }

        public static FontWeight getValueOf(long value) { return FACTORY.lookup(value); }
        public String    getValueStr() { return mValue.getValue(); }
        public static FontWeight getValueOf(String value) { return FACTORYSTR.lookup(value); }
    }

    /**
     * Always wraps the same property as FloatMode.Always, so the two constants share a code.
     */
    public static enum BreakMode
    {
        Unknown(KfxProperty.Null),
        Auto(KfxProperty.Auto),
        Always(KfxProperty.Always),
        Avoid(KfxProperty.Avoid),
        Column(KfxProperty.Column),
    ;
        private KfxProperty mValue;
        private static EnumLookup<BreakMode, Long> FACTORY = new EnumLookup<BreakMode, Long>(BreakMode.class);
        public long      getValue()    { return mValue.ordinal(); }
        BreakMode(KfxProperty value)     { mValue = value; }
        public static BreakMode getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * The constant names drop the Bounds suffix of the properties they wrap, so Content decodes
     * from ContentBounds' code.
     */
    public static enum BoxArea
    {
        Unknown(KfxProperty.Null),
        Content(KfxProperty.ContentBounds),
        Padding(KfxProperty.PaddingBounds),
        Border(KfxProperty.BorderBounds),
        Margin(KfxProperty.MarginBounds),
    ;
        private KfxProperty mValue;
        private static EnumLookup<BoxArea, Long> FACTORY = new EnumLookup<BoxArea, Long>(BoxArea.class);
        public long      getValue()    { return mValue.ordinal(); }
        BoxArea(KfxProperty value)     { mValue = value; }
        public static BoxArea getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * SizingMode separates automatic from manual sizing; Auto and Manual share codes with the
     * like-named constants of other enums.
     */
    public static enum SizingMode
    {
        Unknown(KfxProperty.Null),
        Auto(KfxProperty.Auto),
        Manual(KfxProperty.Manual),
    ;
        private KfxProperty mValue;
        private static EnumLookup<SizingMode, Long> FACTORY = new EnumLookup<SizingMode, Long>(SizingMode.class);
        public long      getValue()    { return mValue.ordinal(); }
        SizingMode(KfxProperty value)     { mValue = value; }
        public static SizingMode getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * Image wraps the same property as ElementType2.Image and RenderType.IMAGE, so a list marker's
     * Image code equals the image element's code.
     */
    public static enum ListMarkerStyle
    {
        Unknown(KfxProperty.Null),
        None(KfxProperty.None),
        Disc(KfxProperty.Disc),
        Square(KfxProperty.Square),
        Image(KfxProperty.Image),
        Circle(KfxProperty.Circle),
        Numeric(KfxProperty.Numeric),
        RomanLower(KfxProperty.RomanLower),
        RomanUpper(KfxProperty.RomanUpper),
        AlphaLower(KfxProperty.AlphaLower),
        AlphaUpper(KfxProperty.AlphaUpper),
    ;
        private KfxProperty mValue;
        private static EnumLookup<ListMarkerStyle, Long> FACTORY = new EnumLookup<ListMarkerStyle, Long>(ListMarkerStyle.class);
        public long      getValue()    { return mValue.ordinal(); }
        ListMarkerStyle(KfxProperty value)     { mValue = value; }
        public static ListMarkerStyle getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * BorderStyle is decoded only from numbers; ThickThin and ThinThick wrap properties unique to
     * it in this class.
     */
    public static enum BorderStyle
    {
        Unknown(KfxProperty.Null),
        None(KfxProperty.None),
        Solid(KfxProperty.Solid),
        Double(KfxProperty.Double),
        Dashed(KfxProperty.Dashed),
        Dotted(KfxProperty.Dotted),
        Inset(KfxProperty.Inset),
        Outset(KfxProperty.Outset),
        Groove(KfxProperty.Groove),
        Ridge(KfxProperty.Ridge),
        ThickThin(KfxProperty.ThickThin),
        ThinThick(KfxProperty.ThinThick),
    ;
        private KfxProperty mValue;
        private static EnumLookup<BorderStyle, Long> FACTORY = new EnumLookup<BorderStyle, Long>(BorderStyle.class);
        public long      getValue()    { return mValue.ordinal(); }
        BorderStyle(KfxProperty value)     { mValue = value; }
        public static BorderStyle getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * FloatMode lists Always, Float and None after Unknown; Float is the only constant wrapping
     * KfxProperty.Float.
     */
    public static enum FloatMode
    {
        Unknown(KfxProperty.Null),
        Always(KfxProperty.Always),
        Float(KfxProperty.Float),
        None(KfxProperty.None),
    ;
        private KfxProperty mValue;
        private static EnumLookup<FloatMode, Long> FACTORY = new EnumLookup<FloatMode, Long>(FloatMode.class);
        public long      getValue()    { return mValue.ordinal(); }
        FloatMode(KfxProperty value)     { mValue = value; }
        public static FloatMode getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * ClipRule mirrors FillRule constant for constant.
     */
    public static enum ClipRule
    {
        None(KfxProperty.None),
        NonZero(KfxProperty.NonZero),
        EvenOdd(KfxProperty.EvenOdd),
    ;
        private KfxProperty mValue;
        private static EnumLookup<ClipRule, Long> FACTORY = new EnumLookup<ClipRule, Long>(ClipRule.class);
        public long      getValue()    { return mValue.ordinal(); }
        ClipRule(KfxProperty value)     { mValue = value; }
        public static ClipRule getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * GradientType's Horizontal and Vertical share codes with PageLayout.Horizontal and
     * PageLayout.Vertical.
     */
    public static enum GradientType
    {
        Unknown(KfxProperty.Null),
        None(KfxProperty.None),
        Horizontal(KfxProperty.Horizontal),
        Vertical(KfxProperty.Vertical),
        Radial(KfxProperty.Radial),
    ;
        private KfxProperty mValue;
        private static EnumLookup<GradientType, Long> FACTORY = new EnumLookup<GradientType, Long>(GradientType.class);
        public long      getValue()    { return mValue.ordinal(); }
        GradientType(KfxProperty value)     { mValue = value; }
        public static GradientType getValueOf(long value) { return FACTORY.lookup(value); }
    }


    /**
     * HorizontalAlign has no Unknown, so decoding the KfxProperty.Null code finds no constant
     * here, while TextAlign, which shares Left, Right and Center codes with it, does have one.
     */
    public static enum HorizontalAlign
    {
        Left(KfxProperty.Left),
        Right(KfxProperty.Right),
        Center(KfxProperty.Center),
    ;
        private KfxProperty mValue;
        private static EnumLookup<HorizontalAlign, Long> FACTORY = new EnumLookup<HorizontalAlign, Long>(HorizontalAlign.class);
        public long      getValue()    { return mValue.ordinal(); }
        HorizontalAlign(KfxProperty value)     { mValue = value; }
        public static HorizontalAlign getValueOf(long value) { return FACTORY.lookup(value); }
    }


    /**
     * TextAlign adds Unknown and Justify to the three horizontal alignments and decodes from
     * numbers or strings.
     */
    public static enum TextAlign
    {
        Unknown(KfxProperty.Null),
        Left(KfxProperty.Left),
        Right(KfxProperty.Right),
        Center(KfxProperty.Center),
        Justify(KfxProperty.Justify),
    ;
        private KfxProperty mValue;
        private static EnumLookup<TextAlign, Long> FACTORY = new EnumLookup<TextAlign, Long>(TextAlign.class);
        private static EnumLookup<TextAlign, String> FACTORYSTR = new EnumLookup<TextAlign, String>(TextAlign.class);

        public long      getValue()    { return mValue.ordinal(); }
        public String    getValueStr() { return mValue.getValue(); }
        TextAlign(KfxProperty value)     { mValue = value; }

        public static TextAlign getValueOf(long value) { return FACTORY.lookup(value); }
        public static TextAlign getValueOf(String value) { return FACTORYSTR.lookup(value); }
    }

    /**
     * EncodingType stores explicit codes 0 to 4, so its numbers are fixed regardless of
     * KfxProperty. Its unknown case is the last code, 4, rather than a Null-backed Unknown.
     */
    public static enum EncodingType
    {
        YJ_UTF8(0),
        YJ_ASCII(1),
        YJ_UTF16(2),
        YJ_UTF32(3),
        YJ_ENC_UNKNOWN(4),
        ;
        private long mValue;
        private static EnumLookup<EncodingType, Long> FACTORY = new EnumLookup<EncodingType, Long>(EncodingType.class);

        /**
         * Returns the stored code rather than ordinal(), so reordering these constants leaves the
         * numbers unchanged.
         */
        public long      getValue()    { return mValue; }
        EncodingType(long value)     { mValue = value; }

        public static EncodingType getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * TextBlockKind likewise stores explicit codes: TEXT 0, TEXT_BLOCK 1, EMBEDDED 2.
     */
    public static enum TextBlockKind
    {
        TEXT(0),
        TEXT_BLOCK(1),
        EMBEDDED(2),
        ;
        private long mValue;
        private static EnumLookup<TextBlockKind, Long> FACTORY = new EnumLookup<TextBlockKind, Long>(TextBlockKind.class);

        public long      getValue()    { return mValue; }
        TextBlockKind(long value)     { mValue = value; }

        public static TextBlockKind getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * InteractiveType is string-backed. Its table is named FACTORY but keyed by String, and its
     * lookup goes through EnumLookup, unlike ContentType's hand-written case-insensitive scan.
     */
    public static enum InteractiveType
    {
        AUDIO("audio"),
        VIDEO("video"),
        BUTTON("button"),
        SCROLLABLE("scrollable"),
        ;
        private String mValue;
        private static EnumLookup<InteractiveType, String> FACTORY = new EnumLookup<InteractiveType, String>(InteractiveType.class);

        public String getValue()    { return mValue; }
        InteractiveType(String value)     { mValue = value; }

        public static InteractiveType getValueOf(String value) { return FACTORY.lookup(value); }
    }

    /**
     * StorageBackend follows the same string-only pattern with lowercase codes local, sqlite and
     * nds.
     */
    public static enum StorageBackend
    {
        LOCAL("local"),
        SQLITE("sqlite"),
        NDS("nds"),
        ;
        private String mValue;
        private static EnumLookup<StorageBackend, String> FACTORY = new EnumLookup<StorageBackend, String>(StorageBackend.class);

        public String getValue()    { return mValue; }
        StorageBackend(String value)     { mValue = value; }

        public static StorageBackend getValueOf(String value) { return FACTORY.lookup(value); }
    }

    /**
     * LengthUnit draws its codes from Unit_ properties, so its numbers are not the 0 to 12 codes
     * of NumericUnit. A LengthUnit code passed to NumericUnit.getValueOf, or the reverse, cannot
     * be relied on to name the same unit.
     */
    public enum LengthUnit
    {
        UNIT_PIXEL(KfxProperty.Unit_Pixel),
        UNIT_POINT(KfxProperty.Unit_Point),
        UNIT_EM(KfxProperty.Unit_Em),
        UNIT_EX(KfxProperty.Unit_Ex),
        UNIT_LINE_HEIGHT(KfxProperty.Unit_LH),
        UNIT_PERCENT(KfxProperty.Unit_Percent),
        UNIT_VIEW_W(KfxProperty.Unit_VW),
        UNIT_VIEW_H(KfxProperty.Unit_VH),
        UNIT_VIEW_MIN(KfxProperty.Unit_VMin),
        UNIT_VIEW_MAX(KfxProperty.Unit_VMax),
        UNIT_CENTI_METER(KfxProperty.Unit_Centimeter),
        UNIT_MILLI_METER(KfxProperty.Unit_Millimeter),
        UNIT_INCH(KfxProperty.Unit_Inch),
        REM(KfxProperty.Unit_Rem),
        ;
        private KfxProperty mValue;
        private static EnumLookup<LengthUnit, Long> FACTORY = new EnumLookup<LengthUnit, Long>(LengthUnit.class);
        private static EnumLookup<LengthUnit, String> FACTORYSTR = new EnumLookup<LengthUnit, String>(LengthUnit.class);

        /**
         * getValueStr returns the Unit_ property's string, so parsing a unit suffix goes through
         * getValueOf(String) and yields the matching constant.
         */
        public long      getValue()    { return mValue.ordinal(); }
        public String    getValueStr() { return mValue.getValue(); }
        LengthUnit(KfxProperty value)     { mValue = value; }

        public static LengthUnit getValueOf(long value) { return FACTORY.lookup(value); }
        public static LengthUnit getValueOf(String value) { return FACTORYSTR.lookup(value); }
    }

    /**
     * NumericUnit stores explicit codes in declaration order. For example, kUnits_Em is 3,
     * kUnits_Rem 4 and kUnits_ViewMax 12.
     */
    public enum NumericUnit
    {
        kUnits_Pixel(0),
        kUnits_Point(1),
        kUnits_Percent(2),
        kUnits_Em(3),
        kUnits_Rem(4),
        kUnits_Ex(5),
        kUnits_Ch(6),
        kUnits_LH(7),
        kUnits_GridLine(8),
        kUnits_ViewW(9),
        kUnits_ViewH(10),
        kUnits_ViewMin(11),
        kUnits_ViewMax(12),
        ;
        private long mValue;
        private static EnumLookup<NumericUnit, Long> FACTORY = new EnumLookup<NumericUnit, Long>(NumericUnit.class);
        public long      getValue()    { return mValue; }
        NumericUnit(long value)     { mValue = value; }

        public static NumericUnit getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * ValueType codes are grouped by their high bits. Plain kinds use 1 to 7, parameters 0x200 to
     * 0x205, floats 0x100 to 0x10C, integers 0x400 to 0x40D and compound values 0x800 to 0x806. In
     * the float and integer blocks the low byte names the unit the same way, so kFloatEm 0x103 and
     * kIntEm 0x403 both have low byte 3. That low-byte numbering differs from NumericUnit after
     * Em: Ex is 4 here but 5 there, and Rem 7 here but 4 there.
     */
    public enum ValueType
    {
        kUnset(1),
        kString(2),
        kElemType(5),
        kBool(6),
        kDocSymbol(7),
        kParameter(512), // 0x200
        kParameterSymbol(513), // 0x201
        kParameterString(514), // 0x202
        kParameterNumber(515), // 0x203
        kParameterList(516), // 0x204
        kParameterStructure(517), // 0x205
        /**
         * Floats are declared after parameters although their codes are smaller, so ordinal()
         * order and getValue() order differ; use getValue for anything written out.
         */
        kFloat(256), // 0x100
        kFloatPoint(257), // 0x101
        kFloatPercent(258), // 0x102
        kFloatEm(259), // 0x103
        kFloatEx(260), // 0x104
        kFloatLH(261), // 0x105
        kFloatGridLine(262), // 0x106
        kFloatRem(263), // 0x107
        kFloatCh(264), // 0x108
        kFloatVW(265), // 0x109
        kFloatVH(266), // 0x10A
        kFloatVMin(267), // 0x10B
        kFloatVMax(268), // 0x10C
        kInt(1024), // 0x400
        kIntPoint(1025), // 0x401
        kIntPercent(1026), // 0x402
        kIntEm(1027), // 0x403
        kIntEx(1028), // 0x404
        kIntLH(1029), // 0x405
        kIntGridLine(1030), // 0x406
        kIntRem(1031), // 0x407
        kIntCh(1032), // 0x408
        kIntVW(1033), // 0x409
        kIntVH(1034), // 0x40A
        kIntVMin(1035), // 0x40B
        kIntVMax(1036), // 0x40C
        /**
         * kIntUnsigned has no float counterpart; its low byte 0x0D lies past the last unit value,
         * 0x0C.
         */
        kIntUnsigned(1037), // 0x40D
        kList(2048), // 0x800
        kPropList(2049), // 0x801
        kCondition(2050), // 0x802
        kTimeStamp(2051), // 0x803
        kBlob(2052), // 0x804
        kCorePropList(2053), // 0x805
        kExternString(2054), // 0x806
        ;
        private long mValue;
        private static EnumLookup<ValueType, Long> FACTORY = new EnumLookup<ValueType, Long>(ValueType.class);
        /**
         * getValue returns the stored code, so for example kIntVW is 0x400 plus 9, which is 1033.
         */
        public long      getValue()    { return mValue; }
        ValueType(long value)     { mValue = value; }

        public static ValueType getValueOf(long value) { return FACTORY.lookup(value); }
    }

    /**
     * ValueKind stores explicit codes 0 to 2, with kUnknown at 0.
     */
    public enum ValueKind
    {
        kUnknown(0),
        kScalar(1),
        kCoordinate(2),
        ;
        private long mValue;
        private static EnumLookup<ValueKind, Long> FACTORY = new EnumLookup<ValueKind, Long>(ValueKind.class);
        public long      getValue()    { return mValue; }
        ValueKind(long value)     { mValue = value; }

        /**
         * Unlike the others, getValueOf takes a boxed Long, so callers may pass a Long directly
         * and a long primitive is autoboxed.
         */
        public static ValueKind getValueOf(Long value) { return FACTORY.lookup(value); }
    }

    /**
     * RenderType gives numeric and string forms for element kinds that overlap ElementType2. It
     * adds SIDEBAR and COMPONENT and omits ElementType2's Unknown, Shape and the structure-level
     * kinds such as Section, Storyline and Font.
     */
    public static enum RenderType
    {
        TEXT(KfxProperty.Text),
        CONTAINER(KfxProperty.Container),
        KNOCKOUT(KfxProperty.Knockout),
        SIDEBAR(KfxProperty.Sidebar),
        IMAGE(KfxProperty.Image),
        TABLE(KfxProperty.Table),
        TABLE_ROW(KfxProperty.TableRow),
        CAPTION(KfxProperty.Caption),
        HEADER(KfxProperty.Header),
        FOOTER(KfxProperty.Footer),
        BODY(KfxProperty.Body),
        PLUGIN(KfxProperty.Plugin),
        ZOOM_TARGET(KfxProperty.ZoomTarget),
        LIST(KfxProperty.List),
        LIST_ITEM(KfxProperty.ListItem),
        KVG(KfxProperty.KVG),
        COMPONENT(KfxProperty.Component),
        HORIZONTAL_RULE(KfxProperty.HorizontalRule),
        ;
        private KfxProperty mValue;
        private static EnumLookup<RenderType, Long> FACTORY = new EnumLookup<RenderType, Long>(RenderType.class);
        private static EnumLookup<RenderType, String> FACTORYSTR = new EnumLookup<RenderType, String>(RenderType.class);

        public long      getValue()     { return mValue.ordinal(); }
        /**
         * The string comes from the wrapped property, so RenderType.IMAGE.getValueStr() equals
         * ElementType2.Image.getValue().
         */
        public String    getValueStr()  { return mValue.getValue(); }
        RenderType(KfxProperty value)      { mValue = value; }

        public static RenderType getValueOf(long value) { return FACTORY.lookup(value); }
        public static RenderType getValueOf(String value) { return FACTORYSTR.lookup(value); }
    }
}
