package com.g.a.layout;

/**
 * Receives progress and results from search and paging work.
 */
public interface ReaderCallback {
    
    /**
     * Moves the view to the line found, with headLine at the top.
     */
    public void scrollTo (int selectedLine, int headLine);
    
    /**
     * @param percent progress so far
     */
    public void setProgress (int percent);
    
    /**
     * @return true if the work should stop
     */
    public boolean isDone() ;
    
    /**
     * Shows a status bubble built by PageController.showMessage.
     */
    public void showBubble(Bubble bubble);

    /**
     * @param b true while busy, false when done
     */
	public void setBusy(boolean b);
	 
}// ReaderCallback
