package com.amazon.logging;

import com.amazon.messages.LocalizedMessages;

/**
 * The logger seen as the holder of the message settings; Logger2 is it.
 */
public interface MessageLoader {

    /** The message texts, with the publisher type they are given for. */
    LocalizedMessages getPublisherSettings();

    /** The options of the source being converted, such as its format. */
    ConversionOptions getSourceSettings();
}
