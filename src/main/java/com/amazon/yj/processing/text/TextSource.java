package com.amazon.yj.processing.text;

/**
 * Abstract interface for extracting text of preceding container
 *
 */
public interface TextSource{
    /**
     * @return the text preceding the source container,
     * an empty string if no preceding text is found.
     */
    String getText();
}
