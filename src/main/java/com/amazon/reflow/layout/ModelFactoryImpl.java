/*
 * Builds the model objects for one BookDocument: styles, sections, containers, anchors, resources,
 * navigation bundles, version ranges, features, paths and spans. Every method constructs and
 * returns a new object, with no caching or reuse. createAnnotation, createLink, the offset-taking
 * createSpan and createExternalResource also append their result to the owning document, so
 * getAnchors and getResources list it. All other products, including font descriptors, are
 * returned without being recorded. BookFactory fixes the return type of each method, and this
 * class chooses the concrete class behind it.
 */
package com.amazon.reflow.layout;

import com.amazon.reflow.layout.condition.ComparisonOperator;
import com.amazon.reflow.layout.condition.ComparisonStoryLine;
import com.amazon.reflow.layout.condition.StoryLine;
import com.amazon.reflow.layout.exception.DocumentRuntimeException;
import com.amazon.book.factory.BookFactory;
import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.reflow.layout.drawing.path.PathImpl;
import com.amazon.book.layout.ContainerNode;
import com.amazon.book.layout.ContainerNodeImpl;
import com.amazon.book.layout.PathNode;
import com.amazon.book.layout.PathNodeImpl;
import com.amazon.book.model.ContainerRelation;
import com.amazon.book.model.ContainerRelationImpl;
import com.amazon.book.model.ContentRef;
import com.amazon.book.model.Interval;
import com.amazon.book.model.NamespacedFeature;
import com.amazon.book.model.NamespacedFeatureImpl;
import com.amazon.book.model.PropertiedElement;
import com.amazon.book.model.ReadingOrderImpl;
import com.amazon.book.model.SectionImpl;
import com.amazon.book.model.SectionItem;
import com.amazon.book.model.VersionInfo;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.document.model.anchor.ExternalLink;
import com.amazon.document.model.anchor.InternalAnchor;
import com.amazon.B.d.e.elements.AudioContainer;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.Drawing;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.HorizontalRule;
import com.amazon.B.d.e.elements.Image;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListBlock;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.ListItem;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.PageTemplateContainer;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.B.d.e.elements.ResourceListHolder;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.StoryContainer;
import com.amazon.B.d.e.elements.StoryLineElement;
import com.amazon.B.d.e.elements.TableBodyElement;
import com.amazon.B.d.e.elements.TableCaptionElement;
import com.amazon.B.d.e.elements.TableElement;
import com.amazon.B.d.e.elements.TableFooterElement;
import com.amazon.B.d.e.elements.TableHeaderElement;
import com.amazon.B.d.e.elements.TableRowElement;
import com.amazon.B.d.e.elements.TextElement;
import com.amazon.B.d.e.elements.ZoomTargetElement;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.B.d.e.elements.VideoElement;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavContainerImpl;
import com.amazon.content.nav.NavUnit;
import com.amazon.content.nav.NavUnitImpl;
import com.amazon.content.resource.ExternalResource;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.content.resource.FontResource;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.span.Span;
import com.amazon.book.document.model.span.SpanImpl;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.document.model.enums.ZoomDirection;
import com.amazon.document.model.value.PropertyMapImpl;
import com.amazon.document.model.style.Style;

import lombok.NonNull;

/**
 * The ModelFactoryImpl creates the model objects of a {@link BookDocument}
 * and registers the created anchors and resources with it.
 */
public class ModelFactoryImpl implements BookFactory {


    /**
     * The owning document. Anchors and external resources are appended to it.
     */
    private final BookDocument document;

    /**
     * BookDocument calls this from a field initializer while its own constructor has not yet run.
     * The constructor must therefore only store the reference and not call back into the document.
     */
    public ModelFactoryImpl(BookDocument aDocument) {
        this.document = aDocument;
    }

    /**
     * Each style gets its own new, empty property map.
     */
    @Override
    public ViewSource createStyle(@NonNull String aName) {
        return new Style(aName, new PropertyMapImpl());
    }

    @Override
    public Anchor createAnnotation(@NonNull String aName,
            @NonNull Container2 aContainer) {
        // The anchor is registered before it is returned, so it appears in getAnchors even if the
        // caller discards it.
        Anchor returnVal = new InternalAnchor(aName, aContainer);
        document.addAnchor(returnVal);
        return returnVal;
    }

    @Override
    public Anchor createLink(@NonNull String aName,
            @NonNull String aExternalLink) {
        // Registered with the document like internal anchors. getAnchors mixes both kinds in
        // creation order.
        ExternalLink returnVal = new ExternalLink(aName, aExternalLink);
        document.addAnchor(returnVal);
        return returnVal;
    }

    /**
     * Creates an anchor at a character offset inside a text holder. Both checks run before
     * anything is registered, so a rejected call leaves the document's anchor list unchanged.
     */
    @Override
    public Anchor createSpan(@NonNull String aName,
                             @NonNull TextHolder aContainer,
                             int aOffset) {

        // Only holders whose container id is ContentKind.CONTENT accept an offset. Any other kind
        // throws DocumentRuntimeException.
        if (aContainer.getContainerId() != ContentKind.CONTENT) {
            throw new DocumentRuntimeException(
                "Cannot create an achor with offset, as it is not a content container");
        }

        // Zero is accepted. For example, an offset of 0 passes while -1 throws. No upper bound
        // against the text length is checked here.
        if (aOffset < 0) {
            throw new DocumentRuntimeException("Offset cannot be be negative");
        }

        // Uses the three-argument InternalAnchor constructor. createAnnotation uses the
        // two-argument form with no offset.
        final Anchor returnVal = new InternalAnchor(aName, aContainer, aOffset);
        document.addAnchor(returnVal);
        return returnVal;
    }

    /**
     * Each section starts with its own empty property map.
     */
    @Override
    public Section createSection(@NonNull String aName) {
        return new SectionImpl(aName, new PropertyMapImpl());
    }

    /**
     * Wraps the given container in a new PageTemplateContainer, which serves as the SectionItem
     * placed into a Section.
     */
    @Override
    public SectionItem createContainer(@NonNull Container2 aContainer) {
        return new PageTemplateContainer(aContainer);
    }

    /**
     * Returns a new TextElement as the ScrollableContainer.
     */
    @Override
    public ScrollableContainer createReadingOrder() {
        return new TextElement();
    }

    /**
     * Returns a new Image as the ImageContainer.
     */
    @Override
    public ImageContainer createFeatureSet() {
        return new Image();
    }

    /**
     * Returns a new ListBlock as the ButtonContainer.
     */
    @Override
    public ButtonContainer createEntryChanges() {
        return new ListBlock();
    }

    /**
     * Returns a new ListItem as the TextGroupContainer.
     */
    @Override
    public TextGroupContainer createNonTextSpan() {
        return new ListItem();
    }

    /**
     * Returns a new StoryContainer as the LayoutContainer.
     */
    @Override
    public LayoutContainer createLayoutContainer() {
        return new StoryContainer();
    }

    /**
     * Returns a new HorizontalRule as the MarkerContainer.
     */
    @Override
    public MarkerContainer createMarkerContainer() {
        return new HorizontalRule();
    }

    /**
     * Despite the getter name, this builds a new NavUnitImpl on every call.
     */
    @Override
    public NavUnit getStyleSheet() {
        return new NavUnitImpl();
    }

    /**
     * Returns a new named StoryLineElement as the ContentNode.
     */
    @Override
    public ContentNode createResource(@NonNull String aName) {
        return new StoryLineElement(aName);
    }

    /**
     * Creates a new ReadingOrderImpl but does not add it to the document. The caller must pass it
     * to addReadingOrder.
     */
    @Override
    public ReadingOrder createManifest(@NonNull String aName) {
        return new ReadingOrderImpl(aName);
    }

    /**
     * Builds a new PropertiedElement on every call, as the ContentRef.
     */
    @Override
    public ContentRef getFactoryIndex() {
        return new PropertiedElement();
    }

    @Override
    public NavContainer createNavigationBundle(@NonNull String aNavBundleName,
        @NonNull NavigationType aNavType) {
        return new NavContainerImpl(aNavBundleName, aNavType);
    }

    /**
     * A single version becomes an Interval built from one value. createRange builds an Interval
     * from minimum and maximum bounds.
     */
    @Override
    public VersionInfo createVersionInfo(int aVersion) {
        return new Interval(aVersion);
    }

    @Override
    public VersionInfo createRange(int aMinVersion, int aMaxVersion) {
        return new Interval(aMinVersion, aMaxVersion);
    }

    /**
     * The result is not added to the document. Callers pass it to addBookFeature, where equal
     * features collapse into one set entry.
     */
    @Override
    public NamespacedFeature createFeature(@NonNull String aKey, @NonNull String aNameSpace,
            @NonNull VersionInfo aVersionInfo) {
        return new NamespacedFeatureImpl(aKey, aNameSpace, aVersionInfo);
    }

    @Override
    public ContainerRelation createContainerRelation(@NonNull ZoomDirection aType,
            @NonNull Container2 aSourceContainer, @NonNull Container2 aTargetContainer) {
        return new ContainerRelationImpl(aType, aSourceContainer, aTargetContainer);
    }

    @Override
    public Resource createExternalResource(@NonNull String aName,
            @NonNull ResourceFormat aFormat,
            @NonNull String aLocation) {
        // Uses aLocation as both the relative and the absolute location.
        return createExternalResource(aName, aFormat, aLocation, aLocation);
    }

    @Override
    public Resource createExternalResource(@NonNull String aName,
            @NonNull ResourceFormat aFormat, String aRelativeLocation,
            String aAbsoluteLocation) {
        // Each external resource gets its own empty property map. It is appended to the document's
        // resource list, which keeps duplicates.
        final ExternalResource externalResource = new ExternalResource(
            new PropertyMapImpl(), aName, aFormat, aRelativeLocation, aAbsoluteLocation);
        document.addResource(externalResource);
        return externalResource;
    }

    /**
     * Delegates with aLocation as both locations.
     */
    @Override
    public FontDescriptor createFontDescriptor(@NonNull String aFontFamily, @NonNull String aLocation) {
        return createFontDescriptor(aFontFamily, aLocation, aLocation);
    }

    @Override
    public FontDescriptor createFontDescriptor(@NonNull String aFontFamily,
            String aRelativeLocation, String aAbsoluteLocation) {
        // Unlike external resources, the descriptor is not added to the document. Callers register
        // it through addFontResource.
        return new FontResource(aFontFamily, aRelativeLocation, aAbsoluteLocation);
    }

    @Override
    public ContainerNode createContainerNode() {
        return new ContainerNodeImpl();
    }

    @Override
    public PathNode createPathNode() {
        return new PathNodeImpl();
    }

    @Override
    public Path2 createPath() {
        return new PathImpl();
    }

    /**
     * Pairs an operator with a container anchor in a new ComparisonStoryLine.
     */
    @Override
    public StoryLine createComparisonStoryLine(
        @NonNull ComparisonOperator aOperator, @NonNull ContainerAnchor aAnchor) {
        return new ComparisonStoryLine(aOperator, aAnchor);
    }

    /**
     * Returns a new VideoElement as the ResourceGroupContainer.
     */
    @Override
    public ResourceGroupContainer createResourceGroupContainer() {
        return new VideoElement();
    }


    /**
     * Returns a new Drawing as the ChoiceContainer.
     */
    @Override
    public ChoiceContainer createChoiceContainer() {
        return new Drawing();
    }

    /**
     * Creates a span over aStart to aEnd in the container. Unlike the anchor overload, it neither
     * validates its arguments nor registers anything with the document.
     */
    @Override
    public Span createSpan(int aStart, int aEnd, Container2 aContainer) {
        return new SpanImpl(aStart, aEnd, aContainer);
    }

    /**
     * Returns a new AudioContainer as the ResourceListHolder.
     */
    @Override
    public ResourceListHolder createResourceListHolder() {
        return new AudioContainer();
    }

    /**
     * Returns a new TableHeaderElement as the FrameContainer.
     */
    @Override
    public FrameContainer createFrameContainer() {
        return new TableHeaderElement();
    }

    /**
     * Returns a new TableCaptionElement as the TextSpanContainer.
     */
    @Override
    public TextSpanContainer createTextSpanContainer() {
        return new TableCaptionElement();
    }

    /**
     * Returns a new TableElement as the ItemHolder.
     */
    @Override
    public ItemHolder createItemHolder() {
        return new TableElement();
    }

    /**
     * Returns a new TableRowElement as the GridContainer.
     */
    @Override
    public GridContainer createGridContainer() {
        return new TableRowElement();
    }

    /**
     * Returns a new TableBodyElement as the ListContainer.
     */
    @Override
    public ListContainer createListContainer() {
        return new TableBodyElement();
    }

    /**
     * Returns a new TableFooterElement as the SlotContainer.
     */
    @Override
    public SlotContainer createSlotContainer() {
        return new TableFooterElement();
    }

    /**
     * Returns a new ZoomTargetElement as the LayoutAwareContainer.
     */
    @Override
    public LayoutAwareContainer createLayoutAwareContainer() {
        return new ZoomTargetElement();
    }
}
