/*
 * Declares an element bound to a ResourceApi that has a StyleEnums.InlineElementType, holds
 * properties keyed by KafSymbol and four string fields (title, description, alt text, file path),
 * and is written out through serialize under a string. Each default method forwards to one
 * abstract member and adds no logic of its own, so several names share one call. setLabel and
 * setTarget both go to setTitle, setRole and setName to setDescription, setSource to setFilePath,
 * and setUid to setAltText. setNode and setAnchor both forward the resource to initialize.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/** <p>
 * Shared base for style targets.
 * </p>
 */
public interface InteractiveElementApi {
	
	StyleEnums.InlineElementType getType();

	void initialize(final ResourceApi resource);

	boolean setProperty(final KfxSymbol property, final PropertyValueApi expect);

	PropertyValueApi getProperty(final KfxSymbol property);

	void updateReferredResources();

	ResourceApi getResource();

	void setTitle(final String title);

	void setDescription(final String desc);

	void setAltText(final String text);

	void setFilePath(final String path);

	String getTitle();

	String getDescription();

	String getFilePath();

	String getAltText();

	String getId();

	void dispose();

	void serialize(final String id) throws KafException;

	default StyleEnums.InlineElementType getKind() { return getType(); }

	default StyleEnums.InlineElementType getInlineType() { return getType(); }

	default void setNode(final ResourceApi node) { initialize(node); }

	default void setAnchor(final ResourceApi anchor) { initialize(anchor); }

	/**
	 * Forwards to setProperty and returns its boolean, so checking a value this way goes through
	 * the same call as a property write.
	 */
	default boolean hasValue(final KfxSymbol property, final PropertyValueApi expect) { return setProperty(property, expect); }

	default PropertyValueApi getValue(final KfxSymbol property) { return getProperty(property); }

	/**
	 * clear and removeAnchor both only call updateReferredResources; neither does anything else in
	 * the default.
	 */
	default void clear() { updateReferredResources(); }

	default void removeAnchor() { updateReferredResources(); }

	default ResourceApi getNode() { return getResource(); }

	default ResourceApi getAnchor() { return getResource(); }

	default void setLabel(final String label) { setTitle(label); }

	/**
	 * setTarget and setLabel both call setTitle, and getTarget and getLabel both call getTitle, so
	 * a value set through one of these defaults is read back through the other.
	 */
	default void setTarget(final String target) { setTitle(target); }

	default void setRole(final String role) { setDescription(role); }

	default void setName(final String name) { setDescription(name); }

	default void setSource(final String source) { setFilePath(source); }

	/**
	 * setUid goes to setAltText and getUid reads getAltText; this is separate from assignUid,
	 * which goes to serialize.
	 */
	default void setUid(final String uid) { setAltText(uid); }

	default String getTarget() { return getTitle(); }

	default String getName() { return getDescription(); }

	default String getRole() { return getDescription(); }

	default String getSource() { return getFilePath(); }

	default String getUid() { return getAltText(); }

	default String getLabel() { return getTitle(); }

	/**
	 * setId and assignUid both forward the string to serialize and, unlike the plain setters, can
	 * throw KafException.
	 */
	default void setId(final String id) throws KafException { serialize(id); }

	default void assignUid(final String uid) throws KafException { serialize(uid); }

}
