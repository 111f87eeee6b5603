/*
 * Wraps a native interactive element that can be initialized from a Resource. It carries a type,
 * keyed properties, a title, a description, alt text, a file path and an id, and it can be
 * serialized to a file. Properties are keyed by the ordinal of a KfxSymbol and are passed to
 * native code as PropertyValue handles. Each string setter and serialize reject null with a
 * NullPointerException before the native call, while the getters return whatever the native side
 * gives.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.InteractiveElementApi;
import com.amazon.kaf.kfx.KfxSymbol;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.StyleEnums;

public class InteractiveElement extends JNIHandle implements InteractiveElementApi {

    @Override
    public StyleEnums.InlineElementType getType() {

        // The native integer is mapped back to an InlineElementType through getValueOf.
        return StyleEnums.InlineElementType.getValueOf(getTypeNative());
    }

    @Override
    public void initialize(ResourceApi resource) {
        // The resource must be a Resource wrapper from this package, because only its handle
        // reaches native code.
        this.initializeNative(((Resource) resource).getHandle());
    }

    @Override
    public boolean setProperty(KfxSymbol key, PropertyValueApi value) {
        if (value == null) {
            throw new NullPointerException("KAFPropertyValue null");
        }
        // The key is sent as its enum ordinal, so reordering the KfxSymbol constants changes which
        // native property each key maps to. The boolean result comes straight from native code.
        return setPropertyNative(key.ordinal(), ((PropertyValue) value).getHandle());
    }

    @Override
    public PropertyValueApi getProperty(KfxSymbol key) {
        long handle = getPropertyNative(key.ordinal());
        PropertyValue value = null;
        // A zero handle means no value is stored for the key, and the method returns null.
        if (handle != 0) {
            value = new PropertyValue(handle);
            return value;
        }
        return null;
    }

    @Override
    public void updateReferredResources() {
        // Intentionally does nothing.
    }

    @Override
    public ResourceApi getResource() {

        // Unlike the other getters, this one wraps the native handle without a zero check, so the
        // caller always receives a Resource object.
        return new Resource(getKAFResourceForInteractiveElementNative());
    }


    @Override
    public void setTitle(String title) {
        if (title == null) {
            throw new NullPointerException("String null");
        }
        setTitleNative(title);
    }

    @Override
    public void setDescription(String description) {
        if (description == null) {
            throw new NullPointerException("String null");
        }
        setDescriptionNative(description);
    }

    @Override
    public void setAltText(String altText) {
        if (altText == null) {
            throw new NullPointerException("String null");
        }
        setAltTextNative(altText);
    }

    @Override
    public void setFilePath(String filePath) {
        if (filePath == null) {
            throw new NullPointerException("String null");
        }
        setFilePathNative(filePath);
    }

    @Override
    public String getTitle() {
        return getTitleNative();
    }

    @Override
    public String getDescription() {
        return getDescriptionNative();
    }

    @Override
    public String getFilePath() {
        return getFilePathNative();
    }

    @Override
    public String getAltText() {
        return getAltTextNative();
    }

    @Override
    public String getId() {
        return getIdNative();
    }


    InteractiveElement(long handle) {
        super(handle);
    }

    @Override
    public void dispose() {
        disposeNative();
    }

    @Override
    public void serialize(String filename) throws KafException {
        // Only a null filename is checked here, and the rest is passed to the native serializer.
        if (filename == null) {
            throw new NullPointerException("String null");
        }
        serializeNative(filename);
    }

    private native int getTypeNative();

    private native void initializeNative(long handle);

    private native boolean setPropertyNative(int key, long valueHandle);

    private native long getPropertyNative(int key);

    private native void updateReferredResourcesNative();

    private native long getKAFResourceForInteractiveElementNative();

    private native void setTitleNative(String title);

    private native void setDescriptionNative(String description);

    private native void setAltTextNative(String altText);

    private native void setFilePathNative(String filePath);

    private native String getTitleNative();

    private native String getDescriptionNative();

    private native String getFilePathNative();

    private native String getAltTextNative();

    private native String getIdNative();

    private native void disposeNative();

    private native void serializeNative(String filename);

}
