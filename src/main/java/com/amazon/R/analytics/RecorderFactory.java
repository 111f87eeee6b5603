package com.amazon.R.analytics;

import com.amazon.R.analytics.config.DisplaySettingsSchema;
import com.amazon.R.analytics.config.NotificationMetricsSchema;
import com.amazon.R.analytics.config.ReaderMetricsSchema;
import com.amazon.R.analytics.config.StringLists;
import com.amazon.R.analytics.config.StringListsFactory;

/**
 * Calls without an uploader return BinaryEventWriter; only the uploader variants build an
 * AnalyticsRecorder.
 */
public final class RecorderFactory {

    /** Default window is 24 hours. */
    private static final long DEFAULT_WINDOW_MS = 86400000L;
    
    /**
     * Creates a new analytics recorder with the default table settings.
     */
    public static BinaryWriter newDefaultRecorder() {
        return new BinaryEventWriter(new ThrottleTracker(DEFAULT_WINDOW_MS), DisplaySettingsSchema.schema);
    }
    
    /**
     * Creates a new analytics recorder with the default table settings.
     */
    public static BinaryWriter newDefaultRecorder(BytesHandler uploader) {
        return new AnalyticsRecorder(uploader, new ThrottleTracker(DEFAULT_WINDOW_MS), DisplaySettingsSchema.schema);
    }
    
    /** Creates a recorder with the notification metrics tables. */
    public static BinaryWriter newCompactRecorder() {
        return new BinaryEventWriter(new ThrottleTracker(DEFAULT_WINDOW_MS), NotificationMetricsSchema.schema);
    }

    /** Creates a recorder with the notification metrics tables. */
    public static BinaryWriter newCompactRecorder(BytesHandler uploader) {
        return new AnalyticsRecorder(uploader, new ThrottleTracker(DEFAULT_WINDOW_MS), NotificationMetricsSchema.schema);
    }

    /** Creates a recorder with the reader metrics tables. */
    public static BinaryWriter newLegacyRecorder() {
        return new BinaryEventWriter(new ThrottleTracker(DEFAULT_WINDOW_MS), ReaderMetricsSchema.schema);
    }
    
    /** Returns a basic writer without a throttle. */
    public static BinaryRecordWriter newContentRecorder() {
        return newRecorder(StringListsFactory.EMPTY);
    }

    /** Returns a basic writer with the given tables and no throttle. */
    public static BinaryRecordWriter newRecorder(StringLists stringLists) {
        // A null throttle makes every setting record be written, with no window check.
        return new BinaryEventWriter(null, stringLists);
    }
    
    private RecorderFactory() {
    }
    
}
