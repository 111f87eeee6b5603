package com.amazon.adapter.epub2;

import com.amazon.adapter.core.Adapter;
import com.amazon.adapter.core.DefaultAdapter;

/**
 * Holds one lazily created adapter shared by every caller in the process.
 */
public class AdapterHolder {
    private static Adapter adapter = null;

    public static Adapter getAdapter() {
        // The check and assignment are not synchronized, so concurrent first calls may each build
        // a DefaultAdapter.
        if (adapter == null) {
            adapter = new DefaultAdapter();
        }
        return adapter;
    }
}
