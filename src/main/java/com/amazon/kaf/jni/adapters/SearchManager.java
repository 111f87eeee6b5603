/*
 * Wraps a native search manager whose single operation builds an index over a data property. The
 * property's location is passed to native code as a table name and a column name.
 */
package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.SearchManagerApi;

/**
 * An implementation of the Search Manager
 * {@link SearchManagerApi}
 */
public class SearchManager extends JNIHandle implements SearchManagerApi {

	SearchManager(long handle) {
		super(handle);
	}

	@Override
	public boolean createIndex(String tokenIdentifier, String userSuitableToken, KafRegistry dataPropertyName)
			throws KafException {
		// The registry entry is split into its table name and its column's name. The native
		// boolean result is returned as is.
		return createIndexNative(tokenIdentifier, userSuitableToken, dataPropertyName.getTableName(), dataPropertyName.getColumn()
				.getName());
	}

	@Override
	public void dispose() {
		deleteNativeObject();

	}

	private native boolean createIndexNative(String tokenIdentifier, String userSuitableToken, String table,
			String column);

	private native void deleteNativeObject();

}
