package com.app.core.web;

/**
 * An object to reply to the downoader
 */
public interface DownloadListener {

    /**
     * How many bytes will be downloaded
     */
    void onLength(int bytes);

    /**
     * Keep on downloading?
     */
    boolean shouldContinue(int bytes);

    /**
     * Start dowloading
     */
    void onStart();

    /**
     * Receives the URL the download was redirected to.
     */
    void onRedirect(String newURL);

    /**
     * Error message to print
     */
    void onError(String error);
}
