/*
 * Declares lookups from long ids to the book's resources, sections, styles, sheets, fragments,
 * assets and symbol tables, along with clear and dispose. The defaults are aliases that forward to
 * getRoot, getSectionById and getProfile.
 */
package com.amazon.kaf.kfx;

public interface DocumentStore {
	Attachments getRoot();

	/**
	 * getAttachments is the same object getRoot returns.
	 */
	default Attachments getAttachments() { return getRoot(); }

	ResourceApi getEntryById(long id);

	SlotMap getSymbolTable(long lookupID);

	SectionApi getSectionById(long id);

	/**
	 * getSection and getItemByIndex both forward to getSectionById with the same id.
	 */
	default SectionApi getSection(long id) { return getSectionById(id); }

	SectionApi findSection(ReadingOrderApi operation, long reason);

	StorylineApi getStyle(long weight);

	java.util.List<String> listKeys(StyleEnums.ElementType2 local);

	RubyContentApi getSheet(long id);

	void clear();

	ItemList getDefaults();

	Page getFragment(long lookup);

	StyleApi getProfile(long last);

	EmbeddedFontApi getAsset(long lookup);

	PathBundleApi getResource(long symbol);

	void dispose();

	default SectionApi getItemByIndex(long id) { return getSectionById(id); }

	/**
	 * Despite taking a symbol-style id, this returns the StyleApi from getProfile.
	 */
	default StyleApi findSymbol(long id) { return getProfile(id); }
}
