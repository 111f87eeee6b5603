/*
 * Base state and default behaviour shared by the container elements: a timestamp, an optional
 * custom id, a property map, two view sources, a parent link, a list of relations, a content
 * subtype and a page template. The subtype acts as a one-way lock: it starts as EMPTY, the first
 * setContainerSubType or ensureWritable call fixes it, and any later check against a different
 * kind throws DocumentRuntimeException. Every child operation here throws
 * DocumentRuntimeException, so a type that accepts children has to override them. The page
 * template link is filled in from the other side, when a PageTemplateContainer is built around
 * this container.
 */
package com.amazon.B.d.e.elements;

import com.amazon.book.model.ContainerRelation;
import com.amazon.book.model.ContentItemBase;
import com.amazon.book.model.SectionItem;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ResourceType;
import com.amazon.reflow.layout.exception.DocumentRuntimeException;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyMapImpl;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class that act as a base implementation for Container
 * 
 * 
 */
public abstract class Container extends ContentItemBase implements Container2 {
	
	/**
	 * Starts at 0 and changes only through setTimestamp.
	 */
	private long timestamp;
	/**
	 * Not set in the constructor, so getCustomId returns null until setCustomId is called.
	 */
	private Long id2;
	/**
	 * Created once and never replaced; getDebugInfo hands out this same instance, so callers that
	 * change the returned map change this container's map.
	 */
	private final PropertyMap properties;
	/**
	 * Returned by getStyleSheet; reset() sets it back to null, while the value behind getStyle is
	 * kept.
	 */
	private ViewSource beforeStyle;
	private ViewSource afterStyle;
	private Container2 parent;
	/**
	 * Appended by addActivator in call order with duplicates allowed; getResources wraps it in a
	 * read-only view that still shows later additions.
	 */
	private final List<ContainerRelation> activators;
	/**
	 * EMPTY means no kind has been fixed yet, and checkSubType accepts any kind while the value is
	 * EMPTY.
	 */
	protected ContentKind containerSubType;
	/**
	 * Null until setPageTemplate runs, which the PageTemplateContainer constructor does, so
	 * getNativeContainer returns null for a container never wrapped in a template.
	 */
	protected SectionItem pageTemplate;
	
	public Container() {
		timestamp = 0;
		properties = new PropertyMapImpl();
		beforeStyle = null;
		afterStyle = null;
		activators = new ArrayList<ContainerRelation>();
		parent = null;
		containerSubType = ContentKind.EMPTY;
	}
	
	@Override
	public long getTimestamp() {
		return timestamp;
	}
	
	@Override
	public void setTimestamp(final long aTimestamp) {
		timestamp = aTimestamp;
	}
	
	@Override
	public Long getCustomId() {
		return id2;
	}
	
	@Override
	public void setCustomId(final Long aCustomId) {
		id2 = aCustomId;
	}
	
	@Override
	public PropertyMap getDebugInfo() {
		return properties;
	}
	
	@Override
	public ViewSource getStyleSheet() {
		return beforeStyle;
	}
	
	@Override
	public ViewSource getStyle() {
		return afterStyle;
	}
	
	@Override
	public void setStyle(final @NonNull ViewSource aStyle) {
		afterStyle = aStyle;
	}
	
	@Override
	public void setStyleSheet(final @NonNull ViewSource aStyle) {
		beforeStyle = aStyle;
	}
	
	@Override
	public void reset() {
		beforeStyle = null;
	}
	
	@Override
	public ContentKind getContainerId() {
		return containerSubType;
	}
	
	@Override
	public void addActivator(final @NonNull ContainerRelation aActivator) {
		activators.add(aActivator);
	}
	
	@Override
	public Container2 getParent() {
		return parent;
	}
	
	@Override
	public ResourceType getType() {
		return ResourceType.CONTAINER;
	}

	@Override
	public void insertChild(final @NonNull Container2 aChildContainer, final int aIndex) {
		// Throws whatever the index or child; the message names EMPTY and this container's id.
		throw new DocumentRuntimeException("Cannot insert Child to a Container of sub type " + ContentKind.EMPTY
				+ ". Container ID : " + getId());
	}
	
	@Override
	public void removeChildAt(final int aIndex) {
		throw new DocumentRuntimeException("Cannot remove Child from a container of sub type " + ContentKind.EMPTY
				+ ". Container ID : " + getId());
	}
	
	@Override
	public void removeChild(final @NonNull Container2 aChildContainer) {
		throw new DocumentRuntimeException("Cannot remove Child from a container of sub type " + ContentKind.EMPTY
				+ ". Container ID : " + aChildContainer.getId() + ". Container ID : " + getId());
	}
	
	@Override
	public List<Container2> getChildren2() {
		throw new DocumentRuntimeException("Cannot call getChildren() in a container of sub type " + ContentKind.EMPTY
				+ ". Container ID : " + getId());
	}
	
	@Override
	public List<ContainerRelation> getResources() {
		// Callers cannot add through this view; addActivator is the only way in.
		return Collections.unmodifiableList(activators);
	}
	
	@Override
	public int getChildCount() {
		throw new DocumentRuntimeException("Cannot call getChildrenCount() in a container of sub type " + ContentKind.EMPTY
				+ ". Container ID : " + getId());
	}
	
	@Override
	public void addChild(final @NonNull Container2 aChildContainer) {
		throw new DocumentRuntimeException("Cannot call appendChild() in container of sub type " + ContentKind.EMPTY
				+ ". Container ID : " + getId());
	}
	
	/**
	 * Set the parent of the container
	 *
	 * @param aParent {@link Container2} represents parent of the container
	 */
	@SuppressWarnings("WeakerAccess")
	protected void setParent(final Container2 aParent) {
		// No null check, so passing null detaches the container from its parent.
		parent = aParent;
	}
	
	/**
	 * Check whether the given container subtype is same as the current container sub type or not
	 *
	 * @param aContainerSubType {@link ContentKind} represents sub type to which current subtype comparison will performed.
	 * @throws DocumentRuntimeException if the sub type does not match and the current sub type is not EMPTY
	 */
	protected void checkSubType(final @NonNull ContentKind aContainerSubType) {
		// Passes when the kinds match or nothing is fixed yet. With containerSubType EMPTY and
		// argument STORYLINE, the second clause is false and nothing is thrown; with
		// containerSubType STORYLINE and argument EMPTY, both clauses are true and it throws.
		if (!aContainerSubType.equals(containerSubType) && !ContentKind.EMPTY.equals(containerSubType)) {
			throw new DocumentRuntimeException("Unable to perform operation related to " + aContainerSubType
					+ " in Container of Sub Type " + containerSubType + ". Container ID : " + getId());
		}
	}
	
	/**
	 * Set the container sub type
	 *
	 * @param aContainerSubType {@link ContentKind} represents sub type to set
	 */
	protected void setContainerSubType(final ContentKind aContainerSubType) {
		// The check runs before the assignment so a conflicting kind throws with the field
		// unchanged. Setting EMPTY after a kind is fixed also throws, which is why the clear()
		// methods assign EMPTY to the field directly.
		checkSubType(aContainerSubType);
		containerSubType = aContainerSubType;
	}
	
	protected void ensureReadable(final ContentKind aContainerSubType) {
		// Only checks; unlike ensureWritable it does not fix the kind, so an EMPTY container stays
		// EMPTY.
		checkSubType(aContainerSubType);
	}

	protected void ensureWritable(final ContentKind aContainerSubType) {
		// Checks and then fixes the kind, so the first writer decides the subtype for every later
		// reader and writer.
		setContainerSubType(aContainerSubType);
	}

	@Override
	public SectionItem getNativeContainer() {
		return pageTemplate;
	}
	
	public void setPageTemplate(final @NonNull SectionItem aPageTemplate) {
		pageTemplate = aPageTemplate;
	}
}
