package com.amazon.kaf.values;

import com.amazon.kaf.kfx.IndexedValueApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;

/**
 * One item of a container's content at an index: either a character code or an embedded
 * container.
 */
public class IndexedValue implements IndexedValueApi {

	private final int offset;

	private final int code;

	private final Page page;

	public IndexedValue(int offset, int code) {
		this.offset = offset;
		this.code = code;
		this.page = null;
	}

	public IndexedValue(int offset, Page page) {
		this.offset = offset;
		this.code = 0;
		this.page = page;
	}

	@Override
	public StyleEnums.StorageKind getKind() {
		return page == null ? StyleEnums.StorageKind.TEXT : StyleEnums.StorageKind.EMBEDDED_CONTAINER;
	}

	@Override
	public Page getPage() {
		return page;
	}

	@Override
	@Deprecated
	public char getChar() {
		return (char) code;
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public int getOffset() {
		return offset;
	}
}
