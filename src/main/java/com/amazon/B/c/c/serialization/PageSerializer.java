/*
 * Writes page-level data from the serialization context onto the KAF pages and page templates that
 * the context maps to. Each of the four public passes walks one context map: content containers
 * become style events carrying style, properties, link and ruby data; container relations become
 * Activate structs of zoom actions; section attachments become Condition lists on page templates;
 * storyline LINK_TO anchors become LinkTo symbols. The style, activator and link passes look pages
 * up in the shared node map from container to Page, so those pages must already be there. The
 * style pass adds its timings to the shared tracker under the single "totalTime" key.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.adapter.epub2.TimingTracker;
import com.amazon.reflow.layout.condition.Condition;
import com.amazon.reflow.layout.condition.ConditionKind;
import com.amazon.reflow.layout.condition.StoryLine;
import com.amazon.book.model.ContainerRelation;
import com.amazon.book.model.SectionItem;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ZoomDirection;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.B.document.options.EnumMappings;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ContentContainer;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageTemplateApi;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.StyleEventApi;
import com.amazon.kaf.kfx.TreeNode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;

public class PageSerializer {
    /**
     * ContentStyles is the TimingTracker returned by getInstance(); PropertySerializer takes its
     * tracker from the same call.
     */
    private static final TimingTracker ContentStyles = TimingTracker.getInstance();
    private static final Logger2 Activators = MessageLoaderFactory.getInstance();
    /**
     * PageTemplates holds the serialization context, which supplies the maps, value factory,
     * property registry and book store used by every pass.
     */
    private final SerializationContext PageTemplates;
    /**
     * LinkTargets is a RubySerializer built on the same context; the style pass uses it to add
     * ruby data to each style event.
     */
    private final RubySerializer LinkTargets;

    public PageSerializer(SerializationContext context) {
        this.PageTemplates = context;
        this.LinkTargets = new RubySerializer(context);
    }

    /**
     * Builds one style event per view state of each content container and attaches the list to
     * that container's Page. Any KafException raised anywhere in the loop ends the whole pass as a
     * CheckedLoggingException.
     */
    public void serializeContentStyles() throws CheckedLoggingException {
        try {
            Iterator it = this.PageTemplates.getNodeMap().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Container2 container = (Container2) entry.getKey();
                // Only CONTENT containers are processed. Their key is also cast to TextHolder, so
                // every content container must implement it.
                if (container.getContainerId() == ContentKind.CONTENT) {
                    Page page = (Page) entry.getValue();
                    List viewstates = ((TextHolder) entry.getKey()).getViewStates();
                    List<StyleEventApi> elementStyles = new ArrayList<>();
                    for (ViewState viewstate : (List<ViewState>) viewstates) {
                        long startTime = System.nanoTime();
                        // The event is created from the view state's page count and page index
                        // exactly as given to getStyleEvent.
                        StyleEventApi keyValueElement = this.PageTemplates.getObjectFactory().getStyleEvent(viewstate.getPageCount(), viewstate.getPageIndex());
                        long totalTime = System.nanoTime();
                        ContentStyles.accumulate(totalTime - startTime, getClass(), "totalTime");
                        ViewSource source = viewstate.getSource();
                        // A new StyleSerializer runs for every view state; when it returns null,
                        // no Style property is set on the event.
                        StyleApi style = new StyleSerializer(this.PageTemplates).serialize(source);
                        if (style != null) {
                            PropertyValueApi styleSymbol = this.PageTemplates.getValueFactory().createSymbol(style.getId());
                            keyValueElement.setProperty(this.PageTemplates.getDefaultProperty(KfxProperty.Style), styleSymbol);
                        }
                        PropertyListApi propertyList = new PropertySerializer(this.PageTemplates).serializeProperties(viewstate.getPageSource());
                        for (KafRegistry property : propertyList.getKeys()) {
                            // StyleName and Style are skipped so that the style symbol set above
                            // is not overwritten. For example, if the page source also carries a
                            // Style entry, the event keeps the symbol of the serialized
                            // ViewSource.
                            if (!(property.getElementName() == KfxProperty.StyleName || property.getElementName() == KfxProperty.Style)) {
                                keyValueElement.setProperty(property, propertyList.get(property));
                            }
                        }
                        Anchor anchor = viewstate.getAnchor();
                        ContentContainer symbolEntity = new AnchorSerializer(this.PageTemplates).serializeAnchor(anchor);
                        long startTime2 = System.nanoTime();
                        // When the anchor resolves to no container, the event gets no LinkTo. When
                        // it does resolve, the container is marked as referenced before its id is
                        // written.
                        if (symbolEntity != null) {
                            symbolEntity.markReferenced();
                            keyValueElement.setProperty(this.PageTemplates.getProperty(KfxProperty.LinkTo), this.PageTemplates.getValueFactory().createSymbol(symbolEntity.getId()));
                        }
                        elementStyles.add(keyValueElement);
                        totalTime = System.nanoTime();
                        ContentStyles.accumulate(totalTime - startTime2, getClass(), "totalTime");
                        // Ruby data is written after the event has been added to the list; the
                        // list holds the same object, so these additions still reach the page.
                        this.LinkTargets.writeRubyInfo(viewstate, keyValueElement);
                    }
                    long startTime = System.nanoTime();
                    // An empty list leaves the page untouched. Layouts other than TEXT, CAPTION
                    // and LIST_ITEM drop the events that were built.
                    if (elementStyles.size() > 0) {
                        if (page.getLayout() == StyleEnums.RenderType.TEXT) {
                            page.getAnnotations().addStyleEvents((List) elementStyles, false, false);
                        } else if (page.getLayout() == StyleEnums.RenderType.CAPTION) {
                            page.getOverlay().addStyleEvents((List) elementStyles);
                        } else if (page.getLayout() == StyleEnums.RenderType.LIST_ITEM) {
                            page.getProperties().addStyleEvents((List) elementStyles);
                        }
                    }
                    long totalTime = System.nanoTime();
                    ContentStyles.accumulate(totalTime - startTime, getClass(), "totalTime");
                }
            }
        } catch (KafException e) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_STYLEEVENT_FAILURE, e);
        }
    }

    /**
     * Turns each container's resource relations into a list of Activate structs of the form
     * {Action, Target, Source} and sets that list on the container's Page.
     */
    public void serializeActivators() throws CheckedLoggingException {
        try {
            Map pageMap = this.PageTemplates.getNodeMap();
            for (Map.Entry entry : (Set<Map.Entry>) pageMap.entrySet()) {
                Page page = (Page) entry.getValue();
                Iterator it = ((Container2) entry.getKey()).getResources().iterator();
                List<PropertyValueApi> elements = new LinkedList<>();
                while (it.hasNext()) {
                    ContainerRelation relation = (ContainerRelation) it.next();
                    // A relation with both ends null is skipped. One with only one end set is an
                    // error.
                    if (relation.getTarget() != null || relation.getSource() != null) {
                        PropertyValueApi zoomSymbol = null;
                        if (relation.getTarget() == null || relation.getSource() == null) {
                            // This exception is thrown inside the try, so the catch below wraps it
                            // again with the same message code.
                            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_ACTIVATOR_FAILURE, "one of TargetContainer or SourceContainer is null but other is present");
                        }
                        ZoomDirection zoomDirection = relation.getRelationType();
                        KafRegistry actionProperty = this.PageTemplates.getProperty(KfxProperty.Action);
                        // The zoom action symbol uses the KfxProperty ordinal as its id. For any
                        // direction other than ZOOM_IN or ZOOM_OUT, zoomSymbol stays null and is
                        // put into the struct as null.
                        if (zoomDirection == ZoomDirection.ZOOM_IN) {
                            zoomSymbol = this.PageTemplates.getValueFactory().createSymbol((long) KfxProperty.ZoomIn.ordinal());
                        } else if (zoomDirection == ZoomDirection.ZOOM_OUT) {
                            zoomSymbol = this.PageTemplates.getValueFactory().createSymbol((long) KfxProperty.ZoomOut.ordinal());
                        }
                        // Both ends of the relation are looked up as keys in the node map and must
                        // map to pages there.
                        Page target = (Page) pageMap.get(relation.getTarget());
                        KafRegistry targetProperty = this.PageTemplates.getProperty(KfxProperty.Target);
                        PropertyValueApi targetPageValue = this.PageTemplates.getValueFactory().createSymbol(target.getId());
                        Page source = (Page) pageMap.get(relation.getSource());
                        KafRegistry sourceProperty = this.PageTemplates.getProperty(KfxProperty.Source);
                        PropertyValueApi sourcePageValue = this.PageTemplates.getValueFactory().createSymbol(source.getId());
                        PropertyListApi activator = this.PageTemplates.getValueFactory().createPropertyList(this.PageTemplates.getBookStore());
                        activator.put(actionProperty, zoomSymbol);
                        activator.put(targetProperty, targetPageValue);
                        activator.put(sourceProperty, sourcePageValue);
                        elements.add(this.PageTemplates.getValueFactory().createStruct(activator));
                    }
                }
                // Activate is set on every page, even as an empty list when the container has no
                // qualifying relations.
                page.setProperty(this.PageTemplates.getProperty(KfxProperty.Activate), this.PageTemplates.getValueFactory().createList((List) elements));
            }
        } catch (Exception e) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_ACTIVATOR_FAILURE, e);
        }
    }

    /**
     * For each section with an attachment, writes a Condition on its page template shaped as
     * [operator, Position, [Anchor, anchorSymbol]]. Sections without an attachment are skipped.
     */
    public void serializePageTemplates() throws CheckedLoggingException {
        for (Map.Entry entry : this.PageTemplates.getFileMap().entrySet()) {
            SectionItem section = (SectionItem) entry.getKey();
            Condition condition = section.getAttachment();
            if (condition == null) {
                continue;
            } else {
                // The attachment must be an anchor condition, otherwise Validate throws
                // IllegalArgumentException; only then is it cast to StoryLine.
                Validate.isTrue(condition.getConditionType().compareTo(ConditionKind.CONDITION_ANCHOR) == 0);
                StoryLine storyLine = (StoryLine) condition;
                ContentContainer symbolEntity = new AnchorSerializer(this.PageTemplates).serializeAnchor(storyLine.getOperand());
                // An anchor that cannot be resolved fails here with a NullPointerException from
                // Validate.notNull.
                Validate.notNull(symbolEntity, "Page Template Anchor position could not be resolved");
                PropertyValueApi pageTemplate = this.PageTemplates.getValueFactory().newList();
                PropertyValueApi symbolPairValue = this.PageTemplates.getValueFactory().newList();
                TreeNode pageTemplateNode = null;
                TreeNode symbolPairNode = null;
                try {
                    // asCondition gives a TreeNode view of each new list; children added through
                    // the node appear in the list value itself.
                    pageTemplateNode = pageTemplate.asCondition();
                    symbolPairNode = symbolPairValue.asCondition();
                } catch (KafException e) {
                    throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PAGETEMPLATE_SDK_FAILURE, e);
                }
                // The comparison operator is translated through EnumMappings.conditionOperators
                // into the KfxProperty written as the first element.
                KfxProperty conditionOperator = EnumMappings.conditionOperators.get(storyLine.getComparisonOperator());
                pageTemplateNode.add(this.PageTemplates.getValueFactory().createEnumSymbol(conditionOperator, this.PageTemplates.getBookStore()));
                pageTemplateNode.add(this.PageTemplates.getValueFactory().createEnumSymbol(KfxProperty.Position, this.PageTemplates.getBookStore()));
                symbolPairNode.add(this.PageTemplates.getValueFactory().createEnumSymbol(KfxProperty.Anchor, this.PageTemplates.getBookStore()));
                symbolPairNode.add(this.PageTemplates.getValueFactory().createSymbol(symbolEntity.getId()));
                // The nested [Anchor, id] pair goes in as the third element, after the operator
                // and Position.
                pageTemplateNode.add(symbolPairValue);
                ((PageTemplateApi) entry.getValue()).setProperty(this.PageTemplates.getValueFactory().getProperty(KfxProperty.Condition), pageTemplate);
            }
        }
    }

    /**
     * For each storyline, resolves the Anchor referenced by its LINK_TO debug property, marks the
     * result as referenced and writes its id as LinkTo on the storyline's Page from the node map.
     * Every storyline must carry that property, and its Page must be in the node map.
     */
    public void serializeLinkTargets() throws CheckedLoggingException {
        for (ImageContainer storyLine : this.PageTemplates.getStorylines()) {
            Anchor linkTo = (Anchor) storyLine.getDebugInfo().getProperty(PropertyKey.LINK_TO).getReference();
            ContentContainer symbol = new AnchorSerializer(this.PageTemplates).serializeAnchor(linkTo);
            symbol.markReferenced();
            Page storyPage = this.PageTemplates.getNodeMap().get(storyLine);
            storyPage.setProperty(this.PageTemplates.getProperty(KfxProperty.LinkTo), this.PageTemplates.getValueFactory().createSymbol(symbol.getId()));
        }
    }
}
