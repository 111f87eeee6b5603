package com.amazon.yjhtmlmapper.mapping2;

import com.amazon.yj.callback.Callback;

/**
 * Listener to hook into mapping between YJ and ETF properties.
 */
public interface MappingListener extends Callback {



}
