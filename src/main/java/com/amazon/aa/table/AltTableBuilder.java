package com.amazon.aa.table;

import com.amazon.style.IdGenerator;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.factory.ValueFactory;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the alternate table content that replaces a table in the document model.
 */
public class AltTableBuilder {


    /**
     * Render the table strategy into the serialzer context
     *
     * @param sss total cell count of the table
     */
    public static void renderTable(int sss, DocumentModel document, ItemHolder parent,
            @NonNull final StyleCacheManager stylePool) {

        // This container holds the rendered alternate table and is referenced from the in-page
        // annotation.
        ScrollableContainer container = document.getModelFactory().createReadingOrder();
        ValueFactory value = document.getValueFactory();
        ItemHolder root = buildRoot(document, value, stylePool);

        ContentNode story = document.getModelFactory().createResource("story-" + IdGenerator.generateId());
        story.addChild(root);

        // Marks the original table so it is rasterized.
        parent.getMetadata().setProperty("do-raster", value.createBooleanValue(true));
        container.setStoryLine(story);

        List<PropertyValue2> annotations = new ArrayList<PropertyValue2>();

        PropertyValue2 contentProps = inPageContent(value);
        PropertyValue2 alt = attachAltContent(value, container, contentProps);
        annotations.add(alt);

        // Math.abs means a negative count with magnitude above 1800 also adds the viewer entry.
        // Only large counts get a second, table-viewer annotation.
        if (Math.abs(sss) > 1800) {
            ScrollableContainer viewerContainer = document.getModelFactory().createReadingOrder();
            ImageContainer ic = document.getModelFactory().createFeatureSet();
            ContentNode viewerStory = document.getModelFactory().createResource("story-" + IdGenerator.generateId());
            viewerStory.addChild(ic);
            viewerContainer.setStoryLine(viewerStory);
            // Variables are reused here, so the viewer annotation carries TABLE_VIEWER layout
            // properties instead of IN_PAGE ones.
            contentProps = tableViewerContent(value);
            alt = attachAltContent(value, viewerContainer, contentProps);
            annotations.add(alt);
        }


        PropertyValue2 env = value.createListValue(annotations);
        // This replaces any annotation already set on parent with this list.
        parent.getProperties().put(PropertyKey.ANNOTATION, env);

    }

    /**
     *
     * Creates a serializer context with style cache and view source entries for insertion into
     * the document model.
     *
     * @param value property value factory used to create property values
     * @return parent ItemHolder
     */
    public static ItemHolder buildRoot(final DocumentModel document, final ValueFactory value,
            final StyleCacheManager stylePool) {
        ItemHolder root = document.getModelFactory().createItemHolder();
        // Each call generates fresh ids, so every rendered table gets its own style cache entries.
        StyleCacheKey key = new StyleCacheKey(StyleKind.UNKNOWN, "altTable", IdGenerator.generateId());
        ViewSource pds = document.getModelFactory().createStyle(key.toString());

        List<PropertyValue2> features = new ArrayList<PropertyValue2>();
        features.add(value.createStringValue("pan_zoom"));
        features.add(value.createStringValue("scale_fit"));
        PropertyValue2 supports = value.createListValue(features);
        root.getProperties().put(PropertyKey.TABLE_FEATURES, supports);

        // The same "disabled" value is reused for root selection, image selection and the image
        // VIEWER property.
        PropertyValue2 selection = value.createStringValue("disabled");
        PropertyValue2 keys = value.createStringValue("center");

        //Selection is disabled
        root.getProperties().put(PropertyKey.SELECTION, selection);
        pds.getDescriptor().put(PropertyKey.BOX_ALIGN, keys);

        ListContainer listContainer = document.getModelFactory().createListContainer();
        GridContainer gridContainer = document.getModelFactory().createGridContainer();
        ImageContainer ic = document.getModelFactory().createFeatureSet();

        //Create the View Source for the image element
        StyleCacheKey imageKey = new StyleCacheKey(StyleKind.UNKNOWN, "altTable", IdGenerator.generateId());
        ViewSource pdsImage = document.getModelFactory().createStyle(imageKey.toString());

        ic.getProperties().put(PropertyKey.SELECTION, selection);
        pdsImage.getDescriptor().put(PropertyKey.VIEWER, selection);
        pdsImage.getDescriptor().put(PropertyKey.WIDTH, value.createDoubleValueWithUnit(100.0, UnitType.UNIT_PERCENT));


        // The resulting structure is root → list → grid → one image.
        root.addChild(listContainer);
        listContainer.addChild(gridContainer);
        gridContainer.addChild(ic); //Generate single image tag

        // Styles are applied after the descriptors are filled in, so the cached style reflects
        // BOX_ALIGN, VIEWER and WIDTH.
        root.setStyleSheet(stylePool.getCachedStyle(pds)); //Apply the parent style for the StyleCache that we created
        ic.setStyleSheet(stylePool.getCachedStyle(pdsImage)); //Apply the image style for the StyleCache that we created

        return root;
    }

    /**
     * Creates a table image entry and associated it with the scrollable container and the property values specified.
     *
     * @param value property value factory used to create property values
     * @param container scrollable container containing the rendered table image content to display
     *          in context to references in the document model
     *
     * @return property container
     */
    public static PropertyValue2 attachAltContent(final ValueFactory value, final ScrollableContainer container,
            final PropertyValue2 properties) {

        PropertyValue2 p = value.createEmptyValue();
        PropertyMap prop = p.getComposite();
        // The annotation's type name is taken from ALT_CONTENT's own key name, so both stay
        // consistent.
        prop.put(PropertyKey.ALT_CONTENT, value.createValueFromItem(container));
        prop.put(PropertyKey.ANNOTATIONTYPE, value.createStringValue(PropertyKey.ALT_CONTENT.getName()));
        prop.put(PropertyKey.INCLUDE, properties);

        return p;
    }

    /**
     * Creates a in Page compatibility entry to indicate the type of layout support needed to support this
     * feature.
     *
     * @param value  property value factory used to create property values
     *
     * @return a property container
     */
    public static PropertyValue2 inPageContent(ValueFactory value) {
        return buildContent(value, PropertyKey.IN_PAGE);
    }

    /**
     * Creates a tableviewer compatibility entry to indicate the type of layout support needed to support this
     * feature.
     *
     * @param value  property value factory used to create property values
     *
     * @return a property container
     */
    public static PropertyValue2 tableViewerContent(ValueFactory value) {

        return buildContent(value, PropertyKey.TABLE_VIEWER);
    }

    /**
     * Building A container of properties containing layout properties for inPage and view properties for a table viewer
     * implementation.
     *
     * @param value property value factory used to create property values
     * @param pageContainer the layout type to require
     *
     * @return root property container
     */

    public static PropertyValue2 buildContent(ValueFactory value, PropertyKey pageContainer) {

        // This builds [AND, [NOT, [SUPPORTS, LARGE_TABLES]], [LAYOUT_TYPE, pageContainer]], where
        // each list's first element is its operator name.
        PropertyValue2 root = value.createListValue(new ArrayList<PropertyValue2>());
        PropertyValue2 commandContainer = value.createListValue(new ArrayList<PropertyValue2>());
        PropertyValue2 layoutContainer = value.createListValue(new ArrayList<PropertyValue2>());
        PropertyValue2 layout = value.createListValue(new ArrayList<PropertyValue2>());


        layout.getList().add(value.createStringValue(PropertyKey.COMMAND_SUPPORTS.getName()));
        layout.getList().add(value.createStringValue(PropertyKey.LARGE_TABLES.getName()));


        commandContainer.getList().add(value.createStringValue(PropertyKey.COMMAND_NOT.getName()));
        commandContainer.getList().add(layout);

        layoutContainer.getList().add(value.createStringValue(PropertyKey.LAYOUT_TYPE.getName()));
        layoutContainer.getList().add(value.createStringValue(pageContainer.getName()));

        root.getList().add(value.createStringValue(PropertyKey.COMMAND_AND.getName()));
        root.getList().add(commandContainer);
        root.getList().add(layoutContainer);

        return root;
    }


}
