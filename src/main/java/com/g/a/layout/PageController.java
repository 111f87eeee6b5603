package com.g.a.layout;

import com.fentalix.reader.cache.MobiBook;
import com.norronex.parser.SearchThread;
import com.app.core.log.Logger2;

/**
 * Starts search and paging threads for a book and forwards their progress
 * to a {@link ReaderCallback}.
 */
public class PageController {
    private SearchThread worker;
    private final MobiBook book;

    private BookReader host = null;
    ReaderCallback listener;

    private boolean forward;
    private int total;

    PageController (MobiBook book) {
        this.book = book;
    }// constructor

    void setHost (BookReader librarian) {
        host = librarian;
    }// setHost

    /**
     * Only one worker is held; starting a new search replaces the reference without stopping the
     * old thread.
     */
    Thread startSearch (ReaderCallback parent, String key, int flags, boolean comp, int selectionPos, int selectionOff, int maxDepth){
        this.listener = parent;

        //search direction is in the low three bits of the flags
        int dir = flags & 7;
        // Direction 0 or 1 counts up; any other direction reports progress as maxDepth minus
        // count.
        forward = (dir == 0 || dir == 1);

        total = maxDepth;
        worker = new SearchThread (book, this);
        worker.setSearch(key, flags, comp, selectionPos, selectionOff);
        worker.start();
        return worker;
    }// startSearch

    /**
     * Start a paging thread from a position.
     */
    void startPaging (ReaderCallback parent, int cmd, boolean comp, int pos, int dst, int maxDepth) {
        listener = parent;
        total = maxDepth;

        // The forward flag is left as set by the last search, so paging progress follows that
        // direction.
        worker = new SearchThread (book, this);
        worker.setPositionSearch(pos, cmd, dst);
        worker.start();
    }// startPaging

    /**
     * Report progress to the listener.
     * 
     * @return true if the listener is done
     */
    public boolean advance (int count) {
        if (forward) {
            listener.setProgress(count);
        } else {
            Logger2.logIf(Logger2.LEVEL_ERROR, total - count < 0, "bad bad bad");
            listener.setProgress(total - count);
        }// if
        return listener.isDone();
    }// advance

    public void showMessage (int pageNum, int percent, int pageTotal, String str) {
        listener.showBubble(new Bubble(book.getFileName(), book.getPageCount(pageNum), book.getPageCount(book.header.getStoryLength()), pageNum, percent, pageTotal, str));
    }// showMessage

    public void scrollBy (int out, int offset) {
        if(null != host) {
            // Navigation starts 40 positions before out. Without a host the book is closed.
            host.searcher.navigate(out - 40, out, offset, true, true);
        } else {
            book.close();
        }// if

        // A negative out marks the end of the work and clears the busy state.
        if(out >= 0) {
            listener.setBusy(true);
        } else {
            listener.setBusy(false);
        }// if
    }// scrollBy
}
