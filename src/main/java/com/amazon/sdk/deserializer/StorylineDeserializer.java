/*
 * Builds the content tree under a container. deserializeChildren turns each page of a list into a
 * container through ElementFactory, descends into nested content lists, attaches storylines, and
 * adds each child to its parent. deserializeStoryline and deserializeChildren call each other, and
 * storylines are cached in the context by id so each is built once.
 */
package com.amazon.sdk.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.StorylineApi;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.book.factory.BookFactory;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.sdk.serdes.reader.deserializers.TextContainerDeserializer;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * This class deserializes the Storylines to document StorylineApi elements
 *
 */
public class StorylineDeserializer {

	private final DeserializationContext context;
	private final BookFactory sectionFactory;


	public StorylineDeserializer(final DeserializationContext source)
			throws CheckedLoggingException {
		context = source;
		sectionFactory = context.getDocumentDataFactory();
	}

	/** Deserialize StorylineApi element */
	public ContentNode deserializeStoryline(final StorylineApi src)
			throws CheckedLoggingException {
		try {
			Validate.notNull(src);
			// On a cache hit the node that was already built is returned, so a storyline
			// referenced from several pages is shared rather than rebuilt; a new node is stored
			// only after its children are added.
			ContentNode node = context.getNode(src.getId());
			if (node == null) {
				final String name = context.getYjBook().getSymbolName(src.getId());
				node = sectionFactory.createResource(name);
				deserializeChildren(src.getContent().getPages(), node);
				context.putNode(src.getId(), node);
			}
			return node;
		} catch (CheckedLoggingException e) {
			throw e;
		} catch (final Exception ex) {
			throw new CheckedLoggingException(
					MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_STORYLINE_FAILURE,
					ex);
		}
	}

	/** Deserialize child elements of storyline or content list */
	public void deserializeChildren(final List<Page> list,
			final Container2 container)
					throws CheckedLoggingException {
		for (final Page page : list) {
			final Container2 child = ElementFactory
					.createElement(page, context).deserialize();
			// A content list is descended only when hasText reports no text for the page;
			// otherwise the child is added as built.
			if (page.getContentType() == StyleEnums.ContentType.CONTENT_LIST
					&& !TextContainerDeserializer.hasText(page)) {
				deserializeChildren(page.getContentList().getPages(), child);
			} else if(page.getContentType() == StyleEnums.ContentType.STORYLINE) {
				ContentNode contentNode = deserializeStoryline(page.getStoryline());
				if (contentNode != null) {
					((StoryLineHolder2) child).setStoryLine(contentNode);
				}
			}
			container.addChild(child);
		}
	}
}
