package com.amazon.kaf.kfx;

/**
 * Read access to the parts of a loaded document, each looked up by a numeric id.
 */
public interface DocumentStore {
	Attachments getRoot();

	ContentEntry getEntryById(long id);

	SlotMap getSymbolTable(long lookupID);

	SectionApi getSectionById(long id);

	/**
	 * Finds the section for a reading-order entry and a numeric key.
	 */
	SectionApi findSection(ReadingOrderApi operation, long reason);

	PageSettings getStyle(long weight);

	java.util.List<String> listKeys(StyleEnums.ElementType2 local);

	Sheet getSheet(long id);

	/**
	 * Drops everything the store holds.
	 */
	void clear();

	ItemList getDefaults();

	Page getFragment(long lookup);

	Profile getProfile(long last);

	Asset getAsset(long lookup);

	PathBundleApi getResource(long symbol);
}
