/*
 * Declares one enum constant per schema key or enumerated value, and each constant holds the exact
 * string used in the data, so code can refer to a key by a Java name and turn it back into text.
 * getValue reads a constant's string. The reverse mapping, from text to constant, goes through
 * getValueOf and the static FACTORYSTR lookup built from this class. Each string is fixed when its
 * constant is constructed and nothing in this enum reassigns it, so every caller sees the same
 * mapping. Constant names and their strings often differ, so name() and getValue() must not be
 * used interchangeably.
 */
package com.amazon.kaf.kfx;

/**
 * KFX schema properties.
 */
@SuppressWarnings("PMD.CyclomaticComplexity")
public enum KfxProperty {
    /**
     * The Invalid constant's string uses a kProperty_ prefix, unlike the snake_case strings around
     * it. It is still an ordinary constant with a non-null string, so getValue does not return
     * null for it.
     */
    Invalid("kProperty_Invalid"),


    /**
     * These names drop the leading $ of their strings and add a trailing underscore, so
     * IonSymbolTable_.name() is "IonSymbolTable_" while getValue() returns "$ion_symbol_table".
     * Compare against data through getValue, never through name().
     */
    ION_("$ion"),
    IVM_("$ion_1_0"),
    IonSymbolTable_("$ion_symbol_table"),
    Name("name"),
    Version("version"),
    Imports("imports"),
    Symbols("symbols"),
    MaxID("max_id"),
    IonSharedSymbolTable_("$ion_shared_symbol_table"),

  //styling
  Language("language"),
  /**
   * The Java name is often a CamelCase form of the string, as with FontFamily for "font_family",
   * but many constants break that pattern, so a string cannot be derived mechanically from name().
   */
  FontFamily("font_family"),
  FontStyle("font_style"),
  FontWeight("font_weight"),
  FontVariant_DEPRECATED("font_variant"),
  FontStretch("font_stretch"),
  FontSize("font_size"),
  FontScale("font_scale"),
  OTFeatures("ot_features"),
  TextColor("text_color"),
  TextOpacity_DEPRECATED("text_opacity"),
  TextBackgroundColor("text_background_color"),
  TextBackgroundOpacity_DEPRECATED("text_background_opacity"),
  Underline("underline"),
  UnderlineColor("underline_color"),
  UnderlineOpacity_DEPRECATED("underline_opacity"),
  UnderlineWeight("underline_weight"),
  Strikethrough("strikethrough"),
  StrikethroughColor("strikethrough_color"),
  StrikethroughOpacity_DEPRECATED("strikethrough_opacity"),
  StrikethroughWeight("strikethrough_weight"),
  BaselineShift("baseline_shift"),
  Letterspacing("letterspacing"),
  Wordspacing("wordspacing"),
  TextAlignment("text_alignment"),
  TextAlignmentLast("text_alignment_last"),
  TextIndent("text_indent"),
  /**
   * TextLeftIndent and TextRightIndent map to "left_indent" and "right_indent", not
   * "text_left_indent". The string is what appears in data and is the only form getValueOf
   * receives.
   */
  TextLeftIndent("left_indent"),
  TextRightIndent("right_indent"),
  ParagraphSpaceBefore("space_before"),
  ParagraphSpaceAfter("space_after"),
  TextTransform("text_transform"),
  LineHeight("line_height"),
  LineHeightFit("line_height_fit"),
  BaselineStyle("baseline_style"),
  Nobreak("nobreak"),
  /**
   * Margin and padding each have one key without a side plus four per-side keys. Nothing here
   * derives one from another, so any new side-specific key needs its own constant and string.
   */
  Margin("margin"),
  MarginTop("margin_top"),
  MarginLeft("margin_left"),
  MarginBottom("margin_bottom"),
  MarginRight("margin_right"),
  Padding("padding"),
  PaddingTop("padding_top"),
  PaddingLeft("padding_left"),
  PaddingBottom("padding_bottom"),
  PaddingRight("padding_right"),
  Width("width"),
  Height("height"),
  Top("top"),
  Left("left"),
  Bottom("bottom"),
  Right("right"),
  MinHeight("min_height"),
  MinWidth("min_width"),
  MaxHeight("max_height"),
  MaxWidth("max_width"),
  FixedWidth("fixed_width"),
  FixedHeight("fixed_height"),
  Visibility("visibility"),
  Ignore("ignore"),
  FillColor("fill_color"),
  FillGradient("fill_gradient"),
  FillOpacity("fill_opacity"),
  FillBounds("fill_bounds"),
  FillRule("fill_rule"),
  /**
   * Stroke maps to "stroke_color", while StrokeWidth and StrokeLineCap keep the plain stroke_
   * prefix. Use Stroke.getValue(), not the name, when writing the colour key.
   */
  Stroke("stroke_color"),
  StrokeWidth("stroke_width"),
  StrokeLineCap("stroke_linecap"),
  BorderOpacity_DEPRECATED("border_opacity"),
  BorderOpacityTop_DEPRECATED("border_opacity_top"),
  BorderOpacityLeft_DEPRECATED("border_opacity_left"),
  BorderOpacityBottom_DEPRECATED("border_opacity_bottom"),
  BorderOpacityRight_DEPRECATED("border_opacity_right"),
  /**
   * Border colour, style and weight each come as a general key followed by top, left, bottom and
   * right keys in that order, giving five constants per attribute. The opacity constants above
   * follow the same shape under the _DEPRECATED suffix.
   */
  BorderColor("border_color"),
  BorderColorTop("border_color_top"),
  BorderColorLeft("border_color_left"),
  BorderColorBottom("border_color_bottom"),
  BorderColorRight("border_color_right"),
  BorderStyle("border_style"),
  BorderStyleTop("border_style_top"),
  BorderStyleLeft("border_style_left"),
  BorderStyleBottom("border_style_bottom"),
  BorderStyleRight("border_style_right"),
  BorderWeight("border_weight"),
  BorderWeightTop("border_weight_top"),
  BorderWeightLeft("border_weight_left"),
  BorderWeightBottom("border_weight_bottom"),
  BorderWeightRight("border_weight_right"),
  Transform("transform"),
  DrawSpanningBorders("draw_spanning_borders"),
  ListStyle("list_style"),
  ListIndentStyle("list_indent_style"),
  ListIndent("list_indent"),
  ListReplacer("list_replacer"),
  ListStartOffset("list_start_offset"),
  OutlineColor("outline_color"),
  OutlineOffset("outline_offset"),
  OutlineStyle("outline_style"),
  OutlineWeight("outline_weight"),
  GradientType("gradient_type"),
  GradientStops("gradient_stops"),
  GradientStop("gradient_stop"),
  ColumnCount("column_count"),
  ColumnGap("column_gap"),
  ColumnMinWidth("column_min_width"),
  ColumnRuleStyle("column_rule_style"),
  ColumnRuleColor("column_rule_color"),
  ColumnRuleWeight("column_rule_weight"),
  ColumnSpan("column_span"),
  ColumnBalance("column_balance"),
  FootnoteLineStyle("footnote_line_style"),
  FootnoteLineColor("footnote_line_color"),
  FootnoteLineWeight("footnote_line_weight"),
  FootnoteLineLength("footnote_line_length"),
  FootnoteSpacing("footnote_spacing"),
  DropcapLines("dropcap_lines"),
  DropcapChars("dropcap_chars"),
  Hyphens("hyphens"),
  MinHyphenWordLength("min_hyphen_word_length"),
  MinCharsPerLine("min_chars_per_line"),
  KeepTogether("keep_together"),
  /**
   * KeepFirst and KeepLast own the bare strings "first" and "last". getValueOf takes one string
   * and returns one constant, so giving "first" to any other constant would leave one of the two
   * unreachable by string.
   */
  KeepFirst("first"),
  KeepLast("last"),
  BreakAfter_DEPRECATED("break_after"),
  BreakBefore_DEPRECATED("break_before"),
  BreakInside("break_inside"),
  MaxAutoGrow("max_auto_grow"),
  MinAutoShrink("min_auto_shrink"),
  ScaleWithImage("scale_with_image"),
  WrapRule("wrap_rule"),
  Float("float"),
  PageTemplates("page_templates"),
  StyleEvents("style_events"),
  Offset("offset"),
  Length("length"),
  Content("content"),
  ContentList("content_list"),
  KnockoutRegion("knockout_region"),
  TableColumnSpan("table_column_span"),
  TableRowSpan("table_row_span"),
  TableBorderCollapse("table_border_collapse"),
  Header("header"),
  ColumnFormat("column_format"),
  Title("title"),
  Description("description"),
  /**
   * UniqueID holds just "id", and ContainsIds further down holds "contains", so searching the enum
   * for a data key has to go by the string literal, not by the constant name.
   */
  UniqueID("id"),
  Layout("layout"),
  Style("style"),
  ParentStyle("parent_style"),
  Type("type"),
  Embed("embed"),
  Format("format"),
  MIME("mime"),
  Target("target"),
  ExternalResource("external_resource"),
  Location("location"),
  SearchPath("search_path"),
  ReferredResources("referred_resources"),
  Manifest("manifest"),
  ReadingOrders("reading_orders"),
  Sections("sections"),
  Condition("condition"),
  ConditionalStyling("conditional_styling"),
  StyleName("style_name"),
  SectionName("section_name"),
  ResourceName("resource_name"),
  StoryName("story_name"),
  GradientName("gradient_name"),
  ReadingOrderName("reading_order_name"),
  LinkTo("link_to"),
  AnchorName("anchor_name"),
  ContainsIds("contains"),
  Locations("locations"),
  Position("position"),
  PositionID("pid"),
  ElementID("eid"),
  URI("uri"),
  LinkConfirm("link_confirm"),
  LinkUseExternalApp("link_use_external_app"),
  UpImage("up_image"),
  DownImage("down_image"),
  ParagraphMark("paragraph_mark"),
  Direction("direction"),

  /**
   * These strings carry a PRIVATE_ prefix that the constant names omit; for example,
   * ViewWidth.getValue() is "PRIVATE_view_width". DocFonts further down uses the same prefix.
   */
  ParentImageScale("PRIVATE_parent_image_scale"),
  ViewWidth("PRIVATE_view_width"),
  ViewHeight("PRIVATE_view_height"),
  IsStorylineContent("PRIVATE_is_storyline_content"),
  PaperColor("PRIVATE_paper_color"),
  InkColor("PRIVATE_ink_color"),

  /**
   * The first constants in this run put a section_ prefix in the string (ContentTitle is
   * "section_title"). ContentIsAdvertisement and the ones after it use bare strings such as
   * "is_advertisement", so the Content name prefix says nothing about the string.
   */
  ContentTitle("section_title"),
  ContentKicker("section_kicker"),
  ContentDescription("section_description"),
  ContentAuthor("section_author"),
  ContentTags("section_tags"),
  ContentDateCreated("section_date_created"),
  ContentIsAdvertisement("is_advertisement"),
  ContentSmoothScrolling("smooth_scrolling"),
  ContentHideFromTOC("hide_from_toc"),
  ContentLayout("section_layout"),
  ContentHasAudio("has_audio"),
  ContentHasVideo("has_video"),
  ContentHasSlideShow("has_slideshow"),

  TOC("toc"),
  Scrubbers("scrubbers"),
  Thumbnails("thumbnails"),
  Orientation("orientation"),
  // fixed layout
  BindingDirection("binding_direction"),
  SupportPortrait("support_portrait"),
  SupportLandscape("support_landscape"),
  IssueDate("issue_date"),

  BindingDirectionLeft("binding_direction_left"),
  BindingDirectionRight("binding_direction_right"),

  Author("author"),
  /**
   * String case is kept exactly as written: "ISBN", "ASIN" and "MHID" are upper case and
   * "is_TTS_enabled" is mixed. "ISBN-10" and "ISBN-13" contain a hyphen, which cannot appear in a
   * Java identifier, so those constants are named ISBN_10 and ISBN_13.
   */
  ISBN("ISBN"),
  ASIN("ASIN"),
  isTTSEnabled("is_TTS_enabled"),
  DateCreated("date_created"),
  ISBN_10("ISBN-10"),
  ISBN_13("ISBN-13"),
  MHID("MHID"),

  WideDimension("target_WideDimension"),
  NarrowDimension("target_NarrowDimension"),

  // Publication metadata
  Publisher("publisher"),
  CoverPage("cover_page"),
  Illustrator("illustrator"),

  // Navigation
  NavigationType("nav_type"),
  Landmarks("landmarks"),
  PageList("page_list"),

  LandmarkType("landmark_type"),

  NavContainerName("nav_container_name"),
  NavUnitName("nav_unit_name"),

  Representation("representation"),
  Designation("designation"),
  Enumeration("enumeration"),
  Label("label"),
  Icon("icon"),
  TargetPosition("target_position"),
  Entries("entries"),
  EntrySet("entry_set"),
  Path("path"),
  ShapeList("shape_list"),

  CDEContentType("cde_content_type"),
  ContainerList("container_list"),
  EntityDependencies("entity_dependencies"),
  MandatoryDependencies("mandatory_dependencies"),
  OptionalDependencies("optional_dependencies"),

  // top level container entity annotation
  AmazonDigitalBook("AmazonDigitalBook"),

  // section
  Inherit("inherit"),
  Metadata("metadata"),
  Storyline("storyline"),
  Section("section"),
  StyleGroup("style_group"),
  Font("font"),

  Gradient("gradient"),
  PositionMap("position_map"),
  PositionIDMap("position_id_map"),
  Anchor("anchor"),
  SectionMetadata("section_metadata"),
  HyphenDictionary("hyphen_dictionary"),

  Text("text"),
  Container("container"),
  Image("image"),
  KVG("kvg"),
  Shape("shape"), // svg inline
  Plugin("plugin"), // pobject

  Knockout("knockout"),
  List("list"),
  ListItem("listitem"),
  Table("table"),
  TableRow("table_row"),
  Sidebar("sidebar"),
  Footnote("footnote"),
  Figure("figure"),
  Inline("inline"),

  /**
   * Format constants are spread across the enum: FormatPBM, FormatJPEGXR, FormatPDF, FormatBMP,
   * FormatTIFF and FormatBPG are declared further down. Any code that must handle every format has
   * to cover the whole list, not only this group.
   */
  FormatPNG("png"),
  FormatJPG("jpg"),
  FormatGIF("gif"),
  FormatPlugin("pobject"),

  // conditions
  Cnd_LocalPageNumber("localPage"),
  Cnd_HasContent("hasContent"),
  Cnd_ParagraphMark("paragraphMark"),
  Cnd_Or("or"),
  Cnd_And("and"),
  Cnd_Not("not"),
  /**
   * Operator strings such as "==" and ">=" are not legal Java identifiers, so each constant spells
   * the operator out in its name; for example, Cnd_GTE.getValue() returns ">=".
   */
  Cnd_EQ("=="),
  Cnd_NEQ("!="),
  Cnd_GT(">"),
  Cnd_GTE(">="),
  Cnd_LT("<"),
  Cnd_LTE("<="),
  Cnd_HasColor("hasColor"),
  Cnd_HasVideo("hasVideo"),
  Cnd_ScreenPixelWidth("screenPixelWidth"),
  Cnd_ScreenPixelHeight("screenPixelHeight"),
  Cnd_ScreenActualWidth("screenActualWidth"),
  Cnd_ScreenActualHeight("screenActualHeight"),

  // units
  Unit("unit"),
  Value("value"),
  Unit_Em("em"),
  Unit_Ex("ex"),
  Unit_LH("lh"),
  Unit_VW("vw"),
  Unit_VH("vh"),
  Unit_VMin("vmin"),
  Unit_Percent("percent"),
  Unit_Centimeter("cm"),
  Unit_Millimeter("mm"),
  Unit_Inch("in"),
  Unit_Point("pt"),
  Unit_Pixel("px"),

  // enumerations
  Center("center"),
  Justify("justify"),
  Horizontal("horizontal"),
  Vertical("vertical"),
  FixedFit("fixed"),
  Overflow("overflow"),
  ScaleFit("scale_fit"),
  Radial("radial"),
  Solid("solid"),
  Double("double"),
  Dashed("dashed"),
  Dotted("dotted"),
  ThickThin("thick_thin"),
  ThinThick("thin_thick"),
  Groove("groove"),
  Ridge("ridge"),
  Inset("inset"),
  Outset("outset"),
  NonZero("non_zero"),
  EvenOdd("even_odd"),
  Disc("disc"),
  Square("square"),
  Circle("circle"),
  Numeric("numeric"),
  RomanLower("roman_lower"),
  RomanUpper("roman_upper"),
  AlphaLower("alpha_lower"),
  AlphaUpper("alpha_upper"),
  /**
   * Null is an ordinary constant whose string is "null". It is not the Java null reference, so a
   * null check does not catch it, and Null.getValue() returns the four-letter string.
   */
  Null("null"),
  None("none"),
  Normal("normal"),
  Default("default"),
  Always("always"),
  Avoid("avoid"),
  Column("column"),
  Thin("thin"),
  UltraLight("ultra_light"),
  Light("light"),
  Book("book"),
  Medium("medium"),
  SemiBold("semi_bold"),
  Bold("bold"),
  UltraBold("ultra_bold"),
  Heavy("heavy"),
  UltraHeavy("ultra_heavy"),
  Condensed("condensed"),
  SemiCondensed("semi_condensed"),
  SemiExpanded("semi_expanded"),
  Expanded("expanded"),
  SmallCaps("small_caps"),
  Superscript("superscript"),
  Subscript("subscript"),
  Uppercase("uppercase"),
  Lowercase("lowercase"),
  Titlecase("titlecase"),
  /**
   * Direction values are short codes: RightToLeft is "rtl" and LeftToRight is "ltr", and
   * BottomToTop and TopToBottom further down use "btt" and "ttb".
   */
  RightToLeft("rtl"),
  LeftToRight("ltr"),
  ContentBounds("content_bounds"),
  BorderBounds("border_bounds"),
  PaddingBounds("padding_bounds"),
  MarginBounds("margin_bounds"),
  Oblique("oblique"),
  Italic("italic"),
  Auto("auto"),
  Manual("manual"),
  Portrait("portrait"),
  Landscape("landscape"),
  PreviewImages("preview_images"),
  OverlayResource("overlay_resource"),

  BookNavigation("book_navigation"),
  SectionNavigation("section_navigation"),
  NavigationContainer("nav_container"),
  NavigationContainers("nav_containers"),
  NavigationUnit("nav_unit"),
  ConditionalNavigationUnit("conditional_nav_group_unit"),

  ResourcePath("resource_path"),
  SRL("srl"),

  // navigation landmark types
  TitlePage("titlepage"),
  Acknowledgements("acknowledgements"),
  Preface("preface"),
  LOI("loi"),
  LOT("lot"),
  Bibliography("bibliography"),
  Index("index"),
  Glossary("glossary"),
  Frontmatter("frontmatter"),
  Bodymatter("bodymatter"),
  Backmatter("backmatter"),

  ERL("erl"),

  // Container header
  ContainerId("bcContId"),
  CompressionType("bcComprType"),
  DRMScheme("bcDRMScheme"),
  ChunkSize("bcChunkSize"),
  IndexTabOffset("bcIndexTabOffset"),
  IndexTabLength("bcIndexTabLength"),
  DocSymOffset("bcDocSymbolOffset"),
  DocSymLength("bcDocSymbolLength"),
  RawMedia("bcRawMedia"),
  RawFont("bcRawFont"),

  ContainerEntityMap("container_entity_map"),

  // Image formats
  FormatPBM("pbm"),

  Both("both"),
  ResourceWidth("resource_width"),
  ResourceHeight("resource_height"),
  CoverImage("cover_image"),
  PageProgressionDirection("page_progression_direction"),
  Activate("activate"),
  Ordinal("ordinal"),
  Action("action"),
  BackdropStyle("backdrop_style"),
  Hide("hide"),
  Show("show"),
  Blank("blank"),
  OrientationLock("orientation_lock"),
  VirtualPanel("virtual_panel"),
  AutoCrop("auto_crop"),
  Selection("selection"),
  PageSpread("page_spread"),
  FacingPage("facing_page"),
  ZoomTarget("zoom_target"),
  Popup("popup"),
  Enabled("enabled"),
  Disabled("disabled"),
  ZoomPanel("zoom_panel"),

  PopupText_DEPRECATED("popup_text"),
  /**
   * Some strings shorten words that the name spells out: TextVerticalAnchor is "text_vert_anchor"
   * and TextHorizontalAnchor is "text_hori_anchor".
   */
  TextVerticalAnchor("text_vert_anchor"),
  TextHorizontalAnchor("text_hori_anchor"),
  TextTop("text_top"),
  TextBaseline("text_baseline"),
  TextBottom("text_bottom"),
  TextStart("text_start"),
  TextMiddle("text_middle"),
  TextEnd("text_end"),
  Caption("caption"),
  Body("body"),
  Footer("footer"),

  BorderSpacingVertical("border_spacing_vertical"),
  BorderSpacingHorizontal("border_spacing_horizontal"),
  HideEmptyCells("hide_empty_cells"),

  BorderRadiusTopLeft("border_radius_top_left"),
  BorderRadiusTopRight("border_radius_top_right"),
  BorderRadiusBottomLeft("border_radius_bottom_left"),
  BorderRadiusBottomRight("border_radius_bottom_right"),

  DocFonts("PRIVATE_doc_fonts"),
  VolumeLabel("volume_label"),
  ParentAsin("parent_asin"),
  AssetId("asset_id"),
  RevisionId("revision_id"),
  ZoomIn("zoom_in"),
  ZoomOut("zoom_out"),

  // Binding
  BottomToTop("btt"),
  TopToBottom("ttb"),

  Force("force"),
  Scale("scale"),
  Source("source"),
  FitText("fit_text"),
  Clip("clip"),
  SpacingPercentBase("spacing_percent_base"),
  FitWidth("fit_width"),
  BackgroundImage("background_image"),
  /**
   * The axis letter joins the preceding word without an underscore, so BackgroundPositionX is
   * "background_positionx" and BackgroundSizeY is "background_sizey", not "background_size_y".
   */
  BackgroundPositionX("background_positionx"),
  BackgroundPositionY("background_positiony"),
  BackgroundSizeX("background_sizex"),
  BackgroundSizeY("background_sizey"),
  BackgroundRepeat("background_repeat"),
  RepeatX("repeat_x"),
  RepeatY("repeat_y"),
  NoRepeat("no_repeat"),
  Relative("relative"),
  Viewport("viewport"),

  BookMetadata("book_metadata"),
  CategorisedMetadata("categorised_metadata"),
  Key("key"),
  Priority("priority"),
  Refines("refines"),
  Category("category"),

  //styling, Additional styling
  Shadow("shadows"),
  TextShadow("text_shadows"),
  Color("color"),
  HorizontalOffset("horizontal_offset"),
  VerticalOffset("vertical_offset"),
  Blur("blur"),
  Spread("spread"),

  ListStyleImage("list_style_image"),
  CustomViewer("custom_viewer"),

  Unit_Rem("rem"),
  Unit_Ch("ch"),
  Unit_VMax("vmax"),
  Unit_Gridlines("gridlines"),

  ParameterList("parameter_list"),
  SetParameters("set_parameters"),

  HangPunctuation("hang_punctuation"),

  Layouts("layouts"),
  LayoutName("layout_name"),
  GridSystem("grid_system"),
  ComponentLayout("component_layout"),

  // Additional conditions
  Cnd_Plus("+"),
  Cnd_Minus("-"),
  Cnd_Times("*"),
  Cnd_Divide("/"),

  AsSymbol("asSymbol"),
  AsString("asString"),
  AsNumber("asNumber"),
  AsList("asList"),
  AsStructure("asStructure"),

  Cnd_IsLandscape("isLandscape"),
  Cnd_IsPortrait("isPortrait"),
  Cnd_IsFirstPage("isFirstPage"),

  // SVG
  TextBackgroundImage("text_background_image"),
  StrokeLineJoin("stroke_linejoin"),
  StrokeMiterLimit("stroke_miterlimit"),
  StrokeDashArray("stroke_dasharray"),
  StrokeDashOffset("stroke_dashoffset"),

  // SVG Enums
  Round("round"),
  Butt("butt"),
  Miter("miter"),
  Bevel("bevel"),

  Component("component"),

  // Design Layout
  DocumentData("document_data"),
  ComponentName("component_name"),
  Salience("salience"),

  BorderRadius("border_radius"),

  // clip paths
  ClipPathList("clip_path_list"),
  ClipPath("clip_path"),
  ClipRule("clip_rule"),
  ClipPathIndex("clip_path_index"),

  SizingBounds("sizing_bounds"),

  BackgroundOrigin("background_origin"),

  // image formats
  FormatJPEGXR("jxr"),
  TransformOrigin("transform_origin"),

  LocationMap("location_map"),

  // list
  ListStylePosition("list_style_position"),
  Inside("inside"),
  Outside("outside"),

  Overline("overline"),
  OverlineColor("overline_color"),
  OverlineWeight("overline_weight"),

  Horizontal_TB("horizontal_tb"),
  Vertical_LR("vertical_lr"),
  Vertical_RL("vertical_rl"),
  WritingMode("writing_mode"),
  AllSmallCaps("all_small_caps"),
  Ligatures("ligatures"),
  Kerning("kerning"),
  PageIndex("page_index"),

  FormatPDF("pdf"),

  TextOverflow("text_overflow"),
  Ellipsis("ellipsis"),
  TextClip("text_clip"),

  WordBreak("word_break"),
  BreakAll("break_all"),

  // news story
  Kicker("kicker"),

  ArticleID("article_id"),

  All("all"),
  Browse("browse"),
  NavVisibility("nav_visibility"),

  LinkVisited("link_visited_style"),
  LinkUnvisited("link_unvisited_style"),

  NbSp_Mode_DEPRECATED("nbsp_mode"),
  Space("space"),

  BoxAlignment("box_align"),

  PanZoom("pan_zoom"),

  LetterspacingLeft("letterspacing_left"),
  GlyphTransform("glyph_transform"),
  AltText("alt_text"),

  ContentFeatures("content_features"),

  Namespace("namespace"),
  Majorversion("major_version"),
  Minorversion("minor_version"),
  VersionInfo("version_info"),
  Features("features"),
  Exclude("exclude"),
  Include("include"),

  FormatCapabilities("format_capabilities"),

  FCapabilitiesOffset("bcFCapabilitiesOffset"),
  FCapabilitiesLength("bcFCapabilitiesLength"),

  HorizontalRule("horizontal_rule"),

  AuxiliaryData("auxiliary_data"),

  KfxID("kfx_id"),

  // images
  FormatBMP("bmp"),
  FormatTIFF("tiff"),

  Render("render"),
  Block("block"),


  LayoutType("layout_type"),
  Model("model"),
  WordIterationType("word_iteration_type"),
  Word("word"),
  ICU("icu"),

  Structure("structure"),
  SectionPositionIDMap("section_position_id_map"),
  /**
   * From here many strings carry a yj. prefix that the constant names drop; for example,
   * EIDHashEIDSectionMap.getValue() is "yj.eidhash_eid_section_map", and HeadingLevel's string
   * contains two dots. Any string comparison must include the full prefix.
   */
  EIDHashEIDSectionMap("yj.eidhash_eid_section_map"),
  SectionPIDCountMap("yj.section_pid_count_map"),
  FormatBPG("yj.bpg"),

  Authoring("yj.authoring"),
  Conversion("yj.conversion"),
  Classification("yj.classification"),
  Display("yj.display"),

  // notes
  Note("yj.note"),
  ChapterNote("yj.chapternote"),
  EndNote("yj.endnote"),
  SideNote("yj.sidenote"),
  LocationPIDMap("yj.location_pid_map"),

  FirstLineStyle("yj.first_line_style"),
  NumberOfLines("yj.number_of_lines"),
  Percentage("yj.percentage"),
  FirstLineStyleType("yj.first_line_style_type"),
  KFXIDEIDMap("yj.kfxid_eid_map"),
  InteractiveElementList("yj.interactive_element_list"),
  FloatClear("yj.float_clear"),

  TableFeatures("yj.table_features"),
  TableSelectionMode("yj.table_selection_mode"),
  Rowwise("yj.rowwise"),
  Regional("yj.regional"),

  VerticalAlign("yj.vertical_align"),
  Sorting("yj.sorting"),

  Variants("yj.variants"),

  Tiles("yj.tiles"),
  TileWidth("yj.tile_width"),
  TileHeight("yj.tile_height"),

  // graphic novel
  UserMarginTopPercentage("yj.user_margin_top_percentage"),
  UserMarginBottomPercentage("yj.user_margin_bottom_percentage"),
  UserMarginLeftPercentage("yj.user_margin_left_percentage"),
  UserMarginRightPercentage("yj.user_margin_right_percentage"),
  HeaderOverlay("yj.header_overlay"),
  FooterOverlay("yj.footer_overlay"),
  MaxCrop("yj.max_crop"),
  Collision("yj.collision"),
  MinAspectRatio("yj.min_aspect_ratio"),
  MaxAspectRatio("yj.max_aspect_ratio"),
  Viewer("yj.viewer"),
  BorderPath("yj.border_path"),
  Majority("yj.majority"),
  Queue("yj.queue"),
  ConnectedPageSpread("yj.connected_page_spread"),
  ConnectedPanels("yj.connected_panels"),
  ConnectedPagination("yj.connected_pagination"),

  EnableConnectedDps("yj.enable_connected_dps"),
  DisableStacking("yj.disable_stacking"),
  FloatAlign("yj.float_align"),

  Cnd_Supports("yj.supports"),

  IllustratedLayout("yj.illustrated_layout"),

  DisableAdaptiveLayout("yj.disable_adaptive_layout"),
  DisableRepeatedHeaders("yj.disable_repeated_headers"),

  ConditionalProperties("yj.conditional_properties"),

  SDLVersion("yj.sdl_version"),

  // Comic Formats
  ComicPanelViewMode("yj.comic_panel_view_mode"),
  GuidedView("yj.guided_view"),
  ContentDefined("yj.content_defined"),

  AutoContrast("yj.auto_contrast"),

  // International Enhancements
  Before("yj.before"),
  After("yj.after"),
  At("yj.at"),
  FloatBias("yj.float_bias"),
  FloatToBlock("yj.float_to_block"),

  BidiUnicode("bidi_unicode"),
  BidiEmbed("bidi_embed"),
  Isolate("isolate"),
  Override("override"),
  IsolateOverride("isolate_override"),
  Plaintext("plaintext"),
  Start("start"),
  End("end"),
  BidiDirection("bidi_direction"),

  Annotations("annotations"),
  PanZoomViewer("pan_zoom_viewer"),
  SelectAsGroup("select_as_group"),
  KVGContentType("kvg_content_type"),
  AnnotationType("annotation_type"),

  Math("math"),
  MathSegment("mathsegment"),
  MathML("mathml"),
  NonText("nontext"),
  PathBundle("path_bundle"),
  PathList("path_list"),

  ArabicIndic("arabic_indic"),
  Persian("persian"),

  // Dictionary
  WordBoundaryList("word_boundary_list"),
  Dictionary("yj.dictionary"),
  IsEmpty("is_empty"),

  FallbackWidth("fallback_width"),

  ImportantCells("important_cells"),
  DefaultFixedReadingOrder("default_fixed_reading_order"),
  ReadingOrderSwitchMap("reading_order_switch_map"),
  SwitchMapList("switch_map"),
  TargetReadingOrder("target_reading_order"),
  SourcePosition("source_position"),


  TextOrientation("text_orientation"),
  TextCombine("text_combine"),
  CharacterWidth("character_width"),
  FullWidth("fullwidth"),
  HalfWidth("halfwidth"),
  QuarterWidth("quarterwidth"),
  ThirdWidth("thirdwidth"),
  Proportional("proportional"),
  Yj("yj"),

  Nowrap("nowrap"),
  WhiteSpace("white_space"),

  TextEmphasisStyle("text_emphasis_style"),
  TextEmphasisColor("text_emphasis_color"),
  TextEmphasisPositionHorizontal("text_emphasis_position_horizontal"),
  TextEmphasisPositionVertical("text_emphasis_position_vertical"),
  TextEmphasisSpacing("text_emphasis_spacing"),
  TextEmphasisSize("text_emphasis_size"),
  TextEmphasisAlign("text_emphasis_align"),

  Filled("filled"),
  Open("open"),

  FilledDot("filled_dot"),
  OpenDot("open_dot"),
  FilledCircle("filled_circle"),
  OpenCircle("open_circle"),
  FilledDoubleCircle("filled_double_circle"),
  OpenDoubleCircle("open_double_circle"),
  FilledTriangle("filled_triangle"),
  OpenTriangle("open_triangle"),
  FilledSesame("filled_sesame"),
  OpenSesame("open_sesame"),

  CjkIdeographic("cjk_ideographic"),
  CjkEarthlyBranch("cjk_earthly_branch"),
  CjkHeavenlyStem("cjk_heavenly_stem"),
  Hiragana("hiragana"),
  HiraganaIroha("hiragana_iroha"),
  Katakana("katakana"),
  KatakanaIroha("katakana_iroha"),
  JapaneseFormal("japanese_formal"),
  JapaneseInformal("japanese_informal"),
  SimpChineseInformal("simp_chinese_informal"),
  SimpChineseFormal("simp_chinese_formal"),
  TradChineseInformal("trad_chinese_informal"),
  TradChineseFormal("trad_chinese_formal"),

  AltContent("alt_content"),
  Cnd_LayoutType("yj.layout_type"),
  LargeTables("yj.large_tables"),
  InPage("yj.in_page"),
  TableViewer("yj.table_viewer"),

  // Pagination hints
  MainContentID("main_content_id"),
  TruncatedBounds("truncated_bounds"),

  // ruby
  RubyContent("ruby_content"),
  RubyName("ruby_name"),
  RubyId("ruby_id"),
  RubyIdList("ruby_id_list"),

  TreatAsTitle("treat_as_title"),

  LayoutHints("layout_hints"),
  RubyPositionHorizontal("ruby_position_horizontal"),
  RubyPositionVertical("ruby_position_vertical"),

  RubyMerge("ruby_merge"),
  RubyTextAlign("ruby_text_align"),
  RubyBaseAlign("ruby_base_align"),
  RubyOverhangChars("ruby_overhang_chars"),
  RubyOverhangAmount("ruby_overhang_amount"),

  RubyTextGap("ruby_text_gap"),
  RubyBaseEdgeAlign("ruby_base_edge_align"),

  Separate("separate"), // Border Collapse
  Collapse("collapse"),


  SpaceAround("space_around"),
  SpaceBetween("space_between"),

  Any("any"),
  JLREQ("JLREQ"),
  JIS_X_4051("JIS_X_4051"),

  Sideways("sideways"),
  Upright("upright"),

  LineBreak("line_break"),
  Loose("loose"),
  Strict("strict"),

  Anywhere("anywhere"),

  FitTight("fit_tight"),
  KeepLinesTogether("keep_lines_together"),
  SnapBlock("snap_block"),

  RecapsReadingOrder("recaps_reading_order"),
  YjBreakAfter("yj_break_after"),
  YjBreakBefore("yj_break_before"),

  HeadingLevel("yj.semantics.heading_level"),

  LowerGreek("lower_greek"),
  UpperGreek("upper_greek"),
  LowerArmenian("lower_armenian"),
  UpperArmenian("upper_armenian"),
  Georgian("georgian"),
  DecimalLeadingZero("decimal_leading_zero"),

  TilePadding("yj.tile_padding"),

  Headings("headings"),

  H1("h1"),
  H2("h2"),
  H3("h3"),
  H4("h4"),
  H5("h5"),
  H6("h6"),

  // Gradients
  GradientAngle("gradient_angle"),
  GradientDirection("gradient_direction"),
  ToRight("to_right"),
  ToLeft("to_left"),
  ToTop("to_top"),
  ToBottom("to_bottom"),
  ToTopRight("to_top_right"),
  ToTopLeft("to_top_left"),
  ToBottomRight("to_bottom_right"),
  ToBottomLeft("to_bottom_left"),

  Unit_Degree("deg"),
  Unit_Gradian("grad"),
  Unit_Radian("rad"),
  Unit_Turn("turn"),

  Conic("conic"),
  Linear("linear"),

  TableMetadata("table_metadata"),
  TableRowCount("table_row_count"),
  TableColumnCount("table_column_count"),
  TableCellCount("table_cell_count"),
  TableCharacterCount("table_character_count"),

  Audio("audio"),
  Video("video"),

  /** Fixed Layout, values are "scrollable" or "paginated" */
  RenditionFlow("rendition_flow"),
  ContinueRenditionFlow("continue_rendition_flow"),
  /**
   * These two names equal their strings, so name() and getValue() agree here, which does not hold
   * for most constants in this enum.
   */
  scrollable("scrollable"),
  paginated("paginated"),

  StandAloneEntities("standalone_entities"),
  DocumentRegions("document_regions"),

  UserMarginBounds("yj.user_margin_bounds"),

  // shapes
  Ellipse("ellipse"),
  Rectangle("rectangle"),
  Line("line"),
  Polygon("polygon"),
  Polyline("polyline"),

  ShapeDimensions("shape_dimensions"),
  X("x"),
  Y("y"),
  CenterX("cx"),
  CenterY("cy"),
  RadiusX("radius_x"),
  RadiusY("radius_y"),
  StartX("start_x"),
  StartY("start_y"),
  EndX("end_x"),
  EndY("end_y"),
  VertexList("vertex_list"),

  PageRegions("page_regions"),

  BcSequenceNumber("bcSequenceNumber"),
  ShapeName("shape_name"),

  Accessibility("accessibility"),
  SemanticGroups("semantic_groups"),
  GroupID("gid"),

  Paragraph("paragraph"),
  Heading("heading"),
      /**
       * The lone semicolon ends the constant list, and Java allows the trailing comma after
       * Heading. Declaration order fixes each constant's ordinal() and its place in values(), so
       * inserting a constant above shifts the ordinal of every later one, while adding just before
       * this line leaves existing ordinals unchanged.
       */
      ;

    /**
     * Assigned once in the constructor from a string literal, so it is non-null for every
     * constant, and nothing in this enum reassigns it afterwards.
     */
    private String mValue;
    /**
     * Returns the data string, not the Java name; for example, Shadow.getValue() is "shadows"
     * while Shadow.name() is "Shadow".
     */
    public String getValue()
    {
        return mValue;
    }

    /**
     * Enum constructors run only while the constants are created during class initialisation, once
     * per constant in declaration order. The argument is the exact string that getValue later
     * returns.
     */
    private KfxProperty(final String v_eValue)
    {
        this.mValue = v_eValue;
    }

    /**
     * An enum's static fields are initialised after all of its constants, so by the time this
     * EnumLookup is built from KfxProperty.class, every constant and its mValue already exist. One
     * instance is shared by all calls to getValueOf.
     */
    private static EnumLookup<KfxProperty, String> FACTORYSTR = new EnumLookup<KfxProperty, String>(KfxProperty.class);

    /**
     * Turns a data string back into a constant by delegating to FACTORYSTR. What comes back for an
     * unknown or null string is decided by EnumLookup.lookup, so callers should not assume an
     * exception or a fallback such as Invalid.
     */
    public static KfxProperty getValueOf(final String v_eValue)
    {
        return FACTORYSTR.lookup(v_eValue);
    }
}
