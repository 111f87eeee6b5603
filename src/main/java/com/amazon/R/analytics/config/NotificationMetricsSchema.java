/*
 * Builds a map from eight keys to literal string arrays once, when the class is first initialized,
 * and wraps it with the integer 8 in a StringLists held by the public static field schema. Every
 * key is put exactly once, so no put replaces an earlier array. Many values repeat names found in
 * the other schema classes, but each class builds its own arrays, so editing one never changes
 * another.
 */
package com.amazon.R.analytics.config;

import java.util.HashMap;
import java.util.Map;

public class NotificationMetricsSchema {
    /**
     * Being static final, this field can be assigned only once, and only in the static block
     * below; a second assignment elsewhere would not compile.
     */
    public static final StringLists schema;

    static {
        Map<String, String[]> map = new HashMap<String, String[]>();
        // Entries are plain case-sensitive strings, so two entries that differ only in letter case
        // or in separator style are stored as two separate values.
        map.put("actionID",new String[]{"tapAction","Back","GoToLocation","doNotSignupForKindleDeals","signupForKindleDeals","LookUpDefinition","SyncMostRecentPage","ManualSync","Search","firstButton","ShareProgress","doNotSignupForkindle_deals","SizeChange","SignUp","AddHighlight","DownloadDictionary","AddBookmark","RemoveBookmark","ViewBookmark","signupForkindle_deals","CreateCollection","RenameDevice","secondButton","CopyToClipBoard","RenameCollection","ChangeHighlightColor","SearchWeb","SyncFurthestPageRead","Enable"});
        // The list holds case variants such as StandaloneStoreActivity and
        // StandaloneStoreActIvity, or LibraryFragmentActivity and LibraryFragmentActivitY. It also
        // holds a dotted, fully qualified form next to the short class-style name. Each of these
        // is a separate element, because nothing here normalizes case or strips package prefixes.
        map.put("context", new String[] {"Book","LibraryFragmentActivity","ReaderNotifications","StandaloneStoreActivity","EndActionsActivity","SearchActivity","TransientActivity","AlertActivity","FTUELoadingActivity","ImageZoomActivity","PdfBookOpenHelperActivity","AuthPortalUIActivity","NotesActivity","XrayActivityThirdParty","EditNoteActivity","AccountConfirmationActivity","BookReaderSearchActivity","PeriodicalContentListActivity","MatchMakerActivity","EditDeviceNameActivity","AddToCollectionActivity","SendToKindleActivity","SendToKindleDetailsActivity","WebViewActivity","Global","SamsungClubLearnMoreActivity","NotificationsActivity","AboutActivity","DownloadErrorActivity","UpgraderActivity","EditCollectionActivity","CoverActivity","FlashcardsActivity","NotebookActivity","WelcomeActivity","KindleLearningObjectActivity","PeriodicalReaderSearchActivity","Chrome","EditFlashcardActivity","KindleLearningObjectDetailActivity","KindleDealsDialog","HOME","DeckListActivity","ReadMoreDialog","FlashcardsDeckMenuActivity","DeckOverviewActivity","SETTINGS","MultiWindow","DictionaryCard","Selection","BOOKS","EditCardActivity","ALL_ITEMS","MrprSync","DOWNLOADED_ITEMS","GRID","ChannelSignupDialog","INFO","QuizModeActivity","com.amazon.kcp.library.LibraryFragmentActivity","DOCS","COLLECTIONS","FEEDBACK","COLLECTION_ITEMS","LIST","NotebookExportSelectionActivity","NEWSSTAND","NotebookExportActivity","SamsungBookDeals","StandaloneStoreActIvity","GoTo","NotePopupDialog","Collections","FprSync","ZoomedImageDialog","LibraryFragmentActivitY","com.amazon.kcp.library.EditDeviceNameActivity","SamsungEdge","Reading"});
        map.put("metadataKey", new String[] {"campaignName","messageId","NotificationStatus"});
        map.put("metadataValue", new String[] {"general","displayed","kindle_deals","validityFailed","kindle_first"});
        // This key uses BookmarkPosition where ReaderMetricsSchema uses Bookmark, so the two
        // schemas do not share a bookmark point value.
        map.put("pointType",new String[]{"ChapterStart","ChapterEnd","BookmarkPosition"});
        map.put("settingID",new String[]{"SCREEN_BRIGHTNESS","FONT_SIZE","NOTIFICATIONS","KINDLE_DEALS","BRIGHTNESS_MODE","COLOR_MODE","LINE_SPACING","LINE_LENGTH","COLUMN_COUNT","FONT_FACE","FONT_FACE_LATIN","DownloadChannel","FONT_FACE_CN","FONT_FACE_JA","FONT_FACE_ALL","DeviceConnectivityState","AirplaneMode","DeviceLocale","IsMultiWindow","KeyboardLanguage","ReadingProgress","ViewType","Sort","VOLUME_KEYS_PAGE_CONTROLS","channel.kindle_deals","PUSH_NOTIFICATIONS","DictionaryDownloaded","DictionaryLanguage","kindle_deals"});
        // None and NONE, and mobile and MOBILE, appear as separate entries. Locale-like values
        // come in several formats (en, en_us, en-en-US, zh_cn, zh-zh-CN), and each is stored
        // exactly as written.
        map.put("settingValue",new String[]{"NARROW","Georgia","WHITE","NONE","BLACK","SEPIA","NORMAL","Droid Serif","Lucida Sans","WIDE","Palatino","Helvetica Neue WGL","GREEN","STBShusong", "TBMincho", "Baskerville", "PMN Caecilia LT", "MYing Hei S", "TBGothic","CN_AMZN_SITE","CN_WANDOUJIA","publisherfont","CN_XIAOMI","CN_360","CN_BAIDU","WIFI","PURPLE_AND_GOLD","mobile","CN_ANZHI","CN_APPCHINA","CN_QQMYAPP","CN_HUAWEI", "None","TERMINAL","en","USA","en_us","CHRISTMAS","TIME_TO_READ_CHAPTER","VALENTINES","GRID","STKaiti","CN_DUMMY","SORT_TYPE_RECENT","DEFAULT","zh","CN_3G","CN_GFAN","MOBILE","CN_EOEMARKET","ILLINOIS","CN_MUMAYI","zh_cn","Caecilia Regular","BLANK","NEBRASKA","LIST","NIGHT","LOCATION","en-en-US","UMD","CN_ONDA_PRELOAD", "Helvetica Neue Regular", "en_gb","zh-zh-CN", "Helvetica Neue Light", "TIME_TO_READ_BOOK","en-en-UK","de","ko","SORT_TYPE_AUTHOR","it","HALLOWEEN","SORT_TYPE_CUSTOM","SORT_TYPE_TITLE"});
        // These are the same three names as the first three in ReaderMetricsSchema, in a different
        // order; the array keeps the order written here.
        map.put("spanType",new String[]{"Highlight","Note","Text"});
        // The integer 8 matches this map's eight keys, but that does not hold in the other schemas
        // (for example 5 with nine keys in ReaderMetricsSchema), so it is not derived from the
        // map.
        schema = new StringLists(8, map);
    }
}
