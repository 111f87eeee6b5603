/*
 * Wraps a table-of-contents entry held as a native handle and answers TocEntry calls through
 * private native methods. Every accessor and link method first rejects a zero handle with
 * ErrorException, and Java code here only ever writes zero to that handle. The link methods build
 * a blank entry and pass it with this entry's handle to a native call. They then turn the returned
 * status into the filled entry, null or an exception. release passes the handle to j and zeroes
 * it, after which the accessors throw.
 */
package com.amazon.mobi.jni;

import com.amazon.p.toc.api.Blob;
import com.amazon.p.toc.api.TocEntry;

class NativeTocEntry implements TocEntry {
  /**
   * Zero means unbound or released; every method except release tests it before using it.
   */
  private long nativeHandle;
  /**
   * Native status codes meaning that the requested related entry does not exist.
   */
  public static int NO_PARENT = 36;
  /**
   * Each code is checked by one link method only, e.g. getLastChild returns null on 38; any other
   * nonzero status raises ErrorException instead.
   */
  public static int NO_FIRST_CHILD = 37;
  public static int NO_LAST_CHILD = 38;
  public static int NO_NEXT = 45;
  public static int NO_PREVIOUS = 46;

  /**
   * A new entry starts at zero, so its accessors throw until a nonzero handle is stored from
   * outside Java code.
   */
  public NativeTocEntry() {
    resetHandle();
  }

  @Override
  public int getPlayOrder() throws ErrorException {
    if (nativeHandle == 0) {
      throw new ErrorException("Error Mobi8SDKTableOfContentsEntry not initialized");
    }
    return a(nativeHandle);
  }

  @Override
  public int getDepth() throws ErrorException {
    if (nativeHandle == 0) {
      throw new ErrorException("Error Mobi8SDKTableOfContentsEntry not initialized");
    }
    return b(nativeHandle);
  }

  @Override
  public int getOffset() throws ErrorException {
    if (nativeHandle == 0) {
      throw new ErrorException("Error Mobi8SDKTableOfContentsEntry not initialized");
    }
    return c(nativeHandle);
  }

  @Override
  public String getTitle() throws ErrorException {
    if (nativeHandle == 0) {
      throw new ErrorException("Error Mobi8SDKTableOfContentsEntry not initialized");
    }
    return d(nativeHandle);
  }

  @Override
  public String getText() throws ErrorException {
    if (nativeHandle == 0) {
      throw new ErrorException("Error Mobi8SDKTableOfContentsEntry not initialized");
    }
    return e(nativeHandle);
  }

  @Override
  public String[] getStrings() throws ErrorException {
    if (nativeHandle == 0) {
      throw new ErrorException("Error Mobi8SDKTableOfContentsEntry not initialized");
    }
    return f(nativeHandle);
  }

  @Override
  public String[] getAlternates() throws ErrorException {
    if (nativeHandle == 0) {
      throw new ErrorException("Error Mobi8SDKTableOfContentsEntry not initialized");
    }
    return g(nativeHandle);
  }

  @Override
  public Blob[] getContents() throws ErrorException {
    BinaryResource[] result;
    long handle;
    long count;
    if (nativeHandle == 0) {
      throw new ErrorException("Error Mobi8SDKTableOfContentsEntry not initialized");
    }
    // After the next call, slot 0 is read as a handle and slot 1 as the element count; that call
    // is not given this entry's nativeHandle, and the zeros stay if nothing is written.
    long[] core_result = {0,0};
    a(core_result);
    handle = core_result[0];
    count = core_result[1];
    // The count is cast to int: 3 gives three slots and 0 an empty array, while a negative count,
    // or one above Integer.MAX_VALUE that wraps negative, throws NegativeArraySizeException.
    result = new BinaryResource[(int) count];
    // Every slot holds a new BinaryResource before the array is handed to the native call with the
    // handle.
    for (int i = 0; i < count; i++) {
      result[i] = new BinaryResource();
    }
    a(result, handle);
    // i gets the same handle once the array is filled, and the handle is not used after that; the
    // BinaryResource array is returned as Blob[].
    i(handle);
    return result;
  }

  /**
   * Returns null when the entry has no first child.
   */
  @Override
  public TocEntry getFirstChild() throws ErrorException {
    NativeTocEntry result = null;
    if (nativeHandle == 0) {
      throw new ErrorException("Error TableOfContentsEntry not initialized");
    }
    // The blank entry must exist before the call because the native method takes it as an
    // argument; status 0 returns it, 37 returns null, and anything else throws.
    result = new NativeTocEntry();
    long temp = a(result, nativeHandle);
    if (temp == NO_FIRST_CHILD) {
      return null;
    } else if (temp != 0) {
      throw new ErrorException("Error getFirstChild Native call unsuccessful");
    }
    return result;
  }

  /**
   * Returns null when the entry has no last child.
   */
  @Override
  public TocEntry getLastChild() throws ErrorException {
    NativeTocEntry result = null;
    if (nativeHandle == 0) {
      throw new ErrorException("Error TableOfContentsEntry not initialized");
    }
    result = new NativeTocEntry();
    // Same mapping as getFirstChild, with 38 as the missing-link status.
    long temp = b(result, nativeHandle);
    if (temp == NO_LAST_CHILD) {
      return null;
    } else if (temp != 0) {
      throw new ErrorException("Error getLastChild Native call unsuccessful");
    }
    return result;
  }

  @Override
  public TocEntry[] getChildren() throws ErrorException {
    if (nativeHandle == 0) {
      throw new ErrorException("Error TableOfContentsEntry not initialized");
    }
    // The native array is returned as given, without the status mapping the single-link methods
    // use.
    return h(nativeHandle);
  }

  /**
   * Returns null when the entry has no parent.
   */
  @Override
  public TocEntry getParent() throws ErrorException {
    NativeTocEntry result = null;
    if (nativeHandle == 0) {
      throw new ErrorException("Error TableOfContentsEntry not initialized");
    }
    result = new NativeTocEntry();
    // For example, a status of 36 returns null, 0 returns the passed-in entry, and 5 throws
    // ErrorException.
    long temp = c(result, nativeHandle);
    if (temp == NO_PARENT) {
      return null;
    } else if (temp != 0) {
      throw new ErrorException("Error getparent Native call unsuccessful");
    }
    return result;
  }

  /**
   * Returns null when there is no next entry.
   */
  @Override
  public TocEntry getNextEntry() throws ErrorException {
    NativeTocEntry result = null;
    if (nativeHandle == 0) {
      throw new ErrorException("Error TableOfContentsEntry not initialized");
    }
    result = new NativeTocEntry();
    long temp =d(result, nativeHandle);
    if (temp == NO_NEXT) {
      return null;
    } else if (temp != 0) {
      throw new ErrorException("Error getNextEntry Native call unsuccessful");
    }
    return result;
  }

  /**
   * Returns null when there is no previous entry.
   */
  @Override
  public TocEntry getPreviousEntry() throws ErrorException {
    NativeTocEntry result = null;
    if (nativeHandle == 0) {
      throw new ErrorException("Error TableOfContentsEntry not initialized");
    }
    result = new NativeTocEntry();
    long temp= e(result, nativeHandle);
    if (temp == NO_PREVIOUS) {
      return null;
    } else if (temp!=0) {
      throw new ErrorException("Error getPreviousEntry Native call unsuccessful");
    }
    return result;
  }

  @Override
  public void release() {
    // j is called even when the handle is already zero; clearing it afterwards makes every
    // accessor throw.
    j(nativeHandle);
    resetHandle();
  }

  @Override
  protected void finalize() {
    // Collection runs release again, so an entry released earlier reaches j a second time with
    // handle zero.
    release();
  }

  private void resetHandle() {
    nativeHandle = 0;
  }

  /**
   * Overloads are resolved by parameter list, so a(long), a(NativeTocEntry, long), a(long[]) and
   * a(BinaryResource[], long) are four distinct native methods.
   */
  private native int a(long handle);

  private native int b(long handle);

  private native int c(long handle);

  private native String d(long handle);

  private native String e(long handle);

  private native String[] f(long handle);

  private native String[] g(long handle);

  /**
   * Fills a blank entry with the related entry; returns a status code.
   */
  private native long a(NativeTocEntry result, long handle);

  private native long b(NativeTocEntry result, long handle);

  private native NativeTocEntry[] h(long handle);

  private native long c(NativeTocEntry result, long handle);

  private native long d(NativeTocEntry result, long handle);

  private native long e(NativeTocEntry result, long handle);

  private native void a(long[] counts);

  private native void a(BinaryResource[] result, long handle);

  private native void i(long handle);

  private native void j(long handle);
}
