/*
 * Exposes book metadata held by a native object, and each getter forwards to one native method.
 * getSubjects copies the native string array into an ArrayList. TableOfContents.getInfo creates an
 * instance empty and passes it to a native method. release frees the native side and zeroes the
 * handle, and finalize calls release.
 */
package com.amazon.mobi.jni;

import java.util.ArrayList;

public class BookInfo implements com.amazon.p.toc.api.BookInfo {

  /**
   * Java code only ever writes 0 here; a nonzero value can only come from native code.
   */
  private long handle;

  public BookInfo() {
    clearHandle();
  }

  @Override
  public String getTitle() {
    return D();
  }

  @Override
  public int getVersion() {
    return C();
  }

  @Override
  public ArrayList getSubjects() {
    // A null array from native code would make the loop throw NullPointerException on length; an
    // empty array yields an empty list.
    String[] localArray = E();
    // The raw ArrayList matches the overridden signature; the strings keep the order the native
    // array had.
    ArrayList list = new ArrayList();
    for (int i = 0; i < localArray.length; i++){
          list.add(localArray[i]);
    }
  
    return list;
  }
  
  @Override
  public String getAuthor() {
    return F();
  }
  
  @Override
  public String getPublisher() {
    return G();
  }

  @Override
  public String getIsbn() {
    return H();
  }
  
  @Override
  public String getLanguage() {
    return I();
  }
  

  @Override
  public String getRights() {
    return J();
  }

  @Override
  public String getDescription() {
    return K();
  }

  @Override
  public String getContributor() {
    return L();
  }

  @Override
  public String getDate() {
    return M();
  }

  @Override
  public String getIdentifier() {
      return N();
  }

  @Override
  public int getPageCount() {
      return O();
  }

  @Override
  public int getWidth() {
    return P();
    }

  @Override
  public int getHeight() {
    return Q();
  }

  @Override
  public int getFlags() {
      return R();
  }
  
  @Override
  public int getCharset() {
    return S();
  }

  @Override
  public boolean isEditable() {
    return T();
  }

  @Override
  public boolean isLocked() {
    return U();
  }

  @Override
  public boolean hasCover() {
    return V();
  }

  @Override
  public boolean hasToc() {
     return W();
  }
  
  @Override
  public boolean isEncrypted() {
      return X();
  }

  @Override
  public boolean isRightToLeft() {
      return Y();
  }

  @Override
  public boolean isFixedLayout() {
    return Z();
  }

  @Override
  public int getOrientation() {
    return aa();
  }

  /**
   * The feature id is passed through unchanged, and its meaning is defined only on the native
   * side.
   */
  @Override
  public boolean supportsFeature(int featureId) throws ErrorException {
    return b(featureId);
  }

  @Override
  public void release() {
    // The native object is freed before the handle is cleared. When finalize runs after an
    // explicit release, the native free method runs again with the handle already at 0.
    B();
    clearHandle();
  }

  @Override
  protected void finalize() {
    release();
  }

  private void clearHandle() {
    handle = 0;
  }

  private native void B();
  private native int C();
  private native String D();
  private native String[] E();
  private native String F();
  private native String G();
  private native String H();
  private native String I();
  private native String J();
  private native String K();
  private native String L();
  private native String M();
  private native String N();
  private native int O();
  private native int P();
  private native int Q();
  private native int R();
  private native int S();
  private native boolean T();
  private native boolean U();
  private native boolean V();
  private native boolean W();
  private native boolean X();
  private native boolean Y();
  private native boolean Z();
  private native int aa();
  private native boolean b(int featureId);
}
