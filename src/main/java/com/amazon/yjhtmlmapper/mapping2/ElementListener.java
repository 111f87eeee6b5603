package com.amazon.yjhtmlmapper.mapping2;

import com.amazon.yj.callback.CallbackRegistry;

/**
 * Listener to hook into parsing of HTML documents.
 */
public interface ElementListener extends CallbackRegistry {

}
