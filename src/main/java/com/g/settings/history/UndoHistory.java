package com.g.settings.history;

/* API for undo/redo system */ 
public interface UndoHistory
{
    /*
     * save the current state that can be re-re-re-accessed
     * by the use of back()
     * save state that could be accessed by calling forward()
     */
    void saveState();
    /* remove the last pushed state */
    void removeState();

    /*
     * return if call to back is possible
     */
    boolean canGoBack();
    /**
     * Throws HistoryException when canGoBack is false.
     */
    void back() throws HistoryException;

    boolean canGoForward();
    /**
     * Throws HistoryException when canGoForward is false.
     */
    void forward() throws HistoryException;

    /* clear the entire history */
    void clear();

    /**
     * Listeners are called in the order they were added, on every state change.
     */
    void addListener( StateListener listener );
    void removeListener( StateListener listener );
}
