/*
 * Mutable record of a note link: its container type, its text, a length and the note container it
 * resolves to, which starts null. The no-argument form gives an empty link of type NONE with empty
 * text and zero length.
 */
package com.amazon.yj.o.notes;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.yj.footnote.constants.FootnoteConstants.ContainerType;

public class NoteLink
{
    private ContainerType type;
    private String text;
    private int length;
    private Container2 note;

    public NoteLink(ContainerType type, String text, int length)
    {
        this.type  = type;
        this.text = text;
        this.length = length;
        // The target note is attached later through setNote.
        this.note = null;
    }
    public NoteLink()
    {
        this.type = ContainerType.NONE;
        this.text = "";
        this.length = 0;
        this.note = null;
    }
    
    public ContainerType getType()
    {
        return type;
    }
    public void setType(ContainerType type)
    {
        this.type = type;
    }
    public String getText()
    {
        return text;
    }
    public void setText(String text)
    {
        this.text = text;
    }
    public int getLength()
    {
        return length;
    }
    public void setLength(int length)
    {
        this.length = length;
    }
    public Container2 getNote()
    {
        return note;
    }
    public void setNote(Container2 note)
    {
        this.note = note;
    }
}
