/*
 * Wraps the document's native catalog returned by BookHandle.getRoot. It gives access to book
 * info, guide items, entries addressed by an int index, metadata looked up by attribute name, and
 * several binary blobs. Blob and Property results are plain holders without a handle, created
 * empty and passed to a native method. BookInfo is the one child here with its own handle. release
 * frees this catalog's native side and zeroes its handle.
 */
package com.amazon.mobi.jni;

import com.amazon.p.toc.api.Blob;
import com.amazon.p.toc.api.Catalog;
import com.amazon.p.toc.api.GuideItem;

class TableOfContents implements Catalog {

    private long handle;

    public TableOfContents() {
        clearHandle();
    }

    @Override
    public com.amazon.p.toc.api.BookInfo getInfo() throws ErrorException {
        BookInfo info = new BookInfo();
        a(info);
        return info;
    }

    @Override
    public GuideItem[] getGuide() throws ErrorException {

        // native fills [reference handle, item count]
        long[] count = new long[2];
        a(count);

        long refs = count[0];
        long size = count[1];

        // The count is narrowed to int for the array size. A count of 0 gives an empty array, and
        // the fill and the a(refs) call still run.
        Property[] result = new Property[(int) size];
        for (int i = 0; i < size; i++) {
            // Every slot gets an empty Property so that the native fill receives non-null
            // instances.
            result[i] = new Property();
        }

        // refs goes first to the fill and then to a(long), after which this method no longer uses
        // it.
        a(result, refs);
        a(refs);
        return result;
    }

    @Override
    public GuideItem getGuideItem(String type) throws ErrorException {
        Property item = new Property();
        a(item, type);
        return item;
    }

    @Override
    public boolean isEmpty() {
        // This calls the no-argument native j, which is a different overload from j(int) in
        // getEntryLevel and j(String) in getMetaAliases.
        return j();
    }

    @Override
    public Blob getFirstBlob() throws ErrorException {
        BinaryResource blob = new BinaryResource();
        b(blob);
        return blob;
    }

    @Override
    public Blob getLastBlob() throws ErrorException {
        BinaryResource blob = new BinaryResource();
        c(blob);
        return blob;
    }

    @Override
    public String getEntryTitle(int guide_entry) throws ErrorException {
        // getEntryTitle, getEntryLevel, getEntryName and getEntryFlags all pass the same int index
        // to separate native methods, with no range check in Java.
        return i(guide_entry);
    }

    @Override
    public int getEntryLevel(int guide_entry) throws ErrorException {
        return j(guide_entry);
    }

    @Override
    public Blob getEntryBlob(int guide_entry)
            throws ErrorException {
        BinaryResource blob = new BinaryResource();
        a(blob, guide_entry);
        return blob;
    }

    @Override
    public void release() {
        // This is the no-argument i overload, unrelated to the lookups i(int) and i(String).
        i();
        clearHandle();
    }

    @Override
    public String getEntryName(int guide_entry) throws ErrorException {
        return k(guide_entry);
    }

    @Override
    public int getEntryFlags(int guide_entry) throws ErrorException {
        return l(guide_entry);
    }

    @Override
    public Blob getEntryData(int guide_entry)
            throws ErrorException {
        BinaryResource blob = new BinaryResource();
        // Same index and holder type as getEntryBlob, but filled through the native overload b
        // instead of a.
        b(blob, guide_entry);
        return blob;
    }

    @Override
    protected void finalize() {
        release();
    }

    private void clearHandle() {
        handle = 0;
    }

    private native void a(long[] ret);

    private native void a(Property[] ret, long refs);

    private native void a(long refs);

    private native void a(Property ret, String type);

    private native void a(BookInfo info);

    private native String i(int guide_entry);

    private native int j(int guide_entry);

    private native void a(BinaryResource ret, int guide_entry);

    private native String k(int guide_entry);

    private native int l(int guide_entry);

    private native void b(BinaryResource ret, int guide_entry);

    @Override
    public String getMetaValue(String attribute) throws ErrorException {
        return g(attribute);
    }

    @Override
    public int getMetaInt(String attribute) throws ErrorException {
        return h(attribute);
    }

    @Override
    public Blob getMetaBlob(String attribute)
            throws ErrorException {
        BinaryResource blob = new BinaryResource();
        a(blob, attribute);
        return blob;
    }

    @Override
    public int[] getMetaIndexes(String attribute)
            throws ErrorException {
        return i(attribute);
    }

    @Override
    public String[] getMetaAliases(String attribute)
            throws ErrorException {
        return j(attribute);
    }

    @Override
    public int[] getEntryIndexes(int guide_entry)
            throws ErrorException {
        return m(guide_entry);
    }

    @Override
    public String[] getEntryAliases(int guide_entry)
            throws ErrorException {
        return n(guide_entry);
    }

    private native String g(String attribute);

    private native int h(String attribute);

    private native int[] i(String attribute);

    private native String[] j(String attribute);

    private native int[] m(int guide_entry);

    private native String[] n(int guide_entry);

    private native void a(BinaryResource blob, String attribute);

    private native void i();

    private native boolean j();

    @Override
    public Blob getDefaultBlob() {
        // Same empty-holder pattern as the other blob getters, but this one declares no checked
        // exception.
        BinaryResource blob = new BinaryResource();
        a(blob);
        return blob;
    }

    private native void a(BinaryResource blob);

    private native void b(BinaryResource blob);

    private native void c(BinaryResource blob);

}
