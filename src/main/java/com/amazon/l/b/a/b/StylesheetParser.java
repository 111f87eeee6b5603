/*
 * Turns a file name into a list of stylesheets; failures surface as UncheckedLoggingException.
 */
package com.amazon.l.b.a.b;

import java.util.List;

import com.amazon.error.UncheckedLoggingException;

public interface StylesheetParser {

    List<Stylesheet> parse(String fileName) throws UncheckedLoggingException;

}
