/*
 * Declares the creation methods a book builder calls to obtain the model objects it assembles:
 * navigation bundles and units, anchors for links, spans and annotations, sections, reading
 * orders, containers of many kinds, resources and font descriptors, feature and version records,
 * paths and layout nodes. Return types do not always match method names; for example,
 * createReadingOrder returns a ScrollableContainer and createManifest returns a ReadingOrder, so
 * callers should go by the declared type. Only createScrollableContainer has a body, and every
 * other method is left to the implementing class, which decides how ids and arguments are checked.
 */
package com.amazon.book.factory;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.reflow.layout.condition.ComparisonOperator;
import com.amazon.reflow.layout.condition.StoryLine;
import com.amazon.book.layout.ContainerNode;
import com.amazon.book.layout.PathNode;
import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.book.model.ContainerRelation;
import com.amazon.book.model.ContentRef;
import com.amazon.book.model.NamespacedFeature;
import com.amazon.book.model.SectionItem;
import com.amazon.book.model.VersionInfo;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.B.d.e.elements.ResourceListHolder;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.document.model.enums.ZoomDirection;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.span.Span;
import com.amazon.book.document.model.view.ViewSource;

public interface BookFactory {

    NavUnit getStyleSheet();

    NavContainer createNavigationBundle(String aId, NavigationType aNavType);

    /**
     * Arguments come in the same order as ContainerRelationImpl's constructor: relation type, then
     * source, then target container.
     */
    ContainerRelation createContainerRelation(ZoomDirection aType, Container2 aSourceContainer, Container2 aTargetContainer);

    Anchor createLink(String aId, String aTarget);

    /**
     * Overloaded with the createSpan near the end of this interface. This one yields an Anchor
     * tied to a TextHolder parent and a start position, while the other yields a Span from start
     * and end positions within a Container2.
     */
    Anchor createSpan(String aId, TextHolder aParent, int aStartPos);

    Anchor createAnnotation(String aId, Container2 aAnnotationRef);

    StoryLine createComparisonStoryLine(ComparisonOperator aCompOperator, ContainerAnchor aContainerAnchor);

    Section createSection(String aId);

    ContentNode createResource(String aId);

    ReadingOrder createManifest(String aId);

    /**
     * Returns a SectionItem, the type that places the given Container2 in a section and can carry
     * a Condition.
     */
    SectionItem createContainer(Container2 aContainer);

    ContentRef getFactoryIndex();

    ButtonContainer createEntryChanges();

    TextGroupContainer createNonTextSpan();

    LayoutContainer createLayoutContainer();

    MarkerContainer createMarkerContainer();

    Resource createExternalResource(String aAssetId, ResourceFormat aDataType, String aResourcePath);

    /**
     * Same as the overload above, plus a content hash for the resource.
     */
    Resource createExternalResource(String aAssetId, ResourceFormat aDataType, String aResourcePath, String aContentHash);

    FontDescriptor createFontDescriptor(String aGenFontFamily, String aGenFontStyle);

    FontDescriptor createFontDescriptor(String aGenFontFamily, String aGenFontStyle, String aFontUrlPath);

    ScrollableContainer createReadingOrder();

    /**
     * Delegates to createReadingOrder, so an implementation that overrides only that method gets
     * the same kind of container from both calls.
     */
    default ScrollableContainer createScrollableContainer() {
        return createReadingOrder();
    }

    ViewSource createStyle(String aClassName);

    NamespacedFeature createFeature(String aKey, String aNamespace, VersionInfo aVersionInfo);

    ImageContainer createFeatureSet();

    /**
     * Takes the maximum version first and the minimum second; swapping them at a call site still
     * compiles.
     */
    VersionInfo createRange(int aMaxVersion, int aMinVersion);

    VersionInfo createVersionInfo(int aMajorVersion);

    FrameContainer createFrameContainer();

    ListContainer createListContainer();

    SlotContainer createSlotContainer();

    TextSpanContainer createTextSpanContainer();

    ItemHolder createItemHolder();

    GridContainer createGridContainer();

    LayoutAwareContainer createLayoutAwareContainer();

    Path2 createPath();

    ResourceGroupContainer createResourceGroupContainer();

    ChoiceContainer createChoiceContainer();

    PathNode createPathNode();

    ContainerNode createContainerNode();

    Span createSpan(int aStart, int aEnd, Container2 aContainer);

    ResourceListHolder createResourceListHolder();
}
