package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.PathBundleApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.util.PropertyNameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the {@link PathBundleApi} that calls Native methods. This is wrapper over the
 * Native PathBundle class. This class also supports Path element and it's associated functions.
 */
public class PathBundle extends JNIHandle implements PathBundleApi {

  /**
   * Takes ownership of an existing native handle; the handle is only released through dispose.
   */
  PathBundle(final long handle) {
    super(handle);
  }

  @Override
  public long getBundleId() {
    return getPathBundleId();
  }

  @Override
  public StyleEnums.ElementType2 getElementType() {
    // The native element type is narrowed to int to look up a property name, whose text is then
    // mapped back to the enum.
    return StyleEnums.ElementType2.getValueOf(PropertyNameUtil.getPropertyName((int) getNativeElementType()).getName());
  }

  @Override
  public void register() {
    registerNative();

  }

  @Override
  public void markDirty() {
    markAsDirtyNative();

  }

  @Override
  public void markDeleted() {
    markAsDeletedNative();

  }

  @Override
  public void markClean() {
    markAsCleanNative();

  }

  @Override
  public long getPathBundleId() {
    return getNativePathBundleID();
  }

  @Override
  public int addPath(List<PropertyValueApi> propertyList) throws KafException {
    // Null and empty lists are rejected here, so the native side never receives an empty handle
    // array.
    if (propertyList == null || propertyList.isEmpty()) {
      throw new KafException("Error: Trying to add invalid Path");
    }
    int element = 0;
    // Sized once from the list, so every slot is filled by the loop below in iteration order.
    final long[] propertyListIds = new long[propertyList.size()];
    for (final PropertyValueApi propertyValue : propertyList) {
      // Every element must be this package's PropertyValue; any other PropertyValueApi
      // implementation fails with ClassCastException.
      propertyListIds[element++] = ((PropertyValue) propertyValue).getHandle();
    }
    return addPathNative(propertyListIds);
  }

  @Override
  public List<PropertyValueApi> getPath(final int index) throws KafException {
    // A null array from the native side means no path at that index, and this method returns null
    // to match.
    final long[] propertyListIds = getPathNative(index);
    if (propertyListIds == null) {
      return null;
    }
    final List<PropertyValueApi> propertyList = new ArrayList<PropertyValueApi>();
    for (final long propertyListId : propertyListIds) {
      // Zero handles are skipped, so the returned list can be shorter than the native array and
      // indices may not line up.
      if (propertyListId != 0) {
        propertyList.add(new PropertyValue(propertyListId));
      }
    }
    return propertyList;
  }

  private native void deleteNativeObject();

  /** Returns the elementtype of the path bundle */
  private native long getNativeElementType();

  /** Registers the pathbundle to the document model */
  private native void registerNative();

  /** Marks the pathbundle state as dirty */
  private native void markAsDirtyNative();

  /** Marks the pathbundle state as deleted */
  private native void markAsDeletedNative();

  /** Marks the pathbundle state as clean */
  private native void markAsCleanNative();

  /** Returns the pathbundle id */
  private native long getNativePathBundleID();

  /** Adds the path with the given propertyvalues via their handles */
  private native int addPathNative(long[] propertyListIds);

  /** Gets the path values based on the given index parameter */
  private native long[] getPathNative(int index);

  @Override
  public void dispose() {
    // Frees the native object; this wrapper must not be used after dispose.
    deleteNativeObject();
  }

}
