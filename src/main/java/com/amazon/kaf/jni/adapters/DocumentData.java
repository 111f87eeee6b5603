/*
 * Wraps a native document object so that properties keyed by KafRegistry ids and slot maps keyed
 * by namespace kind can be attached, read and removed through the Attachments interface. Each
 * method forwards to a private native method. It passes either the registry id or the namespace
 * kind's numeric value, together with the raw handle of the argument's wrapper. A handle returned
 * from native code is wrapped again on the Java side, and zero means nothing is stored.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.Attachments;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.SlotMap;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.util.PropertyNameUtil;

import java.util.List;

public class DocumentData extends JNIHandle implements Attachments {

    public DocumentData(long handle) {
        super(handle);
    }

    @Override
    public void attach(KafRegistry propertyName,
                       PropertyValueApi propertyValue) throws KafException {

        // The value must be a PropertyValue from this package, because only its handle is passed
        // on. Any other implementation throws ClassCastException, and null throws
        // NullPointerException when getHandle is called.
        setNativeProperty(propertyName.getId(), ((PropertyValue) propertyValue).getHandle());
    }

    @Override
    public PropertyValueApi getAttachment(KafRegistry propertyName) {
        long handle = getNativeProperty(propertyName.getId());
        // A zero handle means no property is stored under that id, so the method returns null
        // instead of a wrapper.
        if (handle != 0) {
            return new PropertyValue(handle);
        }

        return null;
    }

    @Override
    public void detach(KafRegistry propertyName) {
        removeNativeProperty(propertyName.getId());
    }

    @Override
    public List<KafRegistry> getAttachments() {
        return PropertyNameUtil.toPropertyNames(getNativePropertyNames());
    }

    @Override
    public void bind(StyleEnums.NamespaceKind kind, SlotMap slots)
            throws KafException {
        // The slots must be an AuxiliaryData wrapper, or the cast throws ClassCastException.
        setAuxiliaryDataNative(kind.getValue(), ((AuxiliaryData) slots).getHandle());
    }

    @Override
    public long getBinding(StyleEnums.NamespaceKind namespaceKind)
            throws KafException {
        return getAuxiliaryDataIDNative(namespaceKind.getValue());
    }

    @Override
    public void dispose() {
        deleteNativeObject();
    }

    private native void deleteNativeObject();

    private native void setNativeProperty(long id, long propertyValueHandle);

    private native long getNativeProperty(long id);

    private native void removeNativeProperty(long id);

    private native long[] getNativePropertyNames();

    private native void setAuxiliaryDataNative(long nativeNamespaceKind,
                                               long auxiliaryDataHandle) throws KafException;

    private native long getAuxiliaryDataIDNative(long nativeNamespaceKind)
            throws KafException;
}
