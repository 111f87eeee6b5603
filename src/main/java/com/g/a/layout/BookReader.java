package com.g.a.layout;

/**
 * What the reader that shows a book hands to the layout: the limits it lays tables out within,
 * the count of tables it tracks, and the navigator that shows a found text.
 */
public class BookReader {

    /** Story positions a location is made of, in hundredths of a location. */
    private static final int POSITIONS_PER_LOCATION = 150;

    /**
     * A limit on a span of story positions, such as the length of a table that is still laid out
     * as a table.
     */
    public static class ThresholdCheck {
        private final int limit;

        public ThresholdCheck(int limit) {
            this.limit = limit;
        }

        public boolean exceeds(int size) {
            // A size equal to the limit still fits.
            return size > limit;
        }
    }

    /** The count of tables in the book, which bounds how often the layout steps back over one. */
    public static class TableTracker {
        private final int count;

        public TableTracker(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    /** Shows the text between two positions, the display's part. */
    public interface Navigator {
        void navigate(int start, int end, int offset, boolean select, boolean redraw);
    }

    final Navigator searcher;

    public BookReader(Navigator searcher) {
        this.searcher = searcher;
    }

    /** The location of a story position, in hundredths of a location. */
    public static int toUserLocation(int position) {
        // Widened to long so that position * 100 cannot overflow int; e.g. position 300 gives 200,
        // which is 2.00 locations.
        return (int) ((long) position * 100 / POSITIONS_PER_LOCATION);
    }
}
