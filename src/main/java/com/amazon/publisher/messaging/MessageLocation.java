package com.amazon.publisher.messaging;

import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.publisher.messaging.types.FilenameMatchMode;

/**
 * A MessageLocation is the place in a source file that an Error or Warning message refers to.
 */
public interface MessageLocation
{
    /**
     * Gets the name of the file the location refers to.
     */
    String getFileName() throws PublisherException;

    /**
     * The type of the filename match mode for the filename based source location
     */
    FilenameMatchMode getType() throws PublisherException;

    /**
     * Returns the MessageLocation as a filename based source location.
     */
    FilenameBasedSourceLocation asFileNameBasedSourceLocation() throws PublisherException;

    /**
     * Returns the MessageLocation as a line number based source location.
     */
    FileNameLineNumberBasedSourceLocation asFileNameLineNumberBasedSourceLocation() throws PublisherException;

    /**
     * Returns the MessageLocation as a preceding text based source location.
     */
    FileNamePrecedingTextBasedSourceLocation asFileNamePrecedingTextBasedSourceLocation() throws PublisherException;

}
