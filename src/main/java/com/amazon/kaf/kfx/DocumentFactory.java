/*
 * Central factory for the document model: it builds sections, page sequences, style nodes, pages
 * and containers, plus the ranges, positions, offsets, content nodes and style targets that link
 * them. Calls that create or open document objects declare KafException, while the light builders
 * for positions, offsets, nodes, refs, leaves, style entries and targets do not. createPosition
 * takes an id and an OffsetType, such as one made by createOffset.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.ListIterator;

/** 
 *
 * DocumentFactory provides an interface for creating document types. 
 * 
 */
public interface DocumentFactory {

	/* Element */
	
	ElementBinding createElementBinding() throws KafException;
	
	/* Document elements */
	
	SectionApi createSection() throws KafException;

	PageSequence createPageSequence() throws KafException;

	StyleNode createStyleNode() throws KafException;

	ContainerHolder createContainerHolder() throws KafException;

	Page createPage() throws KafException;

	Page createPage(final LeafNode node) throws KafException;
	
	/**
	 * openPage has three overloads: sequence only, parent only, or both; each returns a PageHandle
	 * and declares KafException.
	 */
	PageHandle openPage(final PageSequence seq) throws KafException;

	PageHandle openPage(final Page parent) throws KafException;
	
	PageHandle openPage(final PageSequence seq, final Page parent) throws KafException;

	/* Container */
	
	SlotMap createSlotMap(final boolean isAnchorMap) throws KafException;

	/**
	 * The isNaturalOrder flag is set at creation, while CompositeContainer.setRegions also takes a
	 * respectNaturalOrder flag on each call.
	 */
	CompositeContainer createCompositeContainer(boolean isNaturalOrder) throws KafException;

	/**
	 * Takes int bounds and returns a StyleEventApi, whereas createRange below takes long bounds
	 * and returns a RangeApi.
	 */
	StyleEventApi createOffsetRange(final int start, final int end) throws KafException;
	
	ContentSequence createSequence(final StyleEnums.NavigationType type) throws KafException;
	
	LayoutNode createLayoutNode(final PositionApi position) throws KafException;
	
	Metadata getMetadata() throws KafException;

	ChildSet createChildSet() throws KafException;

	RangeApi createRange(final long start, final long end) throws KafException;

	/* Content */

	PropertyIndex createPropertyIndex() throws KafException;

	ContentContainer createContentContainer() throws KafException;

	EmbeddedFontApi createPropertyContainer() throws KafException;

	PositionApi createPosition(final long id, final OffsetType offset);

	/**
	 * A single long offset; the overload below takes a double start and end instead.
	 */
	OffsetType createOffset(final long offset);

	OffsetType createOffset(final double start, final double end);

	EncodedContentNode createNode(final String name);

	NamedRef createRef(final String name);

	LeafNode createLeaf(final Page child);

	String resolve(final String name) throws KafException;
	
	/* Style */

	StyleEntry createStyleEntry(final StyleNode node);

	/**
	 * The target is built from an inline element type and the StyleNode it styles;
	 * createStyleEntry takes only the node.
	 */
	StyleTarget createTarget(final StyleEnums.InlineElementType type, final StyleNode node);
	
	InlineElementApi createContainerFactory(final Page parent) throws KafException;

	/* KAF */

	ListIterator<IndexedValueApi> iterate(final CompositeContainer page) throws KafException;
	
	ChildListContainer createChildList() throws KafException;
	
	PathBundleApi createPathBundle() throws KafException;
	
	ChildIndex createChildIndex() throws KafException;

}
