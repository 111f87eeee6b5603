package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/** 
 *
 * PathBundleApi wraps up access to a path bundle.   
 * 
 */
public interface PathBundleApi extends NativeObject {
	
	long getCount();
	
	/**
	 * Returns an int, the index under which the values can be read back with getValues.
	 */
	int addValues(final List<PropertyValueApi> vals) throws KafException;
	
	List<PropertyValueApi> getValues(final int index) throws KafException;
	
}
