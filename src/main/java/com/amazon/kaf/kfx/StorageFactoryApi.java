/*
 * Declares three ways to get storage: open or create a DataBlock by name, MIME type and
 * StyleEnums.StorageBackend kind; build an in-memory DataStoreApi by type, with or without a
 * StyleEnums.IonFormat; and turn such a store into a DataBlock. A caller can build a store with
 * either in-memory method, then pass it to createStorageFromInMemoryStore. The five create- and
 * open-named defaults all reach the same createStorage call with the same arguments, so they
 * behave alike.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/**
 * StorageFactoryApi creates and loads DataBlock instances
 * 
 */
public interface StorageFactoryApi {

	DataBlock createStorage(final String name, final String mime, final StyleEnums.StorageBackend kind) throws KafException;

	default DataBlock create(final String name, final String mime, final StyleEnums.StorageBackend kind) throws KafException { return createStorage(name, mime, kind); }

	default DataBlock openStorage(final String name, final String mime, final StyleEnums.StorageBackend kind) throws KafException { return createStorage(name, mime, kind); }

	default DataBlock openStore(final String name, final String mime, final StyleEnums.StorageBackend kind) throws KafException { return createStorage(name, mime, kind); }

	default DataBlock openDataBlock(final String name, final String mime, final StyleEnums.StorageBackend kind) throws KafException { return createStorage(name, mime, kind); }

	default DataBlock createDataBlock(final String name, final String mime, final StyleEnums.StorageBackend kind) throws KafException { return createStorage(name, mime, kind); }

	DataStoreApi createInMemoryStore(final String type) throws KafException;

	default DataStoreApi reader(final String type) throws KafException { return createInMemoryStore(type); }
	
	DataStoreApi createInMemoryStoreWithFormat(final String type, final StyleEnums.IonFormat format) throws KafException;

	/**
	 * reader is overloaded: with only a type it reaches createInMemoryStore, and with a format it
	 * reaches createInMemoryStoreWithFormat.
	 */
	default DataStoreApi reader(final String type, final StyleEnums.IonFormat format) throws KafException { return createInMemoryStoreWithFormat(type, format); }

	DataBlock createStorageFromInMemoryStore(final DataStoreApi reader) throws KafException;

	/**
	 * load passes the store through to createStorageFromInMemoryStore and returns the DataBlock
	 * built from it.
	 */
	default DataBlock load(final DataStoreApi reader) throws KafException { return createStorageFromInMemoryStore(reader); }
	
}
