package com.amazon.content.node;

/**
 * Defines a range of text.
 */
public class TextRange {
    private int start;
    private int length;

    public TextRange(int start, int length) {
        this.start = start;
        this.length = length;
    }

    /**
     * Get the starting offset of this text range.
     */
    public int getStart() {
        return start;
    }

    /**
     * Get the length of this text range.
     */
    public int getLength() {
        return length;
    }

    @Override
    public boolean equals(Object anObject) {
        boolean equals = false;
        if (anObject != null) {
            if (anObject instanceof TextRange) {
                TextRange range = (TextRange) anObject;
                if ((this.getStart() == range.getStart()) && (this.getLength() == range.getLength())) {
                    equals = true;
                }
            }
        }

        return equals;
    }

    /**
     * Evaluates whether or not the specified text range overlaps with this range.
     */
    public boolean contains(TextRange aRange) {
        // A null range is not contained
        boolean overlaps = false;

        if (aRange != null) {
            // Despite the name, any partial overlap counts, not only full containment.
            overlaps = overlaps(aRange.getStart(), aRange.getLength());
        }

        return overlaps;
    }

    /**
     * Evaluates whether or not this range overlaps with the specified range.
     */
    public boolean overlaps(int aStart, int aLength) {
        return overlapsRange (aStart, aLength, false, false);
    }

    /**
     * Evaluates whether or not this range overlaps with another, with the option
     * to exclude containing or contained ranges. This range is the basis of the
     * overlap operation.
     *
     * @param aStart     the start of the other range
     * @param aLength    the length of the other range
     * @param noContain  if true, this range containing the other does not count as an overlap
     * @param noContains if true, this range being contained by the other does not count as an overlap
     * @return true if ranges overlap
     */
    public boolean overlapsRange(int aStart, int aLength, boolean noContain, boolean noContains) {
        int thisStart = start;
        // Ends are inclusive, so start 3 with length 4 gives end 6; a zero length makes the end
        // fall before the start.
        int thisEnd = start + length - 1;
        int aEnd = aStart + aLength - 1;

        // Other range lies wholly inside this one, e.g. 4..5 within 3..6.
        if (noContain && ((aStart >= thisStart) && (aEnd <= thisEnd))) {
            return false;
        }

        // This range lies wholly inside the other one; when both flags are set, equal ranges are
        // never an overlap.
        if (noContains && ((thisStart >= aStart) && (thisEnd <= aEnd))) {
            return false;
        }

        if ((aStart >= thisStart) && (aStart <= thisEnd)) {    //aStart within this range
            return true;
        } else if ((aEnd >= thisStart) && (aEnd <= thisEnd)) { //aEnd contained
            return true;
        } else if ((aStart < thisStart) && (aEnd > thisEnd)) { //this range contained in the other
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Equal ranges have equal sums, which keeps this consistent with equals; ranges such as
        // 1/2 and 2/1 share a hash.
        return start + length;
    }
}
