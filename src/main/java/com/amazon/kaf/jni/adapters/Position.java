package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.OffsetType;
import com.amazon.kaf.kfx.PositionApi;

/**
 * Class that wraps the Native methods as part of
 * the PositionApi interface.
 */
public class Position extends JNIHandle implements PositionApi {

  /**
   * Takes ownership of the native position handle; it is freed by dispose.
   */
  Position(final long handle) {
    super(handle);
  }

  @Override
  public long getPositionId() {
    return getNativePositionId();
  }

  private native void deleteNativeObject();

  /**
   * Native method that returns the handle of the native offset object, or 0 if there is none.
   *
   * @return the long
   */
  private native long getNativeOffset();

  /** Function that returns the native position id. */
  private native long getNativePositionId();

  @Override
  public OffsetType getOffset() {
    final long offsetHandle = getNativeOffset();

    // A zero handle means the position has no offset, so callers must handle null.
    if (offsetHandle != 0) {
      return new Offset(offsetHandle);
    }

    return null;
  }

  @Override
  public void dispose() {
    deleteNativeObject();
  }

}
