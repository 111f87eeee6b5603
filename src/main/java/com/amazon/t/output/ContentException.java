/*
 * Checked exception with a message and an optional Tool, null when only a message is given.
 */
package com.amazon.t.output;

class ContentException extends Exception {

    final Tool document;

    ContentException(Tool doc, String msg) {
        super(msg);
        this.document = doc;
    }

    ContentException(String msg) {
        this(null, msg);
    }
}
