/*
 * A text container that can instead carry a storyline, stored in a StoryLineHolder and guarded by
 * the STORYLINE subtype: setStoryLine fixes that subtype and getStoryLine checks it. clear() drops
 * the children, the text and the storyline and unlocks the subtype. Its visitor walk is gated by
 * visitLink and answered by canVisitLink. isScrollable looks at the style sheet of this element
 * and then of its direct parent for a horizontal writing mode combined with text-combine set to
 * all.
 */
package com.amazon.B.d.e.elements;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.visitor.ContentTraverser;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * An Container implementation used for containers whose type is TEXT, also
 * defined as {@link ScrollableContainer}.
 * 
 */
public final class TextElement extends TextContainer  implements ScrollableContainer{

	/**
	 * Created once in the constructor and emptied, not replaced, by clear().
	 */
	private final StoryLineHolder storyLineHandler;
	
	public TextElement() {
		storyLineHandler = new StoryLineHolder();
		
	}

	@Override
	public ContentNode getStoryLine() {
		// On an EMPTY container the check passes and the holder returns null; on a container fixed
		// to another kind it throws.
		checkSubType(ContentKind.STORYLINE);
		return storyLineHandler.getStoryLine();
	}

	@Override
	public void setStoryLine(final @NonNull ContentNode aStoryLine) {
		// The subtype is fixed before the node is stored, so a conflicting container throws with
		// the holder unchanged.
		setContainerSubType(ContentKind.STORYLINE);
		storyLineHandler.setStoryLine(aStoryLine);
	}
	
	@Override
	public ElementType2 getContainerType() {
		return ElementType2.TEXT;
	}

	@Override
	public void clear() {
		children.clear();
		text.clear();
		storyLineHandler.clear();
		// Direct assignment because setContainerSubType would reject going from STORYLINE back to
		// EMPTY.
		containerSubType = ContentKind.EMPTY;
	}

	@Override
	public List<Boolean> filter(final @NonNull List<Visitor> aVisitors,
			final @NonNull VisitedRegistry aVisitorContext) {
		List<Visitor> headerAcceptedVisitors = new ArrayList<>(aVisitors.size());
		for(Visitor visitor : aVisitors){
			// Visitors returning false are left out of the traversal but still get a result entry.
			if(visitor.visitLink(this)){
				headerAcceptedVisitors.add(visitor);
			}
		}
		ContentTraverser headerTraverser = new ContentTraverser(this, aVisitorContext);
		headerTraverser.traverse(headerAcceptedVisitors);
		
		List<Boolean> result = new ArrayList<Boolean>(aVisitors.size());
		for(Visitor visitor : aVisitors){
			result.add(visitor.canVisitLink(this));
		}
		return result;						
 	}
	@Override
	public boolean isScrollable() {
		// This element's own style sheet is checked first and the direct parent's second;
		// ancestors above the parent are not examined. A null style sheet or descriptor at either
		// level just moves on to the next check.
		if (getStyleSheet() != null && getStyleSheet().getDescriptor() != null
				&& isHorizontalTextCombined(getStyleSheet().getDescriptor())) {
			return true;
		} else if (getParent() != null && getParent().getStyleSheet() != null &&
				getParent().getStyleSheet().getDescriptor() != null &&
				isHorizontalTextCombined(getParent().getStyleSheet().getDescriptor())) {
			return true;
		}
		return false;
	}

	private boolean isHorizontalTextCombined(PropertyMap descriptor) {
		// Both properties must be present, and both comparisons ignore case. A descriptor whose
		// writing mode equals the HORIZONTAL_TB string and whose text-combine is "ALL" gives true;
		// the same descriptor without text-combine gives false.
		if (descriptor.hasProperty(PropertyKey.WRITING_MODE) && descriptor.getProperty(PropertyKey.WRITING_MODE).getString()
				.equalsIgnoreCase(WritingMode.HORIZONTAL_TB.getWritingModeString()) && descriptor.hasProperty(PropertyKey.TEXT_COMBINE) &&
				descriptor.getProperty(PropertyKey.TEXT_COMBINE).getString().equalsIgnoreCase("all")) {
			return true;
		}
		return false;
	}
}
