package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditional property expression whose children are nested conditions.
 */
public class Condition extends JNIHandle implements TreeNode {
    /**
     * Wraps a native condition expression through its handle. Setting a value pushes a parameter
     * handle into native code, reading the value wraps a non-zero handle, and children are
     * returned as nested Condition wrappers.
     */
    Condition(long nativeHandle) {
        super(nativeHandle);
    }

    @Override
    public void dispose() {
        // nothing is released here
    }

    @Override
    public void setValue(PropertyValueApi value) {
        // The value must be the JNI PropertyValue adapter, or the cast throws ClassCastException.
        pushNativeParameter(((PropertyValue) value).getHandle());
    }

    @Override
    public PropertyValueApi getValue() {
        long nativeHandle = getNativeValueHandle();
        if (nativeHandle != 0 ){
            return new PropertyValue(nativeHandle);
        } else {
            return null;
        }
    }

    @Override
    public List<TreeNode> getChildren() {
        long [] nativeChildrenHandles = getNativeExpression();
        // A null native array gives null rather than an empty list, so callers must check for
        // null. Each handle in the array becomes a new Condition wrapper, in array order.
        if (nativeChildrenHandles == null) {
            return null;
        }
        List<TreeNode> childrenList = new ArrayList<TreeNode>();
        for (long i : nativeChildrenHandles) {
            childrenList.add(new Condition(i));
        }

        return childrenList;
    }

    private native void pushNativeParameter(long valueHandle);

    private native long getNativeValueHandle();

    private native long [] getNativeExpression();
}
