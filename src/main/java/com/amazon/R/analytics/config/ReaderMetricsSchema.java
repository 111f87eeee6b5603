/*
 * Builds the largest of these string tables once, when the class is first initialized. It maps
 * nine keys, from spanType and pointType through actionID, settingValue and context, each to a
 * literal array of names, then wraps the map with the integer 5 in a StringLists stored in the
 * public static field schema. Every caller of schema gets that single object, which exists before
 * any read of the field completes. Values mix single words, colon-separated paths and dotted
 * package-style names. Each element is an independent literal, so adding or removing one means
 * editing only the array under its key.
 */
package com.amazon.R.analytics.config;

import java.util.HashMap;
import java.util.Map;

public class ReaderMetricsSchema
{
    /**
     * Assigned only once, in the static block below; because it is final, any other assignment
     * fails to compile, and it points at the same StringLists for the life of the class.
     */
    public static final StringLists schema;

    /**
     * Runs once, during class initialization, before the first read of schema finishes, so the map
     * is fully filled before StringLists is built from it.
     */
    static
    {
        // A HashMap, so iterating it does not follow the order of the put calls below. Each of the
        // nine keys is put exactly once; repeating a key would silently replace the earlier array.
        Map<String, String[]> map = new HashMap<String, String[]>();
        // Eight span names. Highlight, Note and Text also appear in NotificationMetricsSchema, and
        // Text is the only span in DisplaySettingsSchema and ReadingThemeSchema, yet each class
        // holds its own array.
        map.put("spanType",new String[] { "Text", "Note", "Highlight", "PHL",
                "PublicHighlight", "PublicNote", "PassageContent",
                "ImageContent" });
        // Bookmark here differs from the BookmarkPosition value in NotificationMetricsSchema, and
        // only these three point names are listed.
        map.put("pointType", new String[] { "Bookmark", "ChapterStart",
                "ChapterEnd" });
        // Ten entries. Names such as Book:Reading:Annotations are stored as whole strings with
        // their colons, and nothing in this class splits them into parts. LanguageLayer also
        // appears under settingID and context; each key keeps its own separate copy.
        map.put(
                "auxContentType",
                new String[] { "Xray", "Book:Reading:Annotations",
                        "Book:Reading:PageNumbers", "Book:Reading:PHLs",
                        "Book:Reading:PublicNotes", "StartActions",
                        "EndActions", "AuthorProfiles", "NextInSeries",
                        "LanguageLayer" });
        // Thirty setting names. AirplaneMode is also an actionID, and LanguageLayer is also listed
        // under auxContentType and context. Because they sit under different keys, removing a name
        // from one array leaves the others unchanged. FontSize and FontSizePoints are two distinct
        // entries.
        map.put("settingID", new String[] { "ViewMode", "ItemSort",
                "ItemFilter", "RecommendedContent", "AirplaneMode",
                "WirelessState", "DeviceKeyboard", "DeviceLocale",
                "ReadingProgress", "StartActionsEnabled", "Orientation",
                "Margins", "FontSizePoints", "FontSize", "LineSpacing",
                "FontFace", "AnnotationsBackup", "SpoilerGuard",
                "LanguageLayer", "Keyboard", "SortOrder", "ToLanguage",
                "FromLanguage", "PageRefresh", "VocabBuilder",
                "PopularHighlights", "PublicNotes",
                "MultipleChoiceEnabled", "LayerVisible", "DifficultyLevel"});
        // Names mostly use leading capitals, but numWords starts lowercase. Strings compare by
        // exact case, so numWords and a NumWords would be different values. The closing brace's
        // unusual indentation has no effect on the array.
        map.put(
                "metadataKey",
                new String[] { "numWords", "MetricsTag","ExcerptId","HasSidecar","Asin","SidecarDownloadTime","ContentType","SidecarDownloadSuccess",
                        "DisplayedReaderSettingsWidget",
                        "DisplayedSendFeedbackWidget",
                        "UserInitiated","SuccessfulLaunch",
                        "LayoutTag","IsGoodreadsUser",
                        "RefTagSuffix","DisplayedBookListWidget",
                        "DisplayedMarkAsReadingWidget",
                        "DisplayedShovelerWidget",
                        "DisplayedRatingWidget","RecommendationCount",
                        "DisplayedAuthorBioWidget",
                        "DisplayedGoodreadsTeaserWidget",
                        "DisplayedPositionInSeriesWidget",
                        "DisplayedTimeToReadWidget",
                        "AllLayoutsRejected",
                        "DisplayedBookDetailWidget","DefaultLayout",
                        "EntityId","DisplayedSimpleTextWidget",
                        "LaunchTime","DisplayedBuyBookWidget",
                        "DisplayedFollowAuthorWidget","HasErl",
                        "Rating","MarkAsReadingDisabled",
                        "TopMentions","HasExcerpts","Images",
                        "FoundEntity","Index","AuthorAsin",
                        "DisplayedDefaultImage",
                        "TeaserWithNoLaunch",
                        "AffinityInitialStatusIsSubscribed",
                        "AuthorCount","AllMentions","OdotSuccess",
                        "PriceShown","RatingSourcePublicSharedRating",
                        "RatingSourceStored","DescriptionSourceTextLength",
                        "DescriptionSourceLabel","RatingSourcePersonalizationRating"
         });
        // Close variants are separate values: Goto, GotoLocation, GotoPosition, GotoPage and
        // GoToBookLocation differ in spelling or letter case. Back and BackAction are also both
        // listed. Names with a colon, such as LangDict:Keyboard or ODAC:Register, are single
        // literals. The lowercase action entry is one more plain value. Several entries at the end
        // sit on lines with extra indentation, which changes nothing about the array.
        map.put(
                "actionID",
                new String[] { "AirplaneMode", "InitialSelection",
                        "SyncAndCheckForItems", "FoundLookup",
                        "GotoLocation", "Goto", "DeRegister", "Register",
                        "CycleReadingProgressSetting", "HeaderClose",
                        "DeviceInfo", "PageRight", "AddHighlight",
                        "PageLeft", "Translate", "SaveNote",
                        "MissedLookup", "EntityLookup", "AddBookmark",
                        "GotoMostRecent", "TeaserButton", "BuyFromStore",
                        "GotoPosition", "Share", "AdjustedSelection",
                        "Scroll", "SectionRight", "Scrolled",
                        "ToggleLanguageLayer", "GotoPage",
                        "DeleteHighlight", "SwipeRight",
                        "SelectEntity", "SwipeLeft", "Back",
                        "DeleteNote", "SectionLeft", "DeleteBookmark",
                        "SelectType", "GoToBookLocation",
                        "ShowFullDefinition", "TogglePageRefresh",
                        "SeeInStore", "LangDict:Keyboard", "ODAC:Register",
                        "DictionaryChanged", "PressedTimeline",
                        "GotoBookmark", "SubmitRating",
                        "ToggleVocabBuilder", "CancelFeedback",
                        "SendFeedback", "SelectRelatedEntity",
                        "EnlargeImage", "TogglePHL", "NextDefinition",
                        "GotoFurthest", "ToggleAnnotationsBackup",
                        "ViewedAuthorBio", "UpdateKindle",
                        "MarkAsReading", "Legal",
                        "LangDict:SelectDictionary", "ConfigurationBack",
                        "ClearRating", "TogglePublicNotes", "Overflow",
                        "Highlight", "LangDict:Language", "Submit",
                        "RestartKindle", "ClickedReaderSettings",
                        "SeeDescriptionSource", "GoToEntry",
                        "AffinitySubscribe", "PreviousDefinition","ResetDevice", "SleepWakeButton","action","EnableFromFtux","GlossLookup",
                            "MoreAction","BackAction",
                            "OverrideGloss","GlossHelpful",
                            "ViewOtherMeanings","SuppressAlreadyKnown",
                            "SuppressHardWords","SuppressWrongMeaning",
                            "HideHints","ShowHints",
                            "UnglossedDictionaryLookup","GlossedDictionaryLookup"
                       });
        // Twelve values. The dotted names, such as ReadingExperience.EndActions.Rating, are single
        // strings, so no part of them is read separately here.
        map.put(
                "metadataValue",
                new String[] {
                        "EBOK",
                        "EBSP",
                        "KindleEndActions.ratingSubmission",
                        "ReadingExperience.EndActions.Rating",
                        "NWPR", "Wikipedia", "PDOC",
                        "Goodreads.StartActions.MarkAsReading", "FEED",
                        "PSNL", "Shelfari", "MAGZ" });
        // None and none are both present as separate entries. Font names appear in lowercase here
        // (baskerville, palatino, caecilia regular), unlike the capitalized forms in
        // DisplaySettingsSchema, so the two schemas do not share these exact strings. Locale
        // values use hyphenated tags such as en-US and pt-BR, while NotificationMetricsSchema
        // mostly uses underscores, as in en_us.
        map
                .put(
                        "settingValue",
                        new String[] { "mostrecent", "My Items",
                                "LIST_VIEW_MODE", "COVER_VIEW_MODE",
                                "en-US", "wifi", "LARGE", "Portrait",
                                "Landscape", "LocationInBook", "MEDIUM",
                                "caecilia regular", "title", "en-GB",
                                "SMALL", "none", "zh-CN", "de-DE",
                                "wan", "es-ES", "nl-NL", "en",
                                "collection", "ja-JP", "TimeLeftInGoal",
                                "pt-BR", "ru-RU", "fr-CA", "fr-FR",
                                "RELEVANCE", "TimeLeftInBook", "it-IT",
                                "TimeLeftInChapter", "PageInBook",
                                "UNKNOWN", "es-MX", "baskerville",
                                "bookerly", "None", "futura",
                                "condensed", "palatino", "es",
                                "NAME", "es-AR", "helvetica neue lt",
                                "embedded_font" });
        // The longest array mixes dotted package-style names with colon-separated paths. Each
        // level of a path is its own entry: Book:Reading:MainContent,
        // Book:Reading:MainContent:Selection and Book:Reading:MainContent:Selection:SmartLookup
        // are all listed, and nothing here derives a shorter path from a longer one. So a new
        // nested path needs its own element. COLLECTION, Home:COLLECTION and Library:COLLECTION
        // are likewise three values, and XrayTab_AllOfType and XrayTab_AllOfType0 through
        // XrayTab_AllOfType2 are four. Unidentified source scope is one string, spaces included.
        // The tab-indented lines near the end are normal elements.
        map.put(
                "context",
                new String[] { "com.lab126.booklet.home",
                        "com.lab126.booklet.reader",
                        "com.lab126.booklet.settings",
                        "com.lab126.store",
                        "com.lab126.booklet.periodicals",
                        "com.lab126.booklet.discovery",
                        "com.lab126.browser", "com.lab126.booklet.badges",
                        "com.lab126.adviewer",
                        "com.lab126.booklet.searchreference",
                        "com.lab126.booklet.vocabbuilder",
                        "com.lab126.kft", "com.lab126.booklet.oobe",
                        "com.lab126.booklet.oobe.tutorial",
                        "com.amazon.kindle.booklet.ad",
                        "com.lab126.ku", "com.lab126.booklet.test",
                        "com.lab126.odac",
                        "com.lab126.booklet.imageviewer",
                        "com.lab126.prime", "com.lab126.mfa","com.lab126.booklet.testbooklet",
                        "Global",
                        "Book:Reading:MainContent", "Global:ScreenSaver",
                        "Home", "Home:BROWSE", "Home:ARCHIVE",
                        "Home:OnDevice", "Book:Chrome", "Settings",
                        "Book:Reading:MainContent:Selection",
                        "Book:Reading:MainContent:Selection:SmartLookup",
                        "Book:Goto:ContentsCard", "Book:Goto",
                        "Settings:SETTINGS", "StartActions",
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
                        "Book:Reading:MainContent:Highlight", "BROWSE",
                        "ARCHIVE", "Book:Reading:MainContent:Chapter:End",
                        "Book:Reading:MainContent:Note",
                        "Book:Reading:MainContent:PHL",
                        "Book:Reading:MainContent:PublicHighlight",
                        "Book:Reading:MainContent:Bookmark",
                        "Library:COLLECTION", "Library", "COLLECTION",
                        "OnDevice",
                        "powerButtonDebounce", "LanguageLayer", "LL:DifficultyControl",
					"LL:FtuxDialog", "LL:Glosses",
					"LL:GlossDialog", "LL:GlossDialog:FullInfoCard",
					"LL:GlossDialog:OtherMeaningsCard", "LL:GlossDialog:SimpleInfoCard",
					"LL:GlossDialog:FeedbackTypeCard",
					"LL:GlossDialog:OverrideCard","LL:GlossDialog:LowConfidenceFtuxCard",
					"LL:GlossDialog:LowConfidenceCard"
 });
        // The integer 5 is passed although the map holds nine keys, and the other schemas pass 6,
        // 7 and 8, so the value is not taken from this map's size.
        schema = new StringLists(5, map);
    }
}
