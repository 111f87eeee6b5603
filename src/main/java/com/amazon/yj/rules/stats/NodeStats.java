/*
 * Per-cell record made by the table analysis. It holds the cell's fixed index, a running byte
 * total and three independent yes/no marks that start false.
 */
package com.amazon.yj.rules.stats;

import com.amazon.yj.table.analysis.CellCollector;

/**
 * What the table analysis learnt of one cell: its rule keys, its text size and its flags.
 */
public class NodeStats extends CellCollector {
    private final int index;
    /**
     * A long, so that many int additions via addBytes can't overflow the total.
     */
    private long totalBytes;
    private boolean visited;
    private boolean flagged;
    private boolean closed;

    public NodeStats(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Adds to the total, never resets it; for example, addBytes(10) twice gives 20.
     */
    public void addBytes(int bytes) {
        totalBytes += bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }
}
