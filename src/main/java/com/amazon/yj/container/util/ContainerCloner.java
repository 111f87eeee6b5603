/*
 * Builds copies of containers for a document model. The document's model factory first makes an
 * empty container of the requested element type. Style, stylesheet, debug-info properties and
 * attributed-text state are then copied onto it, followed by type-specific data: table items,
 * image, video and audio resources, the storyline and the box layout. cloneContainer and
 * cloneWithOptions keep the source type, while cloneContainerAs can change it. Children are copied
 * only by deepCloneContainer, which recurses through CONTENT_LIST containers. The copy helpers are
 * public and can also be used on their own between two existing containers.
 */
package com.amazon.yj.container.util;

import com.amazon.error.CheckedLoggingException;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.model.ContentRef;
import com.amazon.book.model.NonTextSpan;
import com.amazon.book.model.TextContentSpan;
import com.amazon.book.model.TextSpan;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.B.d.e.elements.ResourceListHolder;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ChangeType;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.TextClass;
import com.amazon.document.model.value.AttributedText;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.layout.range.OffsetRange;

import e.o;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

public class ContainerCloner {

    /**
     * Maps each supported element type to a factory method of the document's model factory; any
     * type without a case throws IllegalArgumentException, so a new clonable type needs a case
     * here. Both arguments are null-checked first so the error message says which one was missing.
     */
    private static Container2 createEmptyContainer(@o ElementType2 containerType, @o DocumentModel yjDocument) {
        if (containerType == null) {
            throw new NullPointerException("containerType is marked non-null but is null");
        } else if (yjDocument == null) {
            throw new NullPointerException("yjDocument is marked non-null but is null");
        } else {
            switch(containerType) {
                case AUDIO:
                    return yjDocument.getModelFactory().createResourceListHolder();
                case BOX:
                    return yjDocument.getModelFactory().createLayoutContainer();
                case IMAGE:
                    return yjDocument.getModelFactory().createFeatureSet();
                case LIST:
                    return yjDocument.getModelFactory().createEntryChanges();
                case LIST_ITEM:
                    return yjDocument.getModelFactory().createNonTextSpan();
                case TABLE:
                    return yjDocument.getModelFactory().createItemHolder();
                case TABLE_ROW:
                    return yjDocument.getModelFactory().createGridContainer();
                case TABLE_HEADER:
                    return yjDocument.getModelFactory().createFrameContainer();
                case TABLE_FOOTER:
                    return yjDocument.getModelFactory().createSlotContainer();
                case TABLE_BODY:
                    return yjDocument.getModelFactory().createListContainer();
                case TABLE_CAPTION:
                    return yjDocument.getModelFactory().createTextSpanContainer();
                case TEXT:
                    return yjDocument.getModelFactory().createScrollableContainer();
                case VIDEO:
                    return yjDocument.getModelFactory().createResourceGroupContainer();
                default:
                    throw new IllegalArgumentException("Unsupported Container for Clone : " + containerType);
            }
        }
    }

    /**
     * Keeps the source type and copies both the stylesheet reference and the debug-info
     * properties.
     */
    public static Container2 cloneContainer(Container2 fromContainer, DocumentModel yjDocument) {
        return cloneWithOptions(fromContainer, yjDocument, true, true);
    }

    public static Container2 deepCloneContainer(Container2 root, DocumentModel yjDocument) {
        Container2 clone = cloneContainer(root, yjDocument);
        // Recursion happens only when the root's id is CONTENT_LIST; any other root comes back as
        // a single-level clone without children. Each child goes through this same method, so
        // nested CONTENT_LIST containers are copied to any depth.
        if (root.getContainerId().compareTo(ContentKind.CONTENT_LIST) != 0) {
            return clone;
        } else {
            for (Container2 child : root.getChildren2()) {
                clone.addChild(deepCloneContainer(child, yjDocument));
            }

            return clone;
        }
    }

    /**
     * copyReference controls the stylesheet copy and copyProperties the debug-info copy; the style
     * and the attributed-text state are copied either way.
     */
    public static Container2 cloneWithOptions(@o Container2 fromContainer, @o DocumentModel yjDocument, boolean copyReference, boolean copyProperties) {
        if (fromContainer == null) {
            throw new NullPointerException("container is marked non-null but is null");
        } else if (yjDocument == null) {
            throw new NullPointerException("yjDocument is marked non-null but is null");
        } else {
            return cloneContainerAs(fromContainer, yjDocument, copyReference, copyProperties, fromContainer.getContainerType());
        }
    }

    public static Container2 cloneContainerAs(@o Container2 fromContainer, @o DocumentModel yjDocument, boolean copyReference, boolean copyProperties, ElementType2 toType) {
        if (fromContainer == null) {
            throw new NullPointerException("container is marked non-null but is null");
        } else if (yjDocument == null) {
            throw new NullPointerException("yjDocument is marked non-null but is null");
        } else {
            // The target is created from toType, not the source type. Later steps still test the
            // source type and then cast the clone, so for IMAGE, VIDEO, AUDIO and STORYLINE
            // sources toType must produce the matching holder, or a ClassCastException follows.
            Container2 clone = createEmptyContainer(toType, yjDocument);
            copyContentRef(fromContainer, clone);
            if (copyReference) {
                // Always the shallow form; passing true would throw IllegalArgumentException.
                copyFlowReference(fromContainer, clone, false);
            }

            if (copyProperties) {
                copyProperties(fromContainer, clone);
            }

            // An UncheckedLoggingException, which applyUpdates raises when a range fails, is
            // dropped here so the clone is still returned. Ranges after the failing one are then
            // not copied.
            try {
                copyStateChanges(fromContainer, clone);
            } catch (UncheckedLoggingException ignored) {
                ;
            }

            // Items are copied only when the type is kept, because copyItems casts both containers
            // to ItemHolder.
            if (fromContainer.getContainerType() == ElementType2.TABLE && toType == fromContainer.getContainerType()) {
                copyItems(fromContainer, clone);
            }

            if (fromContainer.getContainerType() == ElementType2.IMAGE) {
                ((ImageContainer)clone).setResource(((ImageContainer)fromContainer).getResource());
            }

            if (fromContainer.getContainerType() == ElementType2.VIDEO) {
                ((ResourceGroupContainer)clone).setPrimaryResource(((ResourceGroupContainer)fromContainer).getPrimaryResource());
                ((ResourceGroupContainer)clone).setSecondaryResource(((ResourceGroupContainer)fromContainer).getSecondaryResource());
            }

            int i;
            if (fromContainer.getContainerType() == ElementType2.AUDIO) {
                ((ResourceListHolder)clone).setPrimaryResource(((ResourceListHolder)fromContainer).getPrimaryResource());
                ((ResourceListHolder)clone).setSecondaryResource(((ResourceListHolder)fromContainer).getSecondaryResource());
                List<Resource> firstResources = ((ResourceListHolder)fromContainer).getFirstResources();
                List<Resource> secondResources = ((ResourceListHolder)fromContainer).getSecondResources();

                // Pairs are copied by index up to the size of firstResources, so secondResources
                // needs at least as many entries. For example, 3 first and 2 second resources
                // throw IndexOutOfBoundsException at i = 2.
                for(i = 0; i < firstResources.size(); ++i) {
                    ((ResourceListHolder)clone).addFirstResource(firstResources.get(i));
                    ((ResourceListHolder)clone).addSecondResource(secondResources.get(i));
                }
            }

            // Tested by container id rather than type, so any container whose id is STORYLINE
            // passes the source's storyline value to the clone.
            if (fromContainer.getContainerId() == ContentKind.STORYLINE) {
                ((StoryLineHolder2)clone).setStoryLine(((StoryLineHolder2)fromContainer).getStoryLine());
            }

            if (fromContainer.getContainerType() == ElementType2.BOX) {
                PageLayout layout = ((LayoutContainer)fromContainer).getLayoutType();
                // A BOX source must have a layout, or Validate.notNull throws
                // NullPointerException. Its clone must also be a BOX, or Validate.isTrue throws
                // IllegalArgumentException, which means toType has to be BOX.
                Validate.notNull(layout, "Container layout cannot be null");
                Validate.isTrue(clone.getContainerType() == ElementType2.BOX, "The cloned container type should be of box container"
                        + "similar to the input container");
                ((LayoutContainer)clone).setLayoutType(layout);
            }

            return clone;
        }
    }

    public static void copyItems(@o Container2 fromContainer, @o Container2 toContainer) {
        if (fromContainer == null) {
            throw new NullPointerException("oldContainer is marked non-null but is null");
        } else if (toContainer == null) {
            throw new NullPointerException("newContainer is marked non-null but is null");
        } else {
            // Both containers must be ItemHolder; item references are added in the source's order.
            for (ContentRef fooItem : ((ItemHolder)fromContainer).getItems()) {
                ((ItemHolder)toContainer).addItem(fooItem);
            }

        }
    }

    public static void copyProperties(@o Container2 fromContainer, @o Container2 toContainer) {
        if (fromContainer == null) {
            throw new NullPointerException("fromContainer is marked non-null but is null");
        } else if (toContainer == null) {
            throw new NullPointerException("toContainer is marked non-null but is null");
        } else {
            // The destination's keys are removed first so its map ends up matching the source
            // instead of merging with it; a destination without a map skips this step.
            PropertyMap destProperties = toContainer.getDebugInfo();
            if (destProperties != null) {
                Iterator keys = destProperties.getKeys().iterator();

                while(keys.hasNext()) {
                    PropertyKey property = (PropertyKey)keys.next();
                    destProperties.removeProperty(property);
                }
            }

            PropertyMap sourceProperies = fromContainer.getDebugInfo();
            if (sourceProperies != null) {
                Iterator keys = sourceProperies.getKeys().iterator();

                while(keys.hasNext()) {
                    PropertyKey key = (PropertyKey)keys.next();
                    // Each value is looked up by key in the source map and written through the
                    // destination's own map.
                    toContainer.getDebugInfo().setProperty(key, sourceProperies.getProperty(key));
                }
            }

        }
    }

    public static void copyStateChanges(@o Container2 fromContainer, @o Container2 toContainer) throws UncheckedLoggingException {
        if (fromContainer == null) {
            throw new NullPointerException("fromContainer is marked non-null but is null");
        } else if (toContainer == null) {
            throw new NullPointerException("toContainer is marked non-null but is null");
        } else {
            // The source's attributed text is used without a null check, so a container without
            // one throws NullPointerException.
            AttributedText atext = fromContainer.getAttributedText();

            String k;
            PropertyValue2 v;
            // The property write sits in the for update clause, so it runs after the body has read
            // each entry's key and value; with no entries nothing is written.
            for(Iterator entries = atext.getPropertyEntries(); entries.hasNext(); toContainer.getAttributedText().setProperty(k, v)) {
                Map.Entry<String, PropertyValue2> entry = (Map.Entry)entries.next();
                k = entry.getKey();
                v = entry.getValue();
            }

            List<TextSpan> added = atext.getAddedChanges();
            List<TextSpan> removed = atext.getRemovedChanges();
            // Added changes are replayed before removed ones, and ranges come last.
            applyChanges(toContainer, added, ChangeType.ADDED);
            applyChanges(toContainer, removed, ChangeType.REMOVED);
            applyUpdates(toContainer, atext.getRanges());
        }
    }

    private static void applyChanges(Container2 container, List<TextSpan> changes, ChangeType type) {
        if (changes != null) {
            Iterator changeIterator = changes.iterator();

            while(changeIterator.hasNext()) {
                TextSpan change = (TextSpan)changeIterator.next();
                // Only TEXT and NONTEXT spans are replayed, text by its content and non-text by
                // its subtype, each at its original offset and with the given change type; spans
                // of any other class are skipped.
                if (TextClass.TEXT.equals(change.getSpanType())) {
                    container.getAttributedText().recordText(change.getOffset(), ((TextContentSpan)change).getContent(), type);
                }

                if (TextClass.NONTEXT.equals(change.getSpanType())) {
                    container.getAttributedText().recordObject(change.getOffset(), ((NonTextSpan)change).getSubtype(), type);
                }
            }

        }
    }

    private static void applyUpdates(Container2 container, List<OffsetRange> updates) throws UncheckedLoggingException {
        if (updates != null) {
            Iterator updateIterator = updates.iterator();

            while(updateIterator.hasNext()) {
                OffsetRange update = (OffsetRange)updateIterator.next();

                try {
                    // A CheckedLoggingException is rethrown unchecked with the same message and
                    // level and with the original exception's cause, which ends the loop. Any
                    // other exception skips just that range and the loop continues.
                    container.getAttributedText().addRange(update.getStart(), update.getEnd());
                } catch (CheckedLoggingException e) {
                    throw new UncheckedLoggingException(e.getMessage(), e.getLevel(), e.getCause());
                } catch (Exception ignored) {
                    ;
                }
            }

        }
    }

    public static void copyContentRef(Container2 fromContainer, Container2 toContainer) {
        Object newContentRef = null;

        // Only the style is copied; a source without one leaves the target's current style in
        // place.
        ViewSource style = fromContainer.getStyle();
        if (style != null) {
            toContainer.setStyle(style);
        }

    }

    public static void copyFlowReference(Container2 fromContainer, Container2 toContainer, boolean deep) {
        // deep == true throws before anything is copied.
        if (deep) {
            throw new IllegalArgumentException("Deep copy of  new style is not currently supported");
        }

        Object currentStyle = null;
        ViewSource styleSheet = fromContainer.getStyleSheet();
        // As with the style, a null stylesheet leaves the target unchanged.
        if (styleSheet != null ) {
            toContainer.setStyleSheet(styleSheet);
        }
    }
}
