package com.amazon.adapter.common.callback2;

import com.amazon.adapter.common.conversion.PageData;
import com.amazon.error.CheckedLoggingException;

import java.util.List;

/**
 * Callback that receives a batch of page data items and may fail with a checked logging exception.
 */
public interface ItemListCallback {
    /**
     * Callback method that is invoked with a list of items.
     *
     * @param items - The items.
     */
    void onItems(List<PageData> items) throws CheckedLoggingException;
}
