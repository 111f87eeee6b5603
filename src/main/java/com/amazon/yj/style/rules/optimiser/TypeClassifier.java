package com.amazon.yj.style.rules.optimiser;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.error.CheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.container.util.InlineImageHelper;
import com.amazon.yj.style.rules.StyleRules.ElementCategory;

import java.util.HashSet;
import java.util.Set;

/**
 * This class classifies the element based on rules and information in element.
 * It can then apply relevant style optimisation to the element.
 */
public class TypeClassifier {
    /**
     * The input set is copied before derived categories are added, so the caller's set is never
     * modified here or by the optimiser.
     */
    public static void optimise(
            final Container2 element,
            final StyleCacheManager styleSerializer,
            final DocumentModel configuration,
            final Set<ElementCategory> inputTypes
    ) throws CheckedLoggingException {
        final Set<ElementCategory> elementTypes = new HashSet<>(inputTypes);

        addDerivedTypes(element, elementTypes);

        final StyleOptimiser optimiser = new StyleOptimiser(element, styleSerializer, configuration);
        optimiser.optimise(elementTypes);
    }

    private static void addDerivedTypes(final Container2 element, final Set<ElementCategory> elementTypes) {
        // Order is irrelevant here; each step only adds categories and none reads another's
        // additions, except that image types need DATA_TABLE from the input.
        addTableCellType(element, elementTypes);
        addImageTypes(element, elementTypes);
        addDropcapContainerType(element, elementTypes);
    }

    private static void addTableCellType(final Container2 element, final Set<ElementCategory> elementTypes) {
        // Either table kind qualifies, but only DATA_TABLE leads to image categories below.
        if (!elementTypes.contains(ElementCategory.DATA_TABLE) && !elementTypes.contains(ElementCategory.LAYOUT_TABLE)) {
            // Not within a table, nothing to do
            return;
        }

        // This could be direct table cell, or something nested deeper, use a parent lookup
        if (ContainerUtils.hasTableRowParent(element)) {
            elementTypes.add(ElementCategory.TABLE_CELL);
        }
    }

    private static void addImageTypes(final Container2 element, final Set<ElementCategory> elementTypes) {
        // The cast to ImageContainer below relies on this check of the container type.
        if (!element.getContainerType().equals(ElementType2.IMAGE)) {
            // Not image element, nothing to do
            return;
        }

        // Images in layout tables or outside tables get no image categories and so keep their
        // styles.
        if (!elementTypes.contains(ElementCategory.DATA_TABLE)) {
            // Not a data table image
            return;
        }

        // Keep the data table category and also add the image category.
        elementTypes.add(ElementCategory.DATA_TABLE_IMAGE);

        // Exactly one of the block or inline categories is added, always alongside
        // DATA_TABLE_IMAGE.
        if (!InlineImageHelper.isInlineImage((ImageContainer)element)) {
            elementTypes.add(ElementCategory.DATA_TABLE_BLOCK_IMAGE);
        } else {
            elementTypes.add(ElementCategory.DATA_TABLE_INLINE_IMAGE);
        }
    }

    private static void addDropcapContainerType(final Container2 container, final Set<ElementCategory> elementTypes) {
        final ViewSource cachedStyle = container.getStyleSheet();
        if (cachedStyle == null) {
            // No style, nothing to do
            return;
        }

        final PropertyMap originalStyle = cachedStyle.getDescriptor();
        // Only the presence of DROPCAP_CHARS matters here; its value is not read.
        if (!originalStyle.hasProperty(PropertyKey.DROPCAP_CHARS)) {
            // No dropcap, nothing to do here
            return;
        }

        elementTypes.add(ElementCategory.DROPCAP_CONTAINER);
    }
}
