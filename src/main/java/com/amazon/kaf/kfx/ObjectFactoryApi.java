/*
 * Declares one factory that builds the document object kinds: templates, sections, storylines,
 * resources, pages and containers, page iterators, navigation lists and units, positions and
 * offsets, text, embedded, video and interactive elements, fonts, styles, ranges and metadata.
 * Each default method forwards its arguments unchanged to one abstract member, so an
 * implementation only supplies the abstract calls. Positions, offsets, text elements, shared
 * buffers and embedded, video and interactive elements are built without the checked KafException;
 * the other creators declare it. dispose is the single teardown call.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.ListIterator;

/** 
 *
 * ObjectFactoryApi provides an interface for creating document types. 
 * 
 */
public interface ObjectFactoryApi {

	/* Element */
	
	PageTemplateApi getPageTemplate() throws KafException;

	/**
	 * A default's name need not match what it builds: createElementBinding returns the page
	 * template, and the defaults below follow the same pattern, so go by the return type.
	 */
	default PageTemplateApi createElementBinding() throws KafException { return getPageTemplate(); }
	
	/* Document elements */
	
	SectionApi getSection() throws KafException;

	default SectionApi createSection() throws KafException { return getSection(); }

	StorylineApi getStoryline() throws KafException;

	default StorylineApi createPageSequence() throws KafException { return getStoryline(); }

	ResourceApi getResource() throws KafException;

	/**
	 * createStyleNode returns the result of getResource, a ResourceApi.
	 */
	default ResourceApi createStyleNode() throws KafException { return getResource(); }

	ImageContainerApi getImageContainer() throws KafException;

	default ImageContainerApi createContainerHolder() throws KafException { return getImageContainer(); }

	/**
	 * There are two overloads, one that takes no argument and one that takes an EmbeddedElementApi
	 * node; createPage mirrors both.
	 */
	Page getContainer() throws KafException;

	default Page createPage() throws KafException { return getContainer(); }

	Page getContainer(final EmbeddedElementApi node) throws KafException;

	default Page createPage(final EmbeddedElementApi node) throws KafException { return getContainer(node); }
	
	/**
	 * Three overloads take a storyline, a parent page, or both. openPage has an overload for each;
	 * getStoryHandle and getStorylineHandle cover the storyline form, and containerIterator,
	 * createIterator and getPageHandle cover the parent form.
	 */
	PageHandle getContainerIterator(final StorylineApi seq) throws KafException;

	default PageHandle openPage(final StorylineApi seq) throws KafException { return getContainerIterator(seq); }

	default PageHandle getStoryHandle(final StorylineApi seq) throws KafException { return getContainerIterator(seq); }

	default PageHandle getStorylineHandle(final StorylineApi seq) throws KafException { return getContainerIterator(seq); }

	PageHandle getContainerIterator(final Page parent) throws KafException;

	default PageHandle openPage(final Page parent) throws KafException { return getContainerIterator(parent); }

	default PageHandle containerIterator(final Page parent) throws KafException { return getContainerIterator(parent); }

	default PageHandle createIterator(final Page parent) throws KafException { return getContainerIterator(parent); }

	default PageHandle getPageHandle(final Page parent) throws KafException { return getContainerIterator(parent); }
	
	PageHandle getContainerIterator(final StorylineApi seq, final Page parent) throws KafException;

	default PageHandle openPage(final StorylineApi seq, final Page parent) throws KafException { return getContainerIterator(seq, parent); }

	/* Container */
	
	SlotMap getAuxData(final boolean isAnchorMap) throws KafException;

	default SlotMap createSlotMap(final boolean isAnchorMap) throws KafException { return getAuxData(isAnchorMap); }

	/**
	 * isNaturalOrder is forwarded as given by createCompositeContainer.
	 */
	TextContainerApi getTextContainer(boolean isNaturalOrder) throws KafException;

	default TextContainerApi createCompositeContainer(boolean isNaturalOrder) throws KafException { return getTextContainer(isNaturalOrder); }

	/**
	 * This takes int offsets, while getRange takes long ones; createOffsetRange passes both ends
	 * through unchanged.
	 */
	StyleEventApi getStyleEvent(final int start, final int end) throws KafException;

	default StyleEventApi createOffsetRange(final int start, final int end) throws KafException { return getStyleEvent(start, end); }
	
	NavigationContainerApi getNavigationContainer(final StyleEnums.NavigationType type) throws KafException;

	default NavigationContainerApi createSequence(final StyleEnums.NavigationType type) throws KafException { return getNavigationContainer(type); }
	
	NavigationUnitApi getNavigationUnit(final PositionApi position) throws KafException;

	default NavigationUnitApi createLayoutNode(final PositionApi position) throws KafException { return getNavigationUnit(position); }
	
	/**
	 * getMetadata, like createPathBundle, has no default alias.
	 */
	Metadata getMetadata() throws KafException;

	CatalogApi getCatalog() throws KafException;

	default CatalogApi createChildSet() throws KafException { return getCatalog(); }

	RangeApi getRange(final long start, final long end) throws KafException;

	default RangeApi createRange(final long start, final long end) throws KafException { return getRange(start, end); }

	/* Content */

	StyleApi getStyle() throws KafException;

	/**
	 * createPropertyIndex returns the result of getStyle, a StyleApi.
	 */
	default StyleApi createPropertyIndex() throws KafException { return getStyle(); }

	/**
	 * getAnchor builds a ContentContainer, and createContentContainer reaches the same call.
	 */
	ContentContainer getAnchor() throws KafException;

	default ContentContainer createContentContainer() throws KafException { return getAnchor(); }

	EmbeddedFontApi getFont() throws KafException;

	/**
	 * createPropertyContainer returns the result of getFont, an EmbeddedFontApi.
	 */
	default EmbeddedFontApi createPropertyContainer() throws KafException { return getFont(); }

	/**
	 * Pairs a long id with an OffsetType made by one of the two createOffset overloads: either a
	 * single long offset, or a double start and a double end.
	 */
	PositionApi createPosition(final long id, final OffsetType offset);

	default PositionApi createLocation(final long id, final OffsetType offset) { return createPosition(id, offset); }

	OffsetType createOffset(final long offset);

	OffsetType createOffset(final double start, final double end);

	TextElementApi createTextElement(final String name);

	default TextElementApi createNode(final String name) { return createTextElement(name); }

	UnicodeBufferApi createSharedBuffer(final String name);

	default UnicodeBufferApi createRef(final String name) { return createSharedBuffer(name); }

	EmbeddedElementApi createEmbeddedElement(final Page child);

	default EmbeddedElementApi createLeaf(final Page child) { return createEmbeddedElement(child); }

	/**
	 * Returns a String for the name given and can throw KafException; resolve forwards to it and
	 * returns that string unchanged.
	 */
	String insertResourceStream(final String name) throws KafException;

	default String resolve(final String name) throws KafException { return insertResourceStream(name); }
	
	/* Style */

	VideoElementApi createVideoElement(final ResourceApi node);

	default VideoElementApi createStyleEntry(final ResourceApi node) { return createVideoElement(node); }

	/**
	 * The type and the resource node are both forwarded unchanged by createTarget.
	 */
	InteractiveElementApi createInteractiveElement(final StyleEnums.InlineElementType type, final ResourceApi node);

	default InteractiveElementApi createTarget(final StyleEnums.InlineElementType type, final ResourceApi node) { return createInteractiveElement(type, node); }
	
	/**
	 * Unlike the other element creators it declares KafException; createContainerFactory passes
	 * the parent page through.
	 */
	InlineElementApi createInlineElement(final Page parent) throws KafException;

	default InlineElementApi createContainerFactory(final Page parent) throws KafException { return createInlineElement(parent); }

	/* KAF */

	ListIterator<IndexedValueApi> getCharacterIterator(final TextContainerApi page) throws KafException;

	default ListIterator<IndexedValueApi> textIterator(final TextContainerApi page) throws KafException { return getCharacterIterator(page); }

	default ListIterator<IndexedValueApi> iterate(final TextContainerApi page) throws KafException { return getCharacterIterator(page); }
	
	KvgContainerApi getKvgContainer() throws KafException;

	default KvgContainerApi createChildList() throws KafException { return getKvgContainer(); }
	
	PathBundleApi createPathBundle() throws KafException;
	
	RubyContentApi createRubyContent() throws KafException;

	default RubyContentApi createPageLayout() throws KafException { return createRubyContent(); }

	/**
	 * createNavigation and createNavigationUnit repeat createSequence and createLayoutNode: both
	 * pairs reach getNavigationContainer and getNavigationUnit.
	 */
	default NavigationContainerApi createNavigation(final StyleEnums.NavigationType type) throws KafException { return getNavigationContainer(type); }

	default NavigationUnitApi createNavigationUnit(final PositionApi position) throws KafException { return getNavigationUnit(position); }

	void dispose();

	/**
	 * createChildIndex, like createPageLayout, forwards to createRubyContent.
	 */
	default RubyContentApi createChildIndex() throws KafException { return createRubyContent(); }

}
