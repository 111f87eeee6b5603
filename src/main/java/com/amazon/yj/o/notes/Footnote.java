/*
 * Holds one note: the anchor container and view state it was reached through, the text range of
 * its body, an optional label, its placement and its pattern format. Placement starts as foot note
 * at construction, while label and format stay null until set. Equality combines body equality
 * with string comparisons of anchor and location, and the hash draws on the same three fields.
 */
package com.amazon.yj.o.notes;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.yj.footnote.constants.FootnoteConstants.NoteType;
import com.amazon.yj.footnote.constants.FootnoteConstants.PatternType;

public class Footnote
{
    private Container2 anchor;
    private ViewState location;
    
    private Container2 label;
    private TextRange body;
    private NoteType placement;
    private PatternType format;

    public Footnote(Container2 anchor, ViewState location, TextRange body) {
        this.anchor = anchor;
        this.location = location;
        this.body = body;
        // Every new instance starts as a foot note; callers change this through setPlacement.
        this.placement = NoteType.FOOT_NOTE;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((body == null) ? 0 : body.hashCode());
        result = prime * result + ((anchor == null) ? 0 : anchor.hashCode());
        result = prime * result + ((location == null) ? 0 : location.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Footnote other = (Footnote) obj;
        if (body == null) {
            if (other.body != null) {
                return false;
            }
        } else if (!body.equals(other.body)) {
            return false;
        }
        // Anchor and location are compared by their string forms, so a null anchor or location on
        // either side makes these calls throw NullPointerException.
        if (!anchor.toString().equals(other.anchor.toString())) {
            return false;
        }
        if (!location.toString().equals(other.location.toString())) {
            return false;
        }
        return true;
    }

    public Container2 getAnchor() {
        return anchor;
    }

    public ViewState getLocation() {
        return location;
    }

    public void setLocation(ViewState location) {
        this.location = location;
    }

    public Container2 getLabel() {
        return label;
    }

    public TextRange getBody() {
        return body;
    }
    
    public void setBody(TextRange body) {
        this.body = body;
    }

    public PatternType getFormat() {
        return format;
    }

    public void setFormat(PatternType format) {
        this.format = format;
    }

    public void setLabel(Container2 label) {
        this.label = label;
    }

    public void setPlacement(NoteType placement) {
        this.placement = placement;
    }

    public NoteType getPlacement() {
        return placement;
    }

    public void setAnchor(Container2 anchor) {
        this.anchor = anchor;
    }

    /**
     * True only when a format has been set and it is the EPUB3 semantics pattern; a null format
     * gives false.
     */
    public boolean isEpub3Semantics() {
        return ((format != null) && (format.equals(PatternType.EPUB3_SEMANTICS)));
    }
}
