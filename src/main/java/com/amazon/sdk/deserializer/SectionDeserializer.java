/*
 * Turns the reading order's sections into layout sections, one per section name, in the order the
 * names are listed. For each section, every page template's page goes through deserializeTemplate,
 * which builds a container through ElementFactory and fills it from a storyline or a content list.
 * The item's container is then registered in the context as that page's fragment. The page's typed
 * leaf properties are decoded into the container's property map, and the item is appended to the
 * section. A null section or a null item stops the whole run with a checked failure naming the
 * section or page id.
 */
package com.amazon.sdk.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageTemplateApi;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.ReadingOrderApi;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.logging.Logger;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.Section;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.document.model.value.PropertyMap;

import java.util.ArrayList;
import java.util.List;

/**
 * This class deserialize KFX Reading Order to sections, page templates and
 * property list inside the page template.
 */
public class SectionDeserializer {
	private static final Logger logger = MessageLoaderFactory.getInstance();

	private final ReadingOrderApi source;

	private final DeserializationContext context;

	private final BookFactory sectionFactory;


	/** Constructor instantiates the required parameters. */
	public SectionDeserializer(final ReadingOrderApi source,
			final DeserializationContext context) throws CheckedLoggingException {
		this.source = source;
		this.context = context;

		// The book factory comes from the context, so sections, containers and styles are all made
		// by the same factory the other deserializers use.
		sectionFactory = context.getDocumentDataFactory();
	}

	public List<Section> deserializeSections() throws CheckedLoggingException {
		try {
			final List<Section> sections = new ArrayList<Section>();
			for (final String name : source.getSectionNames()) {
				// Section names are resolved to symbol ids first because the symbol table looks
				// sections up by id, not by name.
				final long sectionId = context.getYjBook().getSymbolId(name);
				final SectionApi sectionItem = context.getYjBook().getSymbolTable().getSection(sectionId);
				logger.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG,"Deserialization started for section: " + sectionItem.getId());
				Section section = sectionFactory.createSection(name);
				if (section == null) {
					throw new CheckedLoggingException(MessageCode
							.KCFUNIFIEDSDKSERDES_DESERIALIZER_SECTION_SDK_FAILURE, String.valueOf(sectionItem.getId()));
				} else {
					for (final PageTemplateApi pageTemplate : sectionItem.getPageTemplates()) {
						final Page page = pageTemplate.getPage();
						final SectionItem item = deserializeTemplate(page);
						if(item == null){
							throw new CheckedLoggingException(MessageCode
									.KCFUNIFIEDSDKSERDES_DESERIALIZER_PAGETEMPLATE_SDK_FAILURE, String.valueOf(page.getId()));
						}
						// Registered before the properties are decoded, so the context maps this
						// page to the same container whose property map is filled below.
						context.putFragment(page, item.getContainer());
						final PropertyMap map = item.getContainer().getProperties();

						final PropertyDeserializer propertyDeserializer = new PropertyDeserializer(context);
						final List<KafRegistry> leaves = page.getLeaves();
						// A fresh property list per page keeps one template's properties from
						// carrying over into the next.
						final PropertyListApi propertyList = context.getYjBook().getBackup()
								.createPropertyList(context.getYjBook());
						for (final KafRegistry leaf : leaves) {
							try {
								// Leaves with no type are skipped, so they never reach the
								// property deserializer.
								if(leaf.getType() != null) {
									propertyList.addProperty(leaf, page.getItem(leaf));
								}
							} catch (final KafException e) {
								throw new CheckedLoggingException(
										MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_PROPERTYADD_FAILURE, e);
							}
						}
						propertyDeserializer.deserializeProperties(propertyList, map);
						section.addContent(item);
					}
					sections.add(section);
					logger.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG,"Deserialization finished for section: " + sectionItem.getId());

				}
			}
			return sections;
		} catch (CheckedLoggingException e) {
			throw e;
		} catch (final Exception e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_SECTION_FAILURE, e);
		}
	}

	private SectionItem deserializeTemplate(final Page page) throws CheckedLoggingException {
		try {
			SectionItem item = null;
			StorylineDeserializer storylineDeserializer = new StorylineDeserializer(context);
			ContentNode contentNode = null;
			// Only TEXT and CONTAINER pages may act as templates; any other render type fails with
			// the page-template error naming the page id.
			if(page.getRenderType()==StyleEnums.RenderType.TEXT || page.getRenderType()==StyleEnums.RenderType.CONTAINER)
			{
				final Container2 container = ElementFactory.createElement(
					page, context).deserialize();
				// A storyline goes through the context's node cache, so templates pointing at the
				// same storyline share one content node; a content list instead has its pages
				// built directly as children of this container.
				if(page.getContentType() == StyleEnums.ContentType.STORYLINE){
					contentNode = storylineDeserializer.deserializeStoryline(page.getStoryline());
					if (contentNode != null) {
						((StoryLineHolder2) container).setStoryLine(contentNode);
					}
				} else if(page.getContentType() == StyleEnums.ContentType.CONTENT_LIST){
					storylineDeserializer.deserializeChildren(page.getContentList().getPages(), container);
				}
				item = sectionFactory.createContainer(container);
			}
			else
			{
				throw new CheckedLoggingException(
					MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_PAGETEMPLATE_SDK_FAILURE, String.valueOf(page.getId()));
		}
			return item;
		} catch (CheckedLoggingException e) {
			throw e;
		} catch (final Exception e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_PAGETEMPLATE_FAILURE, e);
		}
	}

}
