/*
 * Builds a SerializerContext for a range of page objects. The flag bits come from the requested
 * kind and the current bordered and highlighted switches. Colors are read from the BookSettings
 * each time a decoration is created, and the small subtitle text run made at construction is
 * shared by every context.
 */
package com.g.a.layout;

import com.amazon.image.decode.TextLayout;
import com.amazon.image.decode.TextRun;

import java.util.Vector;

public class DecorationFactory {
    public static final int KIND_NOTE = 1;
    public static final int KIND_BOX = 2;
    public static final int KIND_FULL = 3;

    private BookSettings bookSettings = null;

    private boolean bordered = false;
    private boolean highlighted = false;
    private TextRun font = null;

    public DecorationFactory(BookSettings book, boolean bordered, boolean highlighted, TextLayout layout) {
        this.bookSettings = book;
        this.bordered = bordered;
        this.highlighted = highlighted;
        // Without a layout the run stays null, so every context built here logs and skips its note
        // icon in draw.
        if (layout != null)
            this.font = layout.createRun( layout.getSubtitle(), 10, false, false, false );
    }

    public SerializerContext createDecoration( int first, int last, Vector pageObjects, int type ) {
        int flags = computeFlags( type );
        // This value fills the frame-color parameter of SerializerContext, so it becomes the
        // outline color of the block rectangles.
        int borderSize = sizeFor( type );
        return new SerializerContext( first, last, pageObjects, flags, borderSize, bookSettings.getBubbleColor(),
                bookSettings.getAccentColor(), font );
    }

    public void setBordered( boolean value ) {
        this.bordered = value;
    }

    public void setHighlighted( boolean value ) {
        this.highlighted = value;
    }

    /**
     * KIND_NOTE reads the note color and KIND_FULL the dim color; KIND_BOX and any unknown kind
     * fall back to the highlight color.
     */
    private int sizeFor( int type ) {
        int result = 0;
        switch ( type ) {
        case KIND_NOTE:
            result = bookSettings.getNoteColor();
            break;
        case KIND_FULL:
            result = bookSettings.getDimColor();
            break;
        default:
            result = bookSettings.getHighlightColor();
        }
        return (result);
    }

    /**
     * For KIND_NOTE with both switches on, the result is SHOW_RECTS|SHOW_NOTE = 0x03; with neither
     * it is 0, and nothing is drawn. Every other kind yields SHOW_RECTS alone. The switches are
     * read at call time, so the setters only affect later decorations.
     */
    public int computeFlags( int type ) {
        int result = 0;

        switch (type) {
        case KIND_NOTE:
            if (bordered)
                result = SerializerContext.SHOW_RECTS;
            if (highlighted)
                result |= SerializerContext.SHOW_NOTE;
            break;
        default:
            result = SerializerContext.SHOW_RECTS;
        }

        return (result);
    }
}
