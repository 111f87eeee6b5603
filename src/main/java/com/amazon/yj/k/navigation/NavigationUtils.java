/*
 * Lookups over a document's navigation and metadata. It finds a navigation container by type in
 * the first reading order, resolves the cover-page and TOC landmarks to containers, picks the
 * first container of the first section, and reads the fixed-layout capability and book feature
 * flags. findSection is shared by findCoverPage and findTocContainer, which read only top-level
 * landmark entries. collectTocContainers uses NavItemCollector instead, so nested TOC entries are
 * included. Null or empty required inputs fail through Validate, while a missing container or
 * entry yields null or false.
 */
package com.amazon.yj.k.navigation;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.book.model.MetadataStore;
import com.amazon.book.model.NamespacedFeature;
import com.amazon.book.model.SectionItem;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.InternalAnchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.LandmarkType;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.container.util.StorylineUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

public class NavigationUtils
{
    /**
     * Returns the first container whose type is the same enum constant as aNavType, or null when
     * the container list is null or nothing matches.
     */
    public static NavContainer findSection(final DocumentModel document, final NavigationType aNavType)
    {
        Validate.notNull(document, "IYJDocument cannot be null.");
        Validate.notNull(aNavType, "ENavType cannot be null.");

        final List< ReadingOrder > lReadingOrders = document.getReadingOrders();
        Validate.notNull(lReadingOrders, "Reading order list cannot be null.");
        Validate.isTrue((lReadingOrders.size() > 0), "There must be atleast 1 element in reading order.");

        final List< NavContainer > lsNavContainers = lReadingOrders.get(0).getNavigationBundles();
        if (lsNavContainers == null)
        {
            return (null);
        }

        for (final NavContainer lNavContainer : lsNavContainers)
        {
            if (aNavType == lNavContainer.getNavType())
            {
                return lNavContainer;
            }
        }

        return (null);
    }

    /**
     * Scans the top-level landmarks and uses the first one marked COVER_PAGE. Its anchor is cast
     * to InternalAnchor, so an internal anchor is expected. The anchor's container is then passed
     * through resolveRootContainer.
     */
    public static Container2 findCoverPage(final DocumentModel document)
    {
        Validate.notNull(document, "YJDocument cannot be null.");

        final NavContainer lNavContainer = findSection(document, NavigationType.LANDMARKS);
        if (null == lNavContainer)
        {
            return (null);
        }
        final List< NavUnit > lLandmarksList = lNavContainer.getEntries();
        // An empty landmark list gives the same null result that the loop would give, without
        // iterating.
        if ((null == lLandmarksList) || (0 == lLandmarksList.size()))
        {
            return (null);
        }
        for (final NavUnit lLandmark : lLandmarksList)
        {
            final LandmarkType lLandmarkType = lLandmark.getLandmarkType();
            if (LandmarkType.COVER_PAGE == lLandmarkType)
            {
                final Anchor lCoverAnchor = lLandmark.getAnchor();
                Validate.notNull(lCoverAnchor, "Anchor is null while fetching cover page from landmark");
                final InternalAnchor lInternalAnchor = (InternalAnchor) lCoverAnchor;
                final Container2 lCoveContainer = lInternalAnchor.getContainer();
                return resolveRootContainer(document, lCoveContainer);
            }
        }
        return (null);
    }

    /**
     * A container with a native container is returned unchanged. Otherwise the page templates of
     * its topmost ancestor decide the result through StorylineUtils.resolveStoryline.
     */
    public static Container2 resolveRootContainer(final DocumentModel document, final Container2 lCoveContainer)
    {
        if (lCoveContainer.getNativeContainer() != null)
        {
            return lCoveContainer;
        }
        final Container2 lPageTemplateContainer;
        final Map< ContentNode, List< SectionItem > > lStoryline2PageTemplates = StorylineUtils.mapPageTemplatesByStoryline(document);
        Container2 parentContainer = lCoveContainer;
        // Climbs parent links until a container with no parent is reached; that root is the key
        // for the storyline map.
        while (parentContainer.getParent() != null)
        {
            parentContainer = parentContainer.getParent();
        }
        // The map is keyed by ContentNode and looked up with a Container2, so a match depends on
        // equals. The list is null when the root has no entry.
        final List< SectionItem > pageTemplates = lStoryline2PageTemplates.get(parentContainer);
        lPageTemplateContainer = StorylineUtils.resolveStoryline(pageTemplates);
        return lPageTemplateContainer;
    }

    /**
     * Goes through reading order 0, section 0 and content item 0. Each level must be non-null and
     * non-empty, so a malformed document throws rather than returning null.
     */
    public static Container2 getMainContainer(final DocumentModel aDocument)
    {
        Validate.notNull(aDocument, "IYJDocument cannot be null.");

        final List< ReadingOrder > lReadingOrders = aDocument.getReadingOrders();
        Validate.notNull(lReadingOrders, "Reading order list cannot be null.");
        Validate.isTrue((lReadingOrders.size() > 0), "There should be atleast 1 reading order.");

        final List< Section > lSections = lReadingOrders.get(0).getSections();
        Validate.notNull(lSections, "Section iterator cannot be null.");
        Validate.isTrue((lSections.size() > 0), "Number of sections in YJ should be atleast 1.");

        final Section lSection = lSections.get(0);
        final List< SectionItem > lPageTemplates = lSection.getContents();
        Validate.notNull(lPageTemplates, "pageTemplate Iterator cannot be null.");
        Validate.isTrue((lPageTemplates.size() > 0), "There should be atleast a single page template");

        final SectionItem lPageTemplate = lPageTemplates.get(0);
        final Container2 lContainer = lPageTemplate.getContainer();
        Validate.notNull(lContainer, "No container set in page template.");

        return lContainer;
    }

    /**
     * Scans the CAPABILITY metadata entries for YJ_FIXED_LAYOUT and tests only the first value of
     * that entry. A missing metadata store, a null or empty iterator, or no matching entry all
     * yield false.
     */
    public static boolean isFixedLayout(final DocumentModel document,
            final ValueFactory propertiesManager)
    {
        Validate.notNull(document, "IYJDocument object cannot be null");
        Validate.notNull(propertiesManager, "IYJPropertiesManager object cannot be null");

        final MetadataStore lMetadataStore = document.getMetadataStore();
        if (lMetadataStore == null)
        {
            return false;
        }
        final Iterator< Map.Entry< PropertyKey, List< PropertyValue2 >>> lProps = lMetadataStore
                .getPropertyEntries(MetadataType.CAPABILITY);
        if (lProps == null || !lProps.hasNext())
        {
            return false;
        }

        while (lProps.hasNext())
        {
            final Map.Entry< PropertyKey, List< PropertyValue2 >> lEntry = lProps.next();
            final PropertyKey lKey = lEntry.getKey();

            if (lKey == PropertyKey.YJ_FIXED_LAYOUT)
            {
                final List< PropertyValue2 > lValueList = lEntry.getValue();
                // A null value list ends the whole scan with false; later entries are not checked.
                if (lValueList == null)
                {
                    return false;
                }

                // capability values 1 and 3 both denote a fixed layout
                final PropertyValue2 lCapabilityValue = lValueList.get(0);
                if ((lCapabilityValue.getLong() == 1L)
                        || (lCapabilityValue.getLong() == 3L))
                {
                    return true;
                }
            }
        }

        // Reached when no YJ_FIXED_LAYOUT entry carries 1 or 3 as its first value.
        return (false);
    }

    /**
     * Key comparison ignores case, and an empty feature list gives false.
     */
    private static Boolean hasFeature(final List< NamespacedFeature > features, final String featureName)
    {
        boolean boolName = features.stream()
                .anyMatch(feature -> feature.getKey().equalsIgnoreCase(featureName));
        return boolName;
    }

    /**
     * Requires the PDF-backed fixed-layout feature plus at least one of text popups or publisher
     * panels. For example, features {yj_pdf_backed_fixed_layout, YJ_PUBLISHER_PANELS} give true,
     * while yj_pdf_backed_fixed_layout alone gives false. A null feature list gives false.
     */
    public static Boolean isPdfBackedFixedLayoutWithPanels(final DocumentModel document)
    {
        final List< NamespacedFeature > features = document.getBookFeatures();
        if (features != null)
        {

            return (hasFeature(features, "yj_pdf_backed_fixed_layout")
                    && (hasFeature(features, "yj_has_text_popups") || hasFeature(features, "yj_publisher_panels")));
        }
        return false;
    }

    /**
     * Returns the container of the first top-level landmark whose type is TOC. Unlike
     * findCoverPage, it does not pass through resolveRootContainer.
     */
    public static Container2 findTocContainer(final DocumentModel convertDoc)
    {
        Validate.notNull(convertDoc);
        final NavContainer lNavContainer = findSection(convertDoc, NavigationType.LANDMARKS);
        if (null == lNavContainer)
        {
            return (null);
        }

        final List< NavUnit > lLandmarksList = lNavContainer.getEntries();
        if (lLandmarksList == null)
        {
            return (null);
        }

        for (final NavUnit lNavUnit : lLandmarksList)
        {
            if (lNavUnit.getLandmarkType() == LandmarkType.TOC)
            {
                // The anchor is cast to InternalAnchor, so a TOC landmark is expected to carry an
                // internal anchor.
                final InternalAnchor lInternalAnchor = (InternalAnchor) lNavUnit.getAnchor();
                final Container2 lTOCcontainer = lInternalAnchor.getContainer();

                return lTOCcontainer;
            }
        }

        return (null);
    }

    public static boolean hasToc(final DocumentModel convertDoc)
    {
        return findTocContainer(convertDoc) != null;
    }

    /**
     * Reads TOC-type navigation containers rather than the TOC landmark, and includes nested
     * entries. The set keeps one copy of a container that several entries point to.
     */
    public static HashSet< Container2 > collectTocContainers(final DocumentModel aDocument)
    {
        Validate.notNull(aDocument);
        final List< NavUnit > lTocNavItems = NavItemCollector.collectNavItemsOfType(aDocument, NavigationType.TOC);

        final HashSet< Container2 > lTocContainers = new HashSet<>();
        for (final NavUnit lTocNavItem : lTocNavItems)
        {
            final InternalAnchor lInternalAnchor = (InternalAnchor) lTocNavItem.getAnchor();
            final Container2 lTOCcontainer = lInternalAnchor.getContainer();

            lTocContainers.add(lTOCcontainer);
        }

        return (lTocContainers);
    }

}
