/*
 * Creates DataBlocks from a name, MIME type and storage backend, or loads them from a BinaryReader
 * obtained for a type and, optionally, an IonFormat.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/**
 * DataBlockFactory creates and loads DataBlock instances
 * 
 */
public interface DataBlockFactory {

	DataBlock create(final String name, final String mime, final StyleEnums.StorageBackend kind) throws KafException;

	BinaryReader reader(final String type) throws KafException;
	
	BinaryReader reader(final String type, final StyleEnums.IonFormat format) throws KafException;

	DataBlock load(final BinaryReader reader) throws KafException;
	
}
