/*
 * Maps each constant to a fixed lowercase string and back. getValue returns the string that was
 * passed to the constructor, and getValueOf finds a constant from its string through a static
 * EnumLookup built over the whole class. The first constants hold Ion-style system names such as
 * "$ion", and the rest are property names and values for interactive content.
 */
package com.amazon.kaf.kfx;

public enum KfxSymbol {
	/**
	 * Ordinals follow declaration order: Invalid is 0 and ION_ is 1, so inserting a constant
	 * shifts the ordinal of every constant after it.
	 */
	Invalid("invalid"),
	ION_("$ion"),
	IVM_("$ion_1_0"),
	IonSymbolTable_("$ion_symbol_table"),
	NameIon("name"),
	Version("version"),
	Imports("imports"),
	Symbols("symbols"),
	MaxID("max_id"),
	IonSharedSymbolTable_("$ion_shared_symbol_table"),
	/**
	 * Interactive element kinds start here, followed by their property names and then their
	 * enumerated values.
	 */
	Video("video"),
	Audio("audio"),
	Button("button"),
	Scrollable("scrollable"),
	SlideShow("slideshow"),
	WebView("webview"),
	Zoomable("zoomable"),
	Figure("figure"),
	SpecificationVersion("specification_version"),
	ID("id"),
	BindingID("binding_id"),
	Facets("facets"),
	Media("media"),
	Uri("uri"),
	Type("type"),
	Player("player"),
	Properties("properties"),
	PlayContext("play_context"),
	ViewMode("view_mode"),
	UserInteraction("user_interaction"),
	Events("events"),
	Completed("completed"),
	Images("images"),
	Role("role"),
	Click("click"),
	Target("target"),
	State("state"),
	ChangeState("change_state"),
	Children("children"),
	InitialVisibility("initial_visibility"),
	ScrollDirection("scroll_direction"),
	ScrollIndicators("scroll_indicators"),
	CircularView("circular_view"),
	TransitionEffect("transition_effect"),
	Duration("duration"),
	Value("value"),
	Unit("unit"),
	Zoom("zoom"),
	Min("min"),
	Max("max"),
	Fade("fade"),
	/**
	 * Measurement unit strings run through Unit_Milliseconds; the later Unit_ constants hold media
	 * format strings.
	 */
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
	Unit_Milliseconds("ms"),
	Vertical("vertical"),
	Horizontal("horizontal"),
	Show("show"),
	Hide("hide"),
	UpState("upstate"),
	DownState("downstate"),
	ImageBased("image_based"),
	Enabled("enabled"),
	Disabled("disabled"),
	Inline("inline"),
	Fullscreen("fullscreen"),
	Close("close"),
	Default("default"),
	Unit_mp4("mp4"),
	Unit_mp3("mp3"),
	Orientation_Lock("orientation_lock"),
	Portrait("portrait"),
	Landscape("landscape"),
	EventPropagation("event_propagation"),
	Bubble("bubble"),
	PassThrough("pass_through"),
	Bounds("bounds"),
	Bounds_X("x"),
	Bounds_Y("y"),
	Bounds_W("w"),
	Bounds_H("h"),
	Stop("stop"),
	EditorTitle("editor_title"),
	EditorDescription("editor_description"),
	EditorAltText("editor_alttext"),
	EditorUri("editor_uri"),
	ZIndex("z_index"),
	ZoomLock("zoom_lock"),
	PlayImages("play_images"),
	PauseImages("pause_images"),
	CropRegion("crop_region"),
	Color("color"),
	Inherit("inherit"),
	SwipeNavOrder("swipe_nav_order"),
	AltText("alt_text"),
	Allow("allow"),
	Annotatable("annotatable"),
	None("none"),
	EditorPlayer("editor_player"),
	EditorToggle("editor_toggle"),
	EditorPopUp("editor_popup"),
	EditorSingleButton("editor_single_button"),
	PlayPause("play_pause"),
	LoopCount("loop_count"),
	PauseInNewPage("pause_in_new_page"),
	EnterView("enter_view"),
	Start("start"),
	Poster("poster"),
	Unit_png("png"),
	ImageSequence("image_sequence"),
	Toggle("toggle"),
	Event("event"),
	ExitView("exit_view"),
	Unit_jpg("jpg"),
	Unit_gif("gif"),
	Unit_webp("webp"),
	Pause("pause"),
	FirstFrame("first_frame"),
	InlineInteractive("inline_interactive");

	/**
	 * Set once, in the constructor, and never reassigned.
	 */
	private String mValue;
	/**
	 * Static fields of an enum are initialised after all of its constants, so every constant
	 * exists when this lookup is built over KfxSymbol.class.
	 */
	private static EnumLookup<KfxSymbol, String> FACTORYSTR =
		            new EnumLookup<KfxSymbol, String>(KfxSymbol.class);
	public String getValue() {
		return mValue;
	}
	private KfxSymbol(String type) {
		mValue = type;
	}
	/**
	 * Reverse of getValue: for example "z_index" gives ZIndex, by delegating to FACTORYSTR.lookup.
	 */
	public static KfxSymbol getValueOf(String value) {
        return FACTORYSTR.lookup(value);
    }
}
