/*
 * Holds one reader's display settings (font title, a position value, italic flag, spacing, colors
 * and image and link switches) and turns them into a length-prefixed binary record and back.
 * readFrom and writeTo must stay mirror images, with the same fields in the same order and the
 * first int counting every byte that follows it. Only part of the fields travel through that
 * record; the others keep their defaults.
 */
package com.g.a.layout;

import com.calladex.mobi.ByteReader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class BookSettings {
    /**
     * Null until set; when the searcher opens a book it fills a null title from the font layout's
     * subtitle.
     */
    private String title = null;
    /**
     * -1 means unset; the searcher replaces any value of zero or below with the font layout's
     * selection before it builds a text run.
     */
    private int position = -1;
    /**
     * Italic is a style like bold ...
     */
    private boolean italic = false;

    //Default values for the bookSettings
    private int margin = 8;
    private int padding = 4;
    private int borderWidth = 1;
    /**
     * Colors are packed 0xRRGGBB ints, so 0x0000ff is pure blue and 0xffffff is white.
     */
    private int foregroundColor = 0x000000;
    private int linkColor = 0x0000ff;
    private int backColor = 0xffffff;
    /**
     * highlightColor, dimColor, bubbleColor and accentColor are not written by writeTo, so after a
     * readFrom they still hold these defaults or whatever was set on this instance.
     */
    private int highlightColor = 0xffff00;
    private int dimColor = 0x888888;
    private int bubbleColor = 0x81AFEF;
    private int accentColor = 0x1658AE;
    private boolean showImages = true;
    private boolean showLinks = true;

    public BookSettings() {
        italic = false;
        // noteColor is declared further down without an initializer, so this assignment is the
        // only place it gets its default.
        noteColor = 0xffff00;
    }

    public final String getTitle() {
        return this.title;
    }
    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getPosition() {
        return this.position;
    }
    public final void setPosition(int position) {
        this.position = position;
    }

    public final boolean isItalic() {
        return this.italic;
    }
    public final void setItalic(boolean italic) {
        this.italic = italic;
    }

    public final int getMargin() {
        return this.margin;
    }
    public final void setMargin(int margin) {
        this.margin = margin;
    }

    public final int getPadding() {
        return this.padding;
    }
    public final void setPadding(int padding) {
        this.padding = padding;
    }

    public final int getBorderWidth() {
        return this.borderWidth;
    }
    public final void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public final int getForegroundColor() {
        return this.foregroundColor;
    }
    public final void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public final int getLinkColor() {
        return this.linkColor;
    }
    public final void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public final int getBackColor() {
        return this.backColor;
    }
    public final void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public final int getHighlightColor() {
        return this.highlightColor;
    }
    public final void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public final int getDimColor() {
        return this.dimColor;
    }
    public final void setDimColor(int dimColor) {
        this.dimColor = dimColor;
    }

    public final int getBubbleColor() {
        return this.bubbleColor;
    }
    public final void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
    }

    public final int getAccentColor() {
        return this.accentColor;
    }
    public final void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public final boolean isShowImages() {
        return this.showImages;
    }
    public final void setShowImages(boolean showImages) {
        this.showImages = showImages;
    }

    public final boolean isShowLinks() {
        return this.showLinks;
    }
    public final void setShowLinks(boolean showLinks) {
        this.showLinks = showLinks;
    }

    public final int getNoteColor() {
        return this.noteColor;
    }
    public final void setNoteColor(int noteColor) {
        this.noteColor = noteColor;
    }
    private int noteColor;

    public void readFrom(DataInputStream in) throws EOFException, IOException {
        // The size counts every byte after itself, and the whole block is read before any field is
        // assigned, so a truncated stream or a size mismatch leaves every field untouched.
        int size = in.readInt();

        byte[] raw = new byte[size];

        in.readFully(raw);

        ByteReader r = new ByteReader(raw, true);

        int len = r.readInt();

        // The fixed part is 39 bytes: the length int (4), seven ints from position to backColor
        // (28), three booleans (3) and noteColor (4). The title adds two bytes per char, so a
        // two-char title gives 43.
        if (size != len * 2 + 39) {
            throw new IOException("Wrong settings format");
        }

        // The title length is stored in chars, hence the doubling to get its byte count.
        this.title = r.readString(len * 2);
        this.position = r.readInt();
        this.margin = r.readInt();
        this.padding = r.readInt();
        this.borderWidth = r.readInt();
        this.foregroundColor = r.readInt();
        this.linkColor = r.readInt();
        this.backColor = r.readInt();
        this.showImages = r.readBoolean();
        this.showLinks = r.readBoolean();
        this.italic = r.readBoolean();
        noteColor = r.readInt();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        if (this.title != null) {
            // writeChars emits two bytes per char, which matches the len * 2 that readFrom
            // expects.
            out.writeInt(39 + this.title.length() * 2);
            out.writeInt(this.title.length());
            out.writeChars(this.title);
        } else {
            // A null title is written as a zero-length title, and the size still counts the 39
            // fixed bytes.
            out.writeInt(39);
            out.writeInt(0);
        }

        // The order here must match readFrom exactly: the booleans come after backColor and
        // noteColor comes last.
        out.writeInt(this.position);
        out.writeInt(this.margin);
        out.writeInt(this.padding);
        out.writeInt(this.borderWidth);
        out.writeInt(this.foregroundColor);
        out.writeInt(this.linkColor);
        out.writeInt(this.backColor);
        out.writeBoolean(this.showImages);
        out.writeBoolean(this.showLinks);
        out.writeBoolean(this.italic);
        out.writeInt(noteColor);
    }

	/**
	 * Package-private and not part of the serialized record, so it is 4 in every new instance.
	 */
	int columns = 4;
	final int getColumns() {
		return columns;
	}
	final void setColumns(int columns) {
		this.columns=columns;
	}
}
