/*
 * Fills a section's page templates from its section items: each item's container is serialized
 * into a Page by buildNode, then copied by populateNode onto the root page of a template. The
 * first item reuses the template the section already holds, and each later item gets a new
 * template appended to the section. After each item the context's file map records item to
 * template and the node map records container to root page.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageTemplateApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.error.KafException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.content.serializer.ElementSerializer;
import com.amazon.content.serializer.SerializerFactory;

import java.util.Iterator;

public class PageTemplateSerializer {
	private static final Logger2 logger = MessageLoaderFactory.getInstance();
	private final SerializationContext context;

	public PageTemplateSerializer(SerializationContext context) {
		this.context = context;
	}

	public void serialize(Iterator<SectionItem> sectionItems, SectionApi section)
			throws CheckedLoggingException {
		if (sectionItems == null) {
			return;
		}
		int index = 0;
		try {
			while (sectionItems.hasNext()) {
				SectionItem sectionItem = sectionItems.next();
				Page page = buildNode(sectionItem);
				PageTemplateApi pageTemplate = null;
				// The section already holds its first page template.
				if (index == 0) {
					// Requires the section to hold at least one template before this call.
					pageTemplate = section.getPageTemplates().get(0);
				} else {
					pageTemplate = this.context.getObjectFactory().getPageTemplate();
					section.addPageTemplate(pageTemplate);
				}
				// Layout and StoryName are removed before population; populateNode sets Layout
				// again only for container pages.
				pageTemplate.removeProperty(this.context.getProperty(KfxProperty.Layout));
				pageTemplate.removeProperty(this.context.getProperty(KfxProperty.StoryName));
				populateNode(pageTemplate.getRootPage(), page);
				this.context.getFileMap().put(sectionItem, pageTemplate);
				this.context.getNodeMap().put(sectionItem.getContainer(), pageTemplate.getRootPage());
				index++;
			}
		} catch (CheckedLoggingException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PAGETEMPLATE_FAILURE, ex);
		}
	}

	private void populateNode(Page pageNode, Page contentNode)
			throws CheckedLoggingException, KafException {
		KafRegistry typeProperty = this.context.getDefaultProperty(KfxProperty.Type);

		PropertyValueApi typeValue = null;
		// The render type picks the element type: TEXT, CONTAINER, IMAGE and PLUGIN map to the
		// matching ElementType2, a container also copies its Layout value, and any other render
		// type aborts the section.
		if (contentNode.getLayout() == StyleEnums.RenderType.TEXT) {
			typeValue = this.context.getValueFactory().createTypeValue(StyleEnums.ElementType2.Text,
					this.context.getBookStore());
		} else if (contentNode.getLayout() == StyleEnums.RenderType.CONTAINER) {
			KafRegistry layoutProperty = this.context.getProperty(KfxProperty.Layout);

			typeValue = this.context.getValueFactory().createTypeValue(StyleEnums.ElementType2.Container,
					this.context.getBookStore());

			PropertyValueApi layoutValue = contentNode.getItem(layoutProperty);

			pageNode.canAttach(layoutProperty, layoutValue);
		} else if (contentNode.getLayout() == StyleEnums.RenderType.IMAGE) {
			typeValue = this.context.getValueFactory().createTypeValue(StyleEnums.ElementType2.Image,
					this.context.getBookStore());
		} else if (contentNode.getLayout() == StyleEnums.RenderType.PLUGIN) {
			typeValue = this.context.getValueFactory().createTypeValue(StyleEnums.ElementType2.Plugin,
					this.context.getBookStore());
		} else {
			throw new UnsupportedOperationException(
					"Unsupported PageTemplate container of type: " + contentNode.getLayout().getValueStr());
		}
		pageNode.canAttach(typeProperty, typeValue);
		// A storyline passes its settings to the template page; a content list passes each of its
		// sub pages to the template page's setParent; other content types do neither.
		if (contentNode.getSize() == StyleEnums.ContentType.STORYLINE) {
			pageNode.setSettings(contentNode.getSettings());
		} else if (contentNode.getSize() == StyleEnums.ContentType.CONTENT_LIST) {
			for (Page contentSubPage : contentNode.getSubPages()) {
				pageNode.setParent(contentSubPage);
			}
		}
		// Every leaf property is attached after Type and Layout.
		for (KafRegistry leafKey : contentNode.getLeaves()) {
			pageNode.canAttach(leafKey, contentNode.getItem(leafKey));
		}
	}

	private Page buildNode(SectionItem sectionItem)
			throws CheckedLoggingException, KafException {
		Container2 container = sectionItem.getContainer();
		ElementSerializer serializer = SerializerFactory.createSerializer(this.context, container);
		Page contentNode = serializer.serialize();
		// Only content-list containers have their children serialized here; other kinds return the
		// page from serialize alone.
		if (container.getContainerId() == ContentKind.CONTENT_LIST) {
			for (Page elPage : serializer.serializeAll(container.getChildren())) {
				contentNode.setParent(elPage);
			}
		}
		return contentNode;
	}
}
