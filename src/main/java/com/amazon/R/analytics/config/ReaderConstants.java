/*
 * Builds the reader analytics lookup table. A static initializer fills a HashMap that maps
 * category names such as spanType, settingID, actionID and context to fixed string arrays, then
 * wraps the map in a StringLists held by the public static final lookup field. The JVM runs the
 * initializer once, when ReaderConstants is first initialized, so lookup is assigned exactly once
 * and is set before any code can read it. The class has no methods of its own, and its only member
 * is that field.
 */
package com.amazon.R.analytics.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants used by Reader related analytic configs
 */
public class ReaderConstants {

    /**
     * Lookups used in Reader configuration.
     */
    public static final StringLists lookup;

    static {
        // HashMap keys are case-sensitive strings, so a lookup for "SpanType" would not reach the
        // "spanType" entry. Each put below uses a distinct key; repeating a key would silently
        // replace the earlier array. The map is a local, so after initialization it can be reached
        // only through what StringLists keeps.
        Map<String, String[]> map = new HashMap<>();
        // "Text" is also the only spanType in DisplaySettingsConstants, so both tables share that
        // value. Text, Note, Highlight, PHL, PublicHighlight and PublicNote each reappear as the
        // last segment of a Book:Reading:MainContent scope in the context list, for example
        // Book:Reading:MainContent:PHL.
        map.put("spanType", new String[] {"Text", "Note", "Highlight", "PHL", "PublicHighlight", "PublicNote", "PassageContent", "ImageContent"});
        // These three also reappear in the context list, but not always in the same form: Bookmark
        // matches Book:Reading:MainContent:Bookmark, while ChapterStart appears there split as
        // Chapter:Start, in Book:Reading:MainContent:Chapter:Start.
        map.put("pointType", new String[] {"Bookmark", "ChapterStart", "ChapterEnd"});
        // Plain names and colon-separated scopes are mixed in this array. Xray, StartActions,
        // EndActions, AuthorProfiles, NextInSeries and Book:Reading:Annotations also appear under
        // context, and LanguageLayer appears under settingID. Because each key holds its own
        // array, a string listed under two keys is two separate entries.
        map.put("auxContentType", new String[] {"Xray", "Book:Reading:Annotations", "Book:Reading:PageNumbers", "Book:Reading:PHLs",
                "Book:Reading:PublicNotes", "StartActions", "EndActions", "AuthorProfiles", "NextInSeries",
                "LanguageLayer"});
        // These IDs are mixed case (FontSize, LineSpacing, FontFace), while
        // DisplaySettingsConstants uses upper case (FONT_SIZE, LINE_SPACING, FONT_FACE). Under
        // String equality, the two tables therefore share none of these setting IDs. AirplaneMode
        // is also listed as an actionID.
        map.put("settingID", new String[] {"ViewMode", "ItemSort", "ItemFilter", "RecommendedContent",
                "AirplaneMode", "WirelessState", "DeviceKeyboard", "DeviceLocale", "ReadingProgress",
                "StartActionsEnabled", "Orientation", "Margins", "FontSizePoints", "FontSize", "LineSpacing",
                "FontFace", "AnnotationsBackup", "SpoilerGuard", "LanguageLayer", "Keyboard",
                "SortOrder", "ToLanguage", "FromLanguage", "PageRefresh", "VocabBuilder",
                "PopularHighlights", "PublicNotes"});
        // Many keys follow a Displayed…Widget pattern that parallels the AnyActions…Widget context
        // scopes. For example, DisplayedRatingWidget pairs with AnyActionsRatingWidget, and
        // DisplayedBookListWidget pairs with AnyActionsBookListWidget. The array is not sorted.
        map.put("metadataKey", new String[] {"numWords", "MetricsTag", "ExcerptId",
                "HasSidecar", "Asin", "SidecarDownloadTime", "ContentType",
                "SidecarDownloadSuccess", "DisplayedReaderSettingsWidget",
                "DisplayedSendFeedbackWidget", "UserInitiated", "SuccessfulLaunch",
                "LayoutTag", "IsGoodreadsUser", "RefTagSuffix", "DisplayedBookListWidget",
                "DisplayedMarkAsReadingWidget", "DisplayedShovelerWidget", "DisplayedRatingWidget",
                "RecommendationCount", "DisplayedAuthorBioWidget", "DisplayedGoodreadsTeaserWidget",
                "DisplayedPositionInSeriesWidget", "DisplayedTimeToReadWidget", "AllLayoutsRejected",
                "DisplayedBookDetailWidget", "DefaultLayout", "EntityId", "DisplayedSimpleTextWidget",
                "LaunchTime", "DisplayedBuyBookWidget", "DisplayedFollowAuthorWidget",
                "HasErl", "Rating", "MarkAsReadingDisabled", "TopMentions",
                "HasExcerpts", "Images", "FoundEntity", "Index", "AuthorAsin", "DisplayedDefaultImage",
                "TeaserWithNoLaunch", "AffinityInitialStatusIsSubscribed", "AuthorCount", "AllMentions",
                "OdotSuccess", "PriceShown", "RatingSourcePublicSharedRating", "RatingSourceStored",
                "DescriptionSourceTextLength", "DescriptionSourceLabel", "RatingSourcePersonalizationRating"
        });
        // This list is unsorted and includes colon-prefixed names such as "LangDict:Keyboard" and
        // "ODAC:Register", as well as the generic "action". Several entries differ only slightly
        // and must be matched exactly: "Goto", "GotoLocation" and "GoToBookLocation" differ in the
        // case of "To", and "Scroll" and "Scrolled" are separate values. "Highlight" is also a
        // spanType.
        map.put("actionID", new String[] {
                "AirplaneMode", "InitialSelection", "SyncAndCheckForItems", "FoundLookup",
                "GotoLocation", "Goto", "DeRegister", "Register",
                "CycleReadingProgressSetting", "HeaderClose", "DeviceInfo", "PageRight",
                "AddHighlight", "PageLeft", "Translate", "SaveNote", "MissedLookup",
                "EntityLookup", "AddBookmark", "GotoMostRecent", "TeaserButton",
                "BuyFromStore", "GotoPosition", "Share", "AdjustedSelection",
                "Scroll", "SectionRight", "Scrolled", "ToggleLanguageLayer", "GotoPage",
                "DeleteHighlight", "SwipeRight", "SelectEntity", "SwipeLeft", "Back",
                "DeleteNote", "SectionLeft", "DeleteBookmark", "SelectType",
                "GoToBookLocation","ShowFullDefinition", "TogglePageRefresh", "SeeInStore",
                "LangDict:Keyboard", "ODAC:Register", "DictionaryChanged",
                "PressedTimeline", "GotoBookmark", "SubmitRating", "ToggleVocabBuilder",
                "CancelFeedback", "SendFeedback", "SelectRelatedEntity", "EnlargeImage",
                "TogglePHL", "NextDefinition", "GotoFurthest", "ToggleAnnotationsBackup",
                "ViewedAuthorBio", "UpdateKindle", "MarkAsReading", "Legal", "LangDict:SelectDictionary",
                "ConfigurationBack", "ClearRating", "TogglePublicNotes", "Overflow", "Highlight",
                "LangDict:Language", "Submit", "RestartKindle", "ClickedReaderSettings",
                "SeeDescriptionSource", "GoToEntry", "AffinitySubscribe", "PreviousDefinition",
                "ResetDevice", "SleepWakeButton", "action"
        });

        // Each value is stored whole. A dotted name such as ReadingExperience.EndActions.Rating is
        // a single entry and is not split into parts. Nothing in this map links a value to a
        // particular metadataKey.
        map.put("metadataValue", new String[] {
                "EBOK", "EBSP", "KindleEndActions.ratingSubmission", "ReadingExperience.EndActions.Rating",
                "NWPR", "Wikipedia", "PDOC", "Goodreads.StartActions.MarkAsReading",
                "FEED", "PSNL", "Shelfari", "MAGZ"
        });

        // Some entries differ only by case, such as "none" and "None". Font names here are lower
        // case ("palatino", "baskerville"), while DisplaySettingsConstants lists "Palatino" and
        // "Baskerville", so these are different values under String equality. Locale tags appear
        // both as language-region ("es-ES", "es-MX") and as a bare language ("es", "en").
        map.put("settingValue", new String[] {
                "mostrecent", "My Items", "LIST_VIEW_MODE", "COVER_VIEW_MODE", "en-US",
                "wifi", "LARGE", "Portrait", "Landscape", "LocationInBook",
                "MEDIUM", "caecilia regular", "title", "en-GB", "SMALL",
                "none", "zh-CN", "de-DE", "wan", "es-ES",
                "nl-NL", "en", "collection", "ja-JP", "TimeLeftInGoal",
                "pt-BR", "ru-RU", "fr-CA", "fr-FR", "RELEVANCE",
                "TimeLeftInBook", "it-IT", "TimeLeftInChapter", "PageInBook",
                "UNKNOWN", "es-MX", "baskerville", "bookerly", "None",
                "futura", "condensed", "palatino", "es", "NAME",
                "es-AR", "helvetica neue lt", "embedded_font"
        });

        // This one array holds two groups, separated only by the inline comments: dotted booklet
        // identifiers and colon-separated scope names. Both groups share the single "context" key,
        // so the map keeps no record of which group a string belongs to. Scopes are listed at
        // several depths as separate entries: "Home", "Home:BROWSE" and the bare "BROWSE" are
        // three values, and a parent scope does not imply its children. "Unidentified source
        // scope" contains spaces.
        map.put("context", new String[] {
                // Booklet identifiers
                "com.lab126.booklet.home",
                "com.lab126.booklet.reader",
                "com.lab126.booklet.settings",
                "com.lab126.store",
                "com.lab126.booklet.periodicals",
                "com.lab126.booklet.discovery",
                "com.lab126.browser",
                "com.lab126.booklet.badges",
                "com.lab126.adviewer",
                "com.lab126.booklet.searchreference",
                "com.lab126.booklet.vocabbuilder",
                "com.lab126.kft",
                "com.lab126.booklet.oobe",
                "com.lab126.booklet.oobe.tutorial",
                "com.amazon.kindle.booklet.ad",
                "com.lab126.ku",
                "com.lab126.booklet.test",
                "com.lab126.odac",
                "com.lab126.booklet.imageviewer",
                "com.lab126.prime",
                "com.lab126.mfa",
                "com.lab126.booklet.testbooklet",

                // Scope names
                "Global",
                "Book:Reading:MainContent",
                "Global:ScreenSaver",
                "Home",
                "Home:BROWSE",
                "Home:ARCHIVE",
                "Home:OnDevice",
                "Book:Chrome",
                "Settings",
                "Book:Reading:MainContent:Selection",
                "Book:Reading:MainContent:Selection:SmartLookup",
                "Book:Goto:ContentsCard",
                "Book:Goto",
                "Settings:SETTINGS",
                "StartActions",
                "Book:Goto:ContentsCard:PageLocation",
                "Book:Settings:Fonts",
                "AnyActionsAvailableWidgets",
                "Book:Reading:MainContent:Selection:QuickSelect",
                "Book:Reading:MainContent:Selection:SmartLookup:MoreMenu",
                "Book:Settings",
                "Book:Chrome:Menu",
                "EndActions",
                "Book:Scrubber:Preview",
                "Book:Reading:SyncToMostRecent",
                "XrayCard_Passage",
                "Book:Reading:MainContent:PublicNote",
                "Book:Reading:Bookmarks",
                "StartActionsSidecar",
                "Book:Reading:Annotations",
                "Xray",
                "Global:Search:Book",
                "Home:COLLECTION",
                "NextInSeries",
                "Book:Scrubber",
                "Book:Periodicals:Magazine",
                "Global:ScreenOff",
                "AnyActionsRatingWidget",
                "Book:Goto:NotesCard",
                "BuyFromSample",
                "Book:AddEditNote",
                "Book:Translation",
                "Book:Share:Progress",
                "AnyActionsBookListWidget",
                "AnyActionsLayoutConfiguration",
                "XrayInfoCard",
                "DisplaySettings",
                "Global:USB",
                "Book:Reading:NoteView",
                "AnyActionsMarkAsReadingWidget",
                "AnyActionsSendFeedbackWidget",
                "AnyActionsVerticalListLayout",
                "AnyActionsAuthorConfiguration",
                "AnyActionsSeeAllConfiguration",
                "AnyActionsReaderSettingsWidget",
                "Browser",
                "LanguageLearning",
                "ReadingOptions",
                "Global:Display:Brightness",
                "Book:Reading:Bookmarks:Preview",
                "Book:Goto:NotesCard:YourNotes",
                "SearchReferenceBook",
                "Book:Share:Passage",
                "XrayBookView",
                "XrayTab_TopMentions",
                "AnyActionsAuthorBioWidget",
                "AnyActionsShovelerWidget",
                "Book:ReadingProgress",
                "XrayCard_Image",
                "Book:Search:ScopeList",
                "DictionaryCard",
                "Book:Reading:NoteView:MoreMenu",
                "WikipediaCard",
                "Book:Periodicals:Cover",
                "Book:Periodicals:SectionStart",
                "Book:Reading:MainContent:Selection:SmartLookup:DictionaryCard:ChangeDictionary",
                "Book:Periodicals:Blog",
                "Book:Goto:NotesCard:PopularNotes",
                "Store",
                "XrayEntityView",
                "XrayTab_AllOfType1",
                "AnyActionsGroupLayout",
                "XrayTab_AllMentions",
                "XrayTab_AllOfType2",
                "XrayTab_AllOfType0",
                "XrayTab_AllOfType",
                "Book:Periodicals:NotesAndMarks",
                "AnyActionsBuyBookWidget",
                "Book:Reading:SyncToFurthest",
                "Book:ReportContentError",
                "XrayTab_Images",
                "AnyActionsFeedback",
                "Contents",
                "Settings:DEVICES_APPS",
                "XrayEntityDescription",
                "XrayCard_SpoilerGuard",
                "AuthorProfiles",
                "XrayGoTo",
                "Book:Goto:NotesCard:PublicNotes",
                "Settings:LEGAL",
                "XrayFeedback",
                "AnyActionsBookDetailWidget",
                "Book:Translation:About",
                "Settings:611",
                "Book:EndActions",
                "Book:Reading:MainContent:Selection:QuickSelect:MoreMenu",
                "Unidentified source scope",
                "Settings:REGISTRATION_OPTIONS",
                "Settings:DEVICE_OPTIONS",
                "Settings:READING_TIME",
                "Settings:SOCIAL_NETWORKS",
                "Settings:READING_OPTIONS",
                "Settings:REGISTRATION",
                "Settings:DEFAULT_PARENTAL_CONTROLS",
                "Settings:HOUSEHOLD_PROFILE_DISPLAY",
                "Settings:INTERNATIONAL",
                "Settings:PERSONALIZE",
                "Settings:311",
                "Settings:EDIT_ADULT_PROFILE",
                "Settings:ADVANCED_OPTIONS",
                "Settings:NOTES_HIGHLIGHTS",
                "Settings:VIBRATION_SETTINGS",
                "Settings:LANGUAGE",
                "Settings:SELECT_DICTIONARY",
                "Settings:FREETIME_START_UP_PAGE",
                "Settings:PASSCODE",
                "Settings:PROFILE_CONTENT_CONTROLLER",
                "Settings:PAYMENT_DISPLAY",
                "Settings:PRESSURE_SENSITIVITY",
                "Settings:GR_CONNECT",
                "Settings:FRONT_LIGHT",
                "Settings:DICTIONARY_LANGUAGES",
                "Settings:FREE_TIME_PROFILE_SETUP",
                "Settings:ITEMS_TO_EXISTING_PROFILE",
                "Settings:LANGUAGE_LEARNING",
                "Settings:EDIT_PROFILE_DISPLAY",
                "Settings:FREE_TIME_PROFILE_GIVEN_NAME_SETUP",
                "Settings:PARENTAL_CONTROLS_RESTRICTIONS",
                "Settings:ADD_PROFILE_HOUSEHOLD",
                "Settings:JOIN_ACCOUNTS",
                "Settings:WHISPER_TOUCH",
                "Settings:KEYBOARD",
                "Settings:SPECIAL_OFFERS",
                "Settings:CONNECT_SOCIAL_NETWORK",
                "RegistrationAndHouseHold",
                "Book:Reading:MainContent:Selection:SmartLookup:DictionaryCard",
                "Book:Reading:MainContent:Selection:SmartLookup:DictionaryCard:Homonym",
                "Book:Reading:MainContent:Selection:SmartLookup:Wikipedia",
                "Book:Reading:MainContent:Text",
                "Book:Reading:MainContent:Chapter:Start",
                "Book:Reading:MainContent:Highlight",
                "BROWSE",
                "ARCHIVE",
                "Book:Reading:MainContent:Chapter:End",
                "Book:Reading:MainContent:Note",
                "Book:Reading:MainContent:PHL",
                "Book:Reading:MainContent:PublicHighlight",
                "Book:Reading:MainContent:Bookmark",
                "Library:COLLECTION",
                "Library",
                "COLLECTION",
                "OnDevice",
                "powerButtonDebounce"
        });
        // lookup is assigned as the last step, after every category is in the map. Because the
        // field is static final, it must be definitely assigned exactly once in this initializer.
        // An exception thrown during the puts would fail class initialization instead of leaving
        // lookup half built.
        lookup = new StringLists(3, map);
    }

}
