package com.amazon.B.d.e.elements;

import com.amazon.reflow.layout.condition.Condition;
import com.amazon.book.model.ContentItemBase;
import com.amazon.book.model.SectionItem;
import com.amazon.document.model.enums.ResourceType;
import com.amazon.document.model.visitor.SectionTraverser;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Container representing a page template.
 */
public final class PageTemplateContainer extends ContentItemBase implements SectionItem {
	
	private final Container2 container;
	private Condition condition;
	
	public PageTemplateContainer(final @NonNull Container2 container){
		// The cast assumes every Container2 passed here is a Container; any other
		// implementation fails with ClassCastException. The container then points back to this
		// template through getNativeContainer().
		this.container = container;
		((Container)container).setPageTemplate(this);
		condition = null;
	}
	
	/**
	 * Get the attached {@link Container2}
	 * @return the attached container
	 */
	@Override
	public Container2 getContainer() {
		return container;
	}
	
	@Override
	public ResourceType getType() {
		return ResourceType.PAGE_TEMPLATE;
	}
	
	@Override
	public List<Boolean> filter(final @NonNull List<Visitor> aVisitors,
			final @NonNull VisitedRegistry aVisitorContext) {
		// Only visitors that accept the layout entry descend into the section's content; the rest
		// are skipped for the traversal but still answer below.
		List<Visitor> elementContentAcceptedVisitors = new ArrayList<>(aVisitors.size());
		for(Visitor visitor : aVisitors){
			if(visitor.visitLayout(this)){
				elementContentAcceptedVisitors.add(visitor);
			}
		}
		SectionTraverser elementContentTraverser = new SectionTraverser(this, aVisitorContext);
		elementContentTraverser.traverse(elementContentAcceptedVisitors);

		// One entry per visitor, in the same order as aVisitors, asked after traversal so each
		// answer reflects what the visitor saw inside.
		List<Boolean> result = new ArrayList<Boolean>(aVisitors.size());
		for(Visitor visitor : aVisitors){
			result.add(visitor.canVisitLayout(this));
		}
		return result;
	}
	
	@Override
	public Condition getAttachment() {
		return condition;
	}
	
	/**
	 * Once set, the attachment cannot be reset to null through this method.
	 */
	@Override
	public void setAttachment(@NonNull final Condition aCondition) {
		condition = aCondition;
	}
}
