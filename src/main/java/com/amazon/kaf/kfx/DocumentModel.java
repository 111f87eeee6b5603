/*
 * Declares a loaded book: loading from a DataBlock, mapping between symbol names and numeric ids,
 * named tables of child values keyed by KafRegistry, reading-order nodes, navigation views and
 * flags. Most defaults are plain aliases of one abstract method. The id-based getChildOf default
 * chains getNameOf, getBackup().createPropertyName and the KafRegistry overload of getChildOf.
 */
package com.amazon.kaf.kfx;

import java.util.List;

import com.amazon.kaf.error.KafException;

public interface DocumentModel {

	/**
	 * Its createPropertyName is what the id-based getChildOf default uses to turn a symbol name
	 * into a KafRegistry key.
	 */
	PropertyFactory getBackup();

	IEContentApi getOptions();

	int getCount();

	DocumentStore getSymbolTable() throws KafException;

	/**
	 * The two boolean arguments are passed through unnamed; load(DataBlock) is its own abstract
	 * method, not a default built on this one.
	 */
	void loadWith(DataBlock data, boolean s, boolean u) throws KafException;

	void removeNode(long locator) throws KafException;

	NavigationProviderApi getNodeSet() throws KafException;

	default NavigationProviderApi getNavigationRoot() throws KafException { return getNodeSet(); }

	void setKeys(List<String> keys);

	ObjectFactoryApi getCatalog() throws KafException;

	ReadingOrderApi getCurrentNode() throws KafException;

	NavigationProviderApi getSnapshot(long id) throws KafException;

	void setNamedFlag(String name, boolean flag) throws KafException;

	/**
	 * Overloads setFlags(boolean, boolean) by argument types; this one forwards to setNamedFlag,
	 * while the other is abstract.
	 */
	default void setFlags(String name, boolean flag) throws KafException { setNamedFlag(name, flag); }

	FeatureVersion findPair(String symbolTable, String local) throws KafException;

	void setPair(String name, String lookup) throws KafException;

	void setMode(boolean bool, StyleEnums.IonFormat format) throws KafException;

	void load(DataBlock data) throws KafException;

	SearchManagerApi getHistory() throws KafException;

	NavigationProviderApi getView(long language) throws KafException;

	SyncProcessor getFragments() throws KafException;

	StyleEnums.ElementType2 getDetails(long lookup) throws KafException;

	List<String> getValues(String name) throws KafException;

	void setNamedFlags(String string, boolean b3, boolean b4) throws KafException;

	List<String> listChildKeys(String local);

	List<String> getAllKeys();

	List<ReadingOrderApi> getAllNodes() throws KafException;

	ReadingOrderApi getNodeById(long arg0) throws KafException;

	void clearNode(long lookupID) throws KafException;

	void setRange(String symbolTable, String local, long begin, long end) throws KafException;

	void setFlags(boolean b2, boolean b3) throws KafException;

	void setFlag(boolean newJump) throws KafException;

	long getIdOf(String symbol) throws KafException;

	/**
	 * Alias of getIdOf, the name-to-id direction of the mapping that getNameOf reverses.
	 */
	default long getSymbolId(String symbol) throws KafException { return getIdOf(symbol); }

	IdTable getIndex() throws KafException;

	void setChild(String symbolTable, KafRegistry gid, PropertyValueApi value) throws KafException;

	/**
	 * Forwards unchanged to setChild, so adding metadata and setting a child are the same write.
	 */
	default void addMetadata(String symbolTable, KafRegistry gid, PropertyValueApi value) throws KafException { setChild(symbolTable, gid, value); }

	void removeChild(String symbolTable, KafRegistry accessor) throws KafException;

	/**
	 * Target of the id-based getChildOf default, which builds the KafRegistry location before
	 * calling it.
	 */
	PropertyValueApi getChildOf(String symbolTable, KafRegistry location) throws KafException;

	long getIdByKey(String symbolTable) throws KafException;

	/**
	 * Id-to-name lookup behind getSymbolName, getSymbolText and the id-based getChildOf; a
	 * KafException here propagates out of each of them.
	 */
	String getNameOf(long subSymbolTable1) throws KafException;

	default String getSymbolName(long id) throws KafException { return getNameOf(id); }

	default String getSymbolText(long id) throws KafException { return getNameOf(id); }

	String getKeyOf(long i) throws KafException;

	String getDefaultKey() throws KafException;

	/** Reads the value stored under a property id (see PropertyFactory.getSymbol) within the named table. */
	default PropertyValueApi getChildOf(String symbolTable, long id) throws KafException { return getChildOf(symbolTable, getBackup().createPropertyName(getNameOf(id))); }
}
