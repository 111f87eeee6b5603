/*
 * Shared dump formatting values: separators, the fixed number of entries written per audio
 * resource list, and the labels of the audio play and pause lists.
 */
package com.amazon.yj.dump.page;

public final class FormatConstants {
    public static final String NEWLINE = "\n";
    public static final String COLON = ":";
    public static final String SPACE = " ";
    public static final String DASH = "-";
    public static final int MAX_LIST_ITEMS = 11;

    public static final String AUDIO_PLAY_RES = "AUDIO_PLAY_RES";
    public static final String AUDIO_PAUSE_RES = "AUDIO_PAUSE_RES";
}
