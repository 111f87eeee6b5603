package com.amazon.B.d.e.elements;

import com.amazon.reflow.layout.exception.DocumentRuntimeException;
import com.amazon.document.model.style.StyleEvent;
import com.amazon.document.model.enums.InlineType;
import com.amazon.content.node.AbstractNode;
import com.amazon.content.node.InlineContainerNode;
import com.amazon.content.node.MutableTextNode;
import com.amazon.content.node.Node2;
import com.amazon.content.node.TextNode2;
import com.amazon.content.node.TextRange;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyMapImpl;
import com.ibm.icu.text.UTF16;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * This class represents text content, and a list of Inline Elements that also define the style events that span this
 * content.
 */
class TextContent
{
    /**
     * Chunks are kept in ascending position order; each chunk's position is its offset in code
     * points from the start of the content.
     */
    private final List<Node2> chunks;
    /**
     * Style events are kept sorted by start, and for equal starts the longer one comes first, as
     * addStyleEvent arranges.
     */
    private final List<ViewState> styleEvents;
    /**
     * Index from an exact interval to its style event; it must be updated whenever an event moves
     * or resizes.
     */
    private final Map<TextRange, ViewState> styleEventsByInterval;
    /**
     * Total length in code points, with each inline container counted by its node size.
     */
    private int length;

    /**
     * Initialise the various arrays of document fields.
     */
    public TextContent()
    {
        chunks = new ArrayList<Node2>();
        styleEvents = new ArrayList<ViewState>();
        styleEventsByInterval = new HashMap<TextRange, ViewState>();
        length = 0;
    }

    public List<Node2> getChunks()
    {
        return chunks;
    }

    public List<ViewState> getStyleEvents()
    {
        return styleEvents;
    }

    public int getLength()
    {
        return length;
    }

    /**
     * Append text to this text container by first trying to find the most recent text chunk in the text container, and
     * adding to that, else adding a new text chunk.
     *
     * @param aText the text to be appended.
     */
    public void appendText(@NonNull final String aText)
    {
        // Text joins the last chunk when it is a text chunk; otherwise a new text chunk starts at
        // the current length, so adjacent text never splits into two chunks.
        if (chunks.size() == 0)
        {
            final MutableTextNode newText = new MutableTextNode(length);
            newText.append(aText);
            chunks.add(newText);
        }
        else
        {
            final Node2 mostRecentChunk = chunks.get(chunks.size() - 1);
            if (mostRecentChunk.getType() == InlineType.TEXT)
            {
                ((MutableTextNode) mostRecentChunk).append(aText);
            }
            else
            {
                final MutableTextNode newText = new MutableTextNode(length);
                newText.append(aText);
                chunks.add(newText);
            }
        }

        // Length grows by code points, not UTF-16 units, so a surrogate pair adds 1.
        length += aText.codePointCount(0, aText.length());
    }

    /**
     * Append a document element to this text container. This will create a new inline text chunk and add this.
     *
     * @param aContainer the document element to be appended.
     */
    public void appendContainer(@NonNull final Container2 aContainer)
    {
        // The node starts at the current end, so position order is kept.
        final InlineContainerNode inlineElement = new InlineContainerNode(length, aContainer);
        chunks.add(inlineElement);
        length += inlineElement.getSize();
    }

    /**
     * Removes an aContainer to this text container.
     *
     * @param aContainer
     *            the document element to be removed.
     */
    public void removeContainer(@NonNull final Container2 aContainer)
    {
        boolean deleteInlineContainer = false;
        AbstractNode containerNodeToBeDeleted = null;
        // The search compares by identity and keeps scanning; if the same container appears twice,
        // the last match is the one removed.
        for (Node2 node : chunks)
        {
            if (node.getType() == InlineType.INLINE_CONTAINER)
            {
                final InlineContainerNode inlineContainerNode = (InlineContainerNode) node;
                if (inlineContainerNode.getInlineContainer() == aContainer)
                {
                    deleteInlineContainer = true;
                    containerNodeToBeDeleted = (AbstractNode) node;
                }
            }
        }
        if (!deleteInlineContainer)
        {
            throw new DocumentRuntimeException("Inline Container to be removed is not present");
        }

        final int delOffset = containerNodeToBeDeleted.getPosition();
        // An inline container occupies exactly one position here.
        final int delLength = 1;
        // Removal is refused while any style event overlaps that position, because shifting would
        // otherwise distort it.
        List<Integer> styleIndexes = findStyleIndexes(delOffset, delLength);
        if (styleIndexes.size() > 0)
        {
            throw new DocumentRuntimeException("This Inline Container cannot be removed since it has style Event .");
        }
        else
        {
            chunks.remove(containerNodeToBeDeleted);
            // Everything after the removed position moves back by one.
            shiftStyleEvents(delOffset + 1, -1);
            shiftChunks(delOffset + 1, -1);
            length--;
        }

    }

    /**
     * Find the index of the text chunk at a given offset. This is the chunk that contains this offset, not the chunk that
     * starts at this point.
     *
     * @param anOffset The offset to find the chunk for.
     * @return The index of the requested chunk, or -1 if not found. Otherwise index of chunk found.
     */
    private int findChunkIndex(final int anOffset)
    {
        int index = 0;

        for (Node2 chunk : chunks)
        {
            final AbstractNode node = (AbstractNode) chunk;
            // A chunk covers the half-open range from its position up to position plus size.
            if (anOffset >= node.getPosition() && anOffset < node.getPosition() + chunk.getSize())
            {
                return index;
            }

            // Chunks are sorted, so once one starts past the offset no later chunk can contain it.
            if (node.getPosition() > anOffset)
            {
                break;
            }

            ++index;
        }

        return -1;
    }

    /**
     * Strict overlap: events that only touch the interval do not count.
     */
    private List<Integer> findStyleIndexes(final int anOffset, final int aLength)
    {
        boolean endInclusive = false;
        boolean startInclusive = false;
        return findMatchingStyles(anOffset, aLength, startInclusive, endInclusive);
    }

    /**
     * Find the list of indexes of the style events spanning across the passed interval.
     *
     * @param anOffset The start of the interval.
     * @param aLength The length of the interval.
     * @param startInclusive whether touching the start of the interval counts as overlapping
     * @param endInclusive whether touching the end of the interval counts as overlapping
     * @return List of indexes of matching style events. An empty array is returned when there are no matches.
     */
    private List<Integer> findMatchingStyles(final int anOffset, final int aLength, final boolean startInclusive,
            final boolean endInclusive)
    {
        final TextRange range = new TextRange(anOffset, aLength);
        final List<Integer> matches = new ArrayList<Integer>();

        // Find the style that has a style event that starts at least at the
        // given interval or completely encapsulates the given interval
        int matchOffset = 0;
        for (ViewState styleEvent : styleEvents)
        {
            final int start = styleEvent.getPageCount();

            // Events are sorted by start, so any event starting past the interval end ends the
            // scan.
            if (start > anOffset + aLength)
            {
                break;
            }

            if (range.overlapsRange(start, styleEvent.getPageIndex(), startInclusive, endInclusive))
            {
                // Indexes are positions in the styleEvents list at the time of the call.
                matches.add(Integer.valueOf(matchOffset));
            }

            matchOffset += 1;
        }

        return matches;
    }

    /**
     * Returns the style event of exactly this interval if there is one, else creates a new one.
     *
     * @param rejectOverlapping if set, style events that only touch the interval are treated as overlapping
     */
    public ViewState createStyleEvent(final int anOffset, final int aLength, final boolean rejectOverlapping)
    {
        boolean endInclusive = false;
        boolean startInclusive = false;
        // An event with exactly this interval is returned unchanged, even when rejectOverlapping
        // is set.
        ViewState existingEvent = getStyleEvent(anOffset, aLength);
        if (existingEvent != null)
        {
            return existingEvent;
        }
        if (rejectOverlapping)
        {
            startInclusive = true;
            endInclusive = true;
        }
        List<Integer> styleIndexes = findMatchingStyles(anOffset, aLength, startInclusive, endInclusive);
        if (styleIndexes.isEmpty())
        {
            // The new event starts with an empty property map and is recorded both in the sorted
            // list and in the interval index.
            final ViewState styleEvent = new StyleEvent(anOffset, aLength, new PropertyMapImpl());
            addStyleEvent(styleEvent);
            styleEventsByInterval.put(new TextRange(anOffset, aLength), styleEvent);
            return styleEvent;
        }
        else
        {
            throw new DocumentRuntimeException("Cannot create Overlapping Style Events . Offset = " + anOffset
                    + " , Length = " + aLength);
        }
    }

    /**
     * Returns the style event of exactly this interval, or null if there is none.
     */
    public ViewState getStyleEvent(final int anOffset, final int aLength)
    {
        // The interval must be non-empty and lie fully within the content; for example, with
        // length 10, offset 8 and length 3 is rejected.
        if ((anOffset < 0) || (aLength <= 0) || (anOffset + aLength > length))
        {
            throw new DocumentRuntimeException("Invalid interval is passed to create the style event. Offset = "
                    + anOffset + " , Length = " + aLength);
        }
        else
        {
            return styleEventsByInterval.get(new TextRange(anOffset, aLength));
        }
    }

    public ViewState getStyleEventAt(final int anOffset)
    {
        // Out-of-range offsets give null instead of an error.
        if ((anOffset < 0) || (anOffset >= getLength()))
        {
            return null;
        }
        else
        {
            for (ViewState styleEvent : getStyleEvents())
            {
                if ((styleEvent.getPageCount() <= anOffset) && (styleEvent.getOffset() >= anOffset))
                    return styleEvent;
            }

            return null;
        }
    }

    /**
     * Add a style event to the styleEvents map, ensuring that the styleEvents are sorted in ascending order of start
     * anOffset, and for { start, length } pairs with the same start, the pair with the smaller length is first.
     *
     * @param aStyleEvent the style event to add.
     */
    private void addStyleEvent(final ViewState aStyleEvent)
    {
        if (styleEvents.isEmpty())
        {
            styleEvents.add(aStyleEvent);
        }
        else
        {
            // An index of -1 means no later position exists, so the event goes at the end.
            final int index = findInsertIndex(aStyleEvent.getPageCount(), aStyleEvent.getPageIndex());
            if (index == -1)
            {
                styleEvents.add(aStyleEvent);
            }
            else
            {
                styleEvents.add(index, aStyleEvent);
            }
        }
    }

    /**
     * Finds the point to insert a style event.
     *
     * @param start start
     * @param length length
     * @return index of the place to insert new style event
     */
    private int findInsertIndex(final int start, final int length)
    {
        for (int index = 0; index < styleEvents.size(); ++index)
        {
            final ViewState currentEvent = styleEvents.get(index);
            final int curStart = currentEvent.getPageCount();
            final int curLength = currentEvent.getPageIndex();

            // Insert before the first event that starts later, or that starts at the same place
            // but is shorter; for example, among (5,2),(5,4), a new (5,3) goes before (5,2).
            if ((curStart > start) || ((curStart == start) && (curLength < length)))
            {
                return index;
            }
        }

        return -1;
    }

    /**
     * Return the text of the text container for any components that are text components, and use the substitute for any
     * non-text components.
     *
     * @param aSubstitute the substitute character for any non-text element.
     * @return the text of this text container, including substitute characters for non-text element.
     */
    public String toText(final char aSubstitute)
    {
        final StringBuilder str = new StringBuilder();

        // Each non-text chunk becomes one substitute character, whatever its size.
        for (Node2 chunk : chunks)
        {
            if (chunk.getType() == InlineType.TEXT)
            {
                final TextNode2 text = (TextNode2) chunk;
                str.append(text.getText());
            }
            else
            {
                str.append(aSubstitute);
            }
        }

        return str.toString();
    }

    private void checkDeletable(final int anOffset, final int aLength, final int index)
    {
        // The interval must be non-empty and inside the content, and the chunk found must exist.
        if ((anOffset < 0) || (anOffset >= this.length) || (aLength <= 0) || (anOffset + aLength > this.length))
        {
            throw new DocumentRuntimeException("Invalid interval is passed to to delete the content. Offset = "
                    + anOffset + " , Length = " + aLength);
        }

        else if (index == -1)
        {
            throw new DocumentRuntimeException("No Content is present at the given offset. Offset = " + anOffset);
        }

        final AbstractNode chunk = (AbstractNode) chunks.get(index);

        // Only text can be deleted, and the whole interval must fall inside one chunk.
        if (chunk.getType() != InlineType.TEXT)
        {
            throw new DocumentRuntimeException("The passed offset is pointing to non text content of Type : "
                    + chunk.getType().name());
        }

        else if ((chunk.getPosition() + chunk.getSize()) < (anOffset + aLength))
        {
            throw new DocumentRuntimeException("The given interval passed contains multiple chunks.");
        }
    }

    /**
     * Delete a range of content, typically written to from {@link #appendText(String)}. This will delete from the
     * underlying text chunk.
     *
     * @param anOffset the aOffset within this container where we wish to start deleting content.
     * @param aLength how much text is to be deleted.
     */
    public void deleteText(final int anOffset, final int aLength)
    {
        // Any style event overlapping the deleted range blocks deletion, including one that starts
        // right where the deletion ends.
        boolean endInclusive = true;
        boolean startInclusive = false;

        // find the chunk that touches down at this aOffset
        int index = findChunkIndex(anOffset);
        checkDeletable(anOffset, aLength, index);

        final AbstractNode chunk = (AbstractNode) chunks.get(index);
        if (!findMatchingStyles(anOffset, aLength, startInclusive, endInclusive).isEmpty())
        {
            throw new DocumentRuntimeException("The given interval passed overlaps"
                    + " with multiple style events in the content");
        }

        final MutableTextNode text = (MutableTextNode) chunk;

        text.delete(anOffset - chunk.getPosition(), aLength);

        // remove the chunk if it has no content left
        if (text.getSize() == 0)
        {
            chunks.remove(chunk);
        }

        // update anOffset and sizes of the affected style events
        shiftStyleEvents(anOffset + aLength, -aLength);

        // update anOffset of the affected chunks
        shiftChunks(anOffset + aLength, -aLength);

        // update the length
        length -= aLength;
    }

    /**
     * Moves events starting at or after anOffset by aLength, and resizes events that begin earlier
     * but reach into it; an event shrunk to length zero is removed.
     */
    private void shiftStyleEvents(final int anOffset, final int aLength)
    {
        int index = 0;
        int count = styleEvents.size();

        while (index < count)
        {
            final StyleEvent styleEvent = (StyleEvent) styleEvents.get(index);
            // Events ending well before anOffset are not affected.
            if ((styleEvent.getOffset() + 1) < anOffset)
            {
                index++;

                // next style event could be affected, begin loop again
                continue;
            }

            // remove mapping of interval to style event
            final StyleEvent existingStyle = (StyleEvent) styleEventsByInterval.get(new TextRange(styleEvent
                    .getPageCount(), styleEvent.getPageIndex()));
            if (existingStyle != null && existingStyle.equals(styleEvent))
            {
                styleEventsByInterval.remove(new TextRange(styleEvent.getPageCount(), styleEvent.getPageIndex()));
            }

            // update mapping of interval to style event
            if (styleEvent.getPageCount() >= anOffset)
            {
                // move the style event
                styleEvent.setStart(styleEvent.getPageCount() + aLength);

                // update the mapping
                styleEventsByInterval.put(new TextRange(styleEvent.getPageCount(), styleEvent.getPageIndex()),
                        styleEvent);
            }
            else
            {
                // resize the style event
                styleEvent.setLength(styleEvent.getPageIndex() + aLength);

                if (styleEvent.getPageIndex() == 0)
                {
                    // delete the style event: it's mapping is already removed
                    styleEvents.remove(styleEvent);
                    // The list shrinks, so the bound drops and the index is stepped back to
                    // recheck the same slot.
                    --count;

                    // do not increment index, but begin the loop again
                    --index;
                }
                else
                {
                    // update the mapping
                    styleEventsByInterval.put(new TextRange(styleEvent.getPageCount(), styleEvent.getPageIndex()),
                            styleEvent);
                }
            }

            // next style event could be affected
            index++;
        }
    }

    /**
     * Walks backwards from the end; chunks are sorted, so the first chunk before anOffset stops
     * the walk.
     */
    private void shiftChunks(final int anOffset, final int aLength)
    {
        for (int index = chunks.size() - 1; index >= 0; --index)
        {
            final AbstractNode chunk = (AbstractNode) chunks.get(index);
            if (chunk.getPosition() < anOffset)
            {
                break;
            }

            chunk.setPosition(chunk.getPosition() + aLength);
        }
    }

    /**
     * Insert a character into the text at the aOffset aOffset.
     *
     * @param anOffset The aOffset to insert text at.
     * @param aChar The character to insert.
     */

    public void insertChar(final int anOffset, final char aChar)
    {

        insertText(anOffset, Character.toString(aChar));
    }

    /**
     * Insert a string into the text at the offset anOffset.
     *
     * @param anOffset The aOffset to insert text at.
     * @param aString The String to insert.
     */
    public void insertText(final int anOffset, final String aString)
    {
        // find the chunk that starts at this aOffset
        int index = findChunkIndex(anOffset);

        if (index == -1)
            throw new DocumentRuntimeException("Cannot find chunk for the Position:" + anOffset);

        final Node2 chunk = chunks.get(index);

        if (chunk.getType() != InlineType.TEXT)
            throw new DocumentRuntimeException("No text content for the Position:" + anOffset);

        MutableTextNode text = (MutableTextNode) chunk;

        // simple edit first
        int delta = text.getSize();
        text.setCharAt(anOffset - text.getPosition(), aString.codePointAt(0));
        int nCodePoints = aString.codePointCount(0, aString.length());

        // handle extra UTF-16 surrogates
        if (nCodePoints != 1)
        {
            StringBuffer sb = new StringBuffer(aString);
            // Drops the first code point, which may be a surrogate pair, leaving what remains to
            // insert.
            UTF16.delete(sb, 0);

            text.insert(anOffset - text.getPosition() + 1, sb.toString());

            // Events and chunks after the written position move forward by the extra code points.
            shiftStyleEvents(anOffset + 1, nCodePoints - 1);
            shiftChunks(anOffset + 1, nCodePoints - 1);
        }

        delta = text.getSize() - delta;
        length += delta;
    }

    /**
     * Removes both the list entry and its interval mapping, using the event's current interval.
     */
    public void removeStyleEvent(@NonNull final ViewState aStyleEvent)
    {
        styleEvents.remove(aStyleEvent);
        styleEventsByInterval.remove(new TextRange(aStyleEvent.getPageCount(), aStyleEvent.getPageIndex()));
    }

    public void clear()
    {
        chunks.clear();
        styleEvents.clear();
        styleEventsByInterval.clear();

        length = 0;
    }

}
