/*
 * Holds a fixed table of accepted string values for each metrics field, keyed by field name such
 * as "actionID" or "settingValue". The whole table is built once, when the class initializes, and
 * is exposed through the single public static field. Nothing in this class changes the table
 * afterwards. What counts as valid for a field is exactly the list of strings under its key,
 * however StringLists chooses to look them up.
 */
package com.amazon.R.analytics.config;

import java.util.HashMap;

/**
 * Valid metrics across all fields
 */
public class MetricsSchema {
    /**
     * The map is filled by double-brace initialization: an anonymous HashMap subclass whose
     * instance initializer runs the put calls below before the map reaches the StringLists
     * constructor. Nine keys are put below, one per field. HashMap.put replaces an existing entry,
     * so repeating a key below would silently drop the earlier array rather than merge the two.
     */
    public static final StringLists schema = new StringLists(9,
        new HashMap<String, String[]>() {{
            // Entries inside each array are not sorted, so a new value can go anywhere in its
            // list, but it must be spelled and cased exactly as it will be reported.
            put("actionID", new String[]{"HeaderClose",
                    "Scroll",
                    "ClickedRecommendation",
                    "OpenReview",
                    "SubmitRating",
                    "Share",
                    "TriedAddToWishlist",
                    "ClosedRecommendation",
                    "DownloadSample",
                    "AddToWishlist",
                    "ClearRating",
                    "EditReviewTitle",
                    "EditReviewText",
                    "SubmitReview"});

            put("auxContentType", new String[]{"EndActions"});

            // "EndActions" also appears under auxContentType. Each key's list stands alone, so a
            // value allowed for one field is allowed for another only if it is listed there too.
            put("context", new String[]{"Book",
                    "Reading",
                    "Background",
                    "Chrome",
                    "ViewOptions",
                    "BrightnessSetting",
                    "EndActions",
                    "AnyActionsRateAndShareWidget",
                    "AnyActionsAvailableWidgets",
                    "AnyActionsBookGridWidget",
                    "AnyActionsVerticalListLayout",
                    "AnyActionsSingleRecWidget",
                    "ReviewBook",
                    "AnyActionsAlertView",
                    "AnyActionsToast",
                    "Keyboard",
                    "AnyActionsShovelerWidget"});

            // Only the key names are listed here. The only metadata values listed anywhere in the
            // table are the two strings under metadataValue.
            put("metadataKey", new String[]{"HasSidecar",
                    "AllLayoutsRejected",
                    "RatingSourceNoneFound",
                    "ReviewSourceNoneFound",
                    "MetricsTag",
                    "DefaultLayout",
                    "IsGoodreadsUser",
                    "LayoutTag",
                    "RefTagSuffix",
                    "WidgetPlacement",
                    "HasErl",
                    "LaunchTime",
                    "ShowingShare",
                    "Rating",
                    "DisplayedRateAndShareWidget",
                    "DisplayedBookGridWidget",
                    "DisplayedDefaultImage",
                    "Index",
                    "RecommendationCount",
                    "DisplayedSingleRecWidget",
                    "DisplayedShovelerWidget",
                    "ShowingAddToWishlist",
                    "ShowingDownloadSample",
                    "ShowingBookCover",
                    "RatingSourceStored",
                    "IsCurrentBook",
                    "ShowingPenName",
                    "Error",
                    "RatingSourcePublicSharedRating",
                    "ReviewSourceStored",
                    "OdotSuccess",
                    "GetWishlistsSuccess",
                    "WishlistCount",
                    "ShareCancel",
                    "AddToWishlistSuccess",
                    "ShareSuccess",
                    "AuthorizationFailed",
                    "RatingSourceGoodreadsRating",
                    "ReviewSourceCommunityReview",
                    "ReviewLength",
                    "ImageError",
                    "ReviewSourceGoodreadsReview"});

            put("metadataValue", new String[]{"KindleEndActions.ratingSubmission",
                    "CommunityReviews.submissions"});

            // pointType and spanType each allow a single value, "Text".
            put("pointType", new String[]{"Text"});

            put("settingID", new String[]{"FontSize",
                    "LineSpacing",
                    "ColorMode",
                    "Brightness",
                    "ColumnCount",
                    "MarginSize",
                    "FontFace"});

            // Numeric settings are stored as text with exactly two decimals, for example "16.75"
            // and "16.00", so a match by string equality needs that same formatting: "16" or
            // "16.0" would not equal "16.00". Font names share this list, and bold variants are
            // separate entries with a "-Bold" suffix.
            put("settingValue", new String[]{"White",
                    "Georgia",
                    "Black",
                    "19.00",
                    "16.00",
                    "Sepia",
                    "16.75",
                    "24.00",
                    "20.00",
                    "22.00",
                    "15.00",
                    "26.00",
                    "18.00",
                    "17.00",
                    "25.00",
                    "21.00",
                    "14.00",
                    "12.00",
                    "28.00",
                    "13.00",
                    "30.00",
                    "Helvetica",
                    "PMN Caecilia LT",
                    "34.00",
                    "35.00",
                    "38.00",
                    "Palatino",
                    "10.00",
                    "Baskerville",
                    "42.00",
                    "46.00",
                    "50.00",
                    "11.00",
                    "45.00",
                    "65.00",
                    "Heiti SC",
                    "85.00",
                    "HiraMinProN-W3",
                    "HiraKakuProN-W3",
                    "Bookerly",
                    "Songti SC",
                    "Songti TC",
                    "Heiti TC",
                    "Baskerville-Bold",
                    "PMN Caecilia LT-Bold",
                    "Georgia-Bold",
                    "Helvetica-Bold",
                    "Palatino-Bold",
                    "HiraKakuProN-W6",
                    "HiraMinProN-W6"});

            put("spanType", new String[]{"Text"});
        }});
}
