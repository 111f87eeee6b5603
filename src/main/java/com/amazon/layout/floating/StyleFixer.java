/*
 * Abstract base for visitors that remove a color property from styles whose value matches one of a
 * list of source colors. Subclasses implement the four visit methods and the three fix hooks, and
 * usually route into processContainer or processContent, which run the container fix before the
 * first-line or content fix. The apply methods clone the matching style without the property,
 * attach the clone and refresh the style view's computed value. A shared list of ColorFixRecord
 * entries, filled by applyStyleToContainer, lets a container whose color did not match block the
 * fix for its descendants.
 */
package com.amazon.layout.floating;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.error.LogShortcuts;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style.computed.StyleView;
import com.amazon.yj.style.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

public abstract class StyleFixer extends DefaultVisitor {

    private static final Logger log = Logger.getLogger(StyleFixer.class);

    private final DocumentModel context;

    private final StyleCacheManager styleFactory;

    /**
     * Always TEXT_COLOR; it is also the field read inside composite link-style values by
     * getStyleLongValue.
     */
    private final PropertyKey targetProperty;

    private final StyleView styleApplier;


    public StyleFixer(DocumentModel model, StyleView styleView, StyleCacheManager styleFactory) {
        this.context = model;
        this.styleApplier = styleView;
        this.styleFactory = styleFactory;
        this.targetProperty = PropertyKey.TEXT_COLOR;
    }

    @Override
    public abstract boolean visitElement(LayoutContainer element);

    @Override
    public abstract boolean visitText(ButtonContainer button);

    @Override
    public abstract boolean visitLink(ScrollableContainer link);

    @Override
    public abstract boolean visitLabel(TextGroupContainer label);


    protected abstract void fixContent(TextHolder container2);

    protected abstract void fixContainer(Container2 container);

    protected abstract void fixFirstLine(Container2 container2);


    /**
     * Containers under a storyline are left untouched; an UncheckedLoggingException from either
     * hook is logged at its own level and stops the remaining hook.
     */
    protected void processContainer(Container2 container) {
        if (StorylineUtils.hasStorylineAncestor(container)) {
            return;
        }

        try {
            fixContainer(container);
            fixFirstLine(container);
        } catch (UncheckedLoggingException e) {
            LogShortcuts.log(e.getLevel(), e);
        }
    }

    /**
     * The container-level fix runs before the per-event content fix, so the content hook sees the
     * container's updated style.
     */
    protected void processContent(TextHolder content) {
        try {
            fixContainer(content);

            if (content != null) {
                fixContent(content);
            }
        } catch (UncheckedLoggingException e) {
            LogShortcuts.log(e.getLevel(), e);
        }
    }

    /**
     * Returns true only when the container's style was replaced; a missing or "none" value returns
     * false without touching the records. A value matches when it equals a source color or
     * ColorUtils.isColorAllowed accepts it, so an empty sourceColors list never matches. For
     * example, with sourceColors [0xFF000000] and a container value of 0xFF000000 and no blocking
     * ancestor record, the property named by targetProperty is removed from a clone of the style.
     */
    protected boolean applyStyleToContainer(Container2 container, ComputedStyle containerStyle,
            ViewSource containerViewSource, PropertyKey property, PropertyKey targetProperty,
            List<Long> sourceColors, List<ColorFixRecord> records) {
        Long styleValue = getStyleLongValue(containerStyle, property);
        if (styleValue == null) {
            return false;
        }

        boolean isColorMatched = false;
        for (Long color : sourceColors) {
            if (!isColorMatched) {
                isColorMatched = styleValue.equals(color);
            }

            if (!isColorMatched) {
                isColorMatched = ColorUtils.isColorAllowed(styleValue, property);
            }
            if (isColorMatched) {
                break;
            }
        }

        // remember containers that block the fix for their descendants
        boolean blocking = hasOverride(container, records, property) || !isColorMatched;
        if (blocking) {
            ColorFixRecord record = new ColorFixRecord(container, property, blocking);
            if (shouldAddRecord(records, record, property)) {
                records.add(record);
            }
        }

        if (isColorMatched && !blocking) {
            ViewSource cloned = cloneWithProperty(containerViewSource, targetProperty);
            if (cloned != null) {
                // A clone left with no properties resets the container instead of attaching an
                // empty style.
                if (YjStyleUtils.isStyleEmpty(cloned)) {
                    container.reset();
                } else {
                    // attach to the container
                    container.setStyleSheet(cloned);
                }
                // update the property in the container
                styleApplier.updateProperty(container, targetProperty);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when the fix may proceed: the value matches a source color, the skipProperty
     * hook does not exclude the property, and no record on the path to the root applies. Unlike
     * applyStyleToContainer, it adds no records.
     */
    private boolean isStyleOverridden(Container2 container, ComputedStyle containerStyle, Long styleValue,
            PropertyKey property, List<Long> sourceColors, List<ColorFixRecord> records) {
        boolean isColorMatched = false;
        for (Long color : sourceColors) {
            if (!isColorMatched) {
                isColorMatched = styleValue.equals(color);
            }

            if (!isColorMatched) {
                isColorMatched = ColorUtils.isColorAllowed(styleValue, property);
            }

            if (isColorMatched) {
                break;
            }
        }

        if (skipProperty(containerStyle, property)) {
            return false;
        }

        boolean allowed = !hasOverride(container, records, property) && isColorMatched;
        if (isColorMatched && allowed) {
            return true;
        }
        return false;
    }

    /**
     * The parameter targetProperty is the property read and tested, while targetAttribute is the
     * one removed from the cloned first-line style; the parameter hides the field of the same
     * name.
     */
    protected boolean applyFirstLineStyle(Container2 container2, ComputedStyle containerStyle,
            ViewSource firstLineStyle, PropertyKey targetProperty, List<Long> sourceColors,
            PropertyKey targetAttribute, List<ColorFixRecord> records) {
        Long styleValue = getStyleLongValue(containerStyle, targetProperty);
        if (styleValue == null) {
            return false;
        }

        if (isStyleOverridden(container2, containerStyle, styleValue, targetProperty, sourceColors, records)) {
            ContainerUtils.applyFirstLineStyle(container2,
                    cloneWithProperty(firstLineStyle, targetAttribute), context, styleFactory);
            return true;
        }
        return false;
    }

    /**
     * Here container is the style event being changed and styleEvent is its source style.
     */
    protected boolean applyStyleToContent(TextHolder content, ViewState container, ComputedStyle containerStyle,
            ViewSource styleEvent, PropertyKey property, List<Long> sourceColors, PropertyKey targetProperty,
            List<ColorFixRecord> records) {

        Long styleValue = getStyleLongValue(containerStyle, property);
        if (styleValue == null) {
            return false;
        }

        if (isStyleOverridden(content, containerStyle, styleValue, property, sourceColors, records)) {
            ViewSource cloned = cloneWithProperty(styleEvent, targetProperty);
            if (cloned != null) {
                // An empty clone is set on the event only when the event has an anchor; otherwise
                // TEXT and LIST_ITEM content re-apply the event through applyStyle, and any other
                // type logs a failure and returns false.
                if (YjStyleUtils.isStyleEmpty(cloned)) {
                    if (container.getAnchor() != null) {
                        container.setSource(cloned);
                    } else if (content.getContainerType().equals(ElementType2.TEXT)) {
                        content.applyStyle(container);
                    } else if (content.getContainerType().equals(ElementType2.LIST_ITEM)) {
                        content.applyStyle(container);
                    } else {
                        LogShortcuts.log(MessageCode.YJREADER_CONTROL_COLOR_FIXUP_FAILURE);

                        return false;
                    }
                } else {
                    container.setSource(cloned);
                }
                // update the property in the content
                styleApplier.updateProperty(content, targetProperty);
                return true;
            }
        }
        return false;
    }

    /**
     * Border and link-style properties are never blocked. For other properties, fill and
     * text-background records always count, and text-color records count only when TEXT_COLOR is
     * checked.
     */
    private boolean hasOverride(Container2 container, List<ColorFixRecord> records, PropertyKey property) {
        boolean isReserved = false;
        List<PropertyKey> subProperties = new ArrayList<PropertyKey>();
        subProperties.add(PropertyKey.FILL_COLOR);
        subProperties.add(PropertyKey.TEXT_BACKGROUND_COLOR);

        switch (property) {
            case TEXT_COLOR:
                subProperties.add(PropertyKey.TEXT_COLOR);
                break;
            case BORDER_COLOR_TOP:
            case BORDER_COLOR_RIGHT:
            case BORDER_COLOR_BOTTOM:
            case BORDER_COLOR_LEFT:
            case LINK_UNVISITED_STYLE:
            case LINK_VISITED_STYLE:
                return false;
            default:
                break;
        }

        // the nearest record on the path to the root decides
        Container2 current = container;
        while (current != null) {
            for (ColorFixRecord record : records) {
                if (record.getContainer() == current) {
                    if (subProperties.contains(record.getProperty())) {
                        return record.isEnabled();
                    }
                }
            }
            current = current.getParent();
        }

        return isReserved;
    }

    /**
     * The clone gets a new name before the property is removed, so the cached source style itself
     * is not changed; a failure while removing is ignored and the clone is still cached and
     * returned.
     */
    private ViewSource cloneWithProperty(ViewSource source, PropertyKey property) {
        ViewSource cloned = cloneWithNewName(source);
        PropertyMap descriptor = cloned.getDescriptor();

        try {
            // cleanup the related property
            descriptor.removeProperty(property);
        } catch (Exception e) {
            // ignored
        }

        return styleFactory.getCachedStyle(cloned);
    }

    /**
     * Hook for subclasses to exclude a property from content and first-line fixes; by default
     * nothing is excluded.
     */
    protected boolean skipProperty(ComputedStyle style, PropertyKey property) {
        return false;
    }

    /**
     * Duplicate records, as decided by ColorFixRecord equality, are not added, and border and
     * link-style properties never create records, which matches hasOverride ignoring them.
     */
    private boolean shouldAddRecord(List<ColorFixRecord> records, ColorFixRecord record, PropertyKey property) {
        return !records.contains(record) && !ColorUtils.isBorderColorProperty(property)
                && !ColorUtils.isLinkStyleProperty(property);
    }

    /**
     * Link visited and unvisited styles are composite values, so their color is read from the
     * TEXT_COLOR entry inside them; a missing entry gives null.
     */
    private Long getStyleLongValue(ComputedStyle containerStyle, PropertyKey targetAttribute) {
        if (PropertyKey.LINK_VISITED_STYLE == targetAttribute
                || PropertyKey.LINK_UNVISITED_STYLE == targetAttribute) {
            PropertyValue2 linkStyleEntry = containerStyle.getProperty(targetAttribute);
            if (linkStyleEntry == null) {
                return null;
            }

            PropertyValue2 targetEntry = linkStyleEntry.getComposite().getProperty(targetProperty);
            if (targetEntry != null) {
                return targetEntry.getLong();
            }
            return null;
        }

        PropertyValue2 styleEntry = containerStyle.getProperty(targetAttribute);
        if (styleEntry == null) {
            return null;
        }

        // Only the string "none", in any case, is treated as no color; other string values still
        // go through getLong.
        if (styleEntry.getType() == ValueType.VALUE_TYPE_STRING) {
            if (styleEntry.getString().equalsIgnoreCase("none")) {
                return null;
            }
        }
        return styleEntry.getLong();
    }

    /**
     * A null container fails Validate.notNull with an IllegalArgumentException, while any
     * exception from getStyleSheet is swallowed and yields null.
     */
    protected ViewSource computeStyle(Container2 container) {
        Validate
                .notNull(container, "Current container can not be null when computing style");
        ViewSource style = null;
        try {
            style = container.getStyleSheet();
        } catch (Exception e) {
        }
        return style;
    }

    /**
     * When the style name parses as a StyleCacheKey, only its font-family part is replaced with a
     * freshly generated id; otherwise a warning is logged and an UNKNOWN key named "fixup-clone"
     * with a generated id is used.
     */
    private ViewSource cloneWithNewName(ViewSource source) {

        StyleCacheKey cloneName = StyleCacheKey.parse(source.getName());
        if (cloneName == null) {
            log.warn("Parsing style name [" + source.getName() + "] failed.");
            cloneName = new StyleCacheKey(StyleKind.UNKNOWN, "fixup-clone", IdGenerator.generateId());
        } else {
            cloneName.setFontFamily(IdGenerator.generateId());
        }

        return YjStyleUtils.createStyleNamed(cloneName.toString(), source, this.context);
    }

    /**
     * Lets callers ask the concrete fixer whether it can run.
     */
    public abstract boolean isFixable();

}
