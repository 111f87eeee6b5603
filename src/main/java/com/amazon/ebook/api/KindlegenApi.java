package com.amazon.ebook.api;

import com.amazon.mobi.pdb.StubBookSource;

/**
 * Opens books for the MOBI tools; StubBookSource holds the work.
 */
public class KindlegenApi extends StubBookSource {
}
