/*
 * Converts between the CSS text-decoration shorthand and the separate YJ underline, overline and
 * strikethrough properties, in both directions. getStyledProperties splits the CSS value into line
 * kinds and line styles and emits one YJ property for each kind-and-style pair, using solid when
 * no style is given; none resets all three. getElementStyles goes the other way. It scans the
 * pending mapping set (this.set) for the three decoration mappings, folds them into one
 * text-decoration value, and removes the merged mappings from that set, except the one this
 * transformer was created for.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleMapping;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Transforms HTML text decorations to KFX text decorations
 */

public class TextDecorationTransformer extends SpecialStyleTransformer {

    private static final String TEXT_DECORATION = "text-decoration";
    private static final String UNDERLINE = "underline";
    private static final String OVERLINE = "overline";
    /**
     * YJ name for CSS line-through; both methods translate between the two.
     */
    private static final String STRIKETHROUGH = "strikethrough";
    private static final String LINE_THROUGH = "line-through";
    private static final String SOLID = "solid";
    private static final String DOTTED = "dotted";
    private static final String DASHED = "dashed";
    private static final String DOUBLE = "double";
    private static final String NONE  = "none";
    /**
     * Separator used both to split the incoming CSS value and to join the outgoing one.
     */
    private static final String SPACE = " ";

    public TextDecorationTransformer(HtmlStyleInfo htmlStyleInfo,
                                     StyleMapping styleMapping,
                                     DocumentModel yjDoc,
                                     StyleContext styleContext,
                                     Set<?> pendingStyles,
                                     MappingContext mappingContext) {
        super(htmlStyleInfo, styleMapping, yjDoc, styleContext, pendingStyles, mappingContext);
    }

    /**
     * {@inheritDoc}
     *
     * Merges the underline, overline and strikethrough mappings into a single text-decoration HTML style.
     * For instance, underline:dotted and overline:solid become
     *
     *  text-decoration: underline overline dotted;
     *
     * The merged mappings are removed, except for the current one.
     */
    @Override
    public List<ElementStyle> getElementStyles() throws MappingException {
        // Always ends up holding exactly one element style.
        List<ElementStyle> appendedStyles = new ArrayList<ElementStyle>();

        Map<String, String> newAttributeValues = new HashMap<String, String>();
        Map<String, String> newStyleMappings = new HashMap<String, String>();
        // LinkedHashSets keep first-seen order and drop duplicates; styles are appended after the
        // lines, so the joined value lists lines first.
        Set<String> decorations = new LinkedHashSet<String>();
        Set<String> decorationStyles = new LinkedHashSet<String>();

        // Removal waits until the loop ends, because the for-each below is iterating this same
        // set.
        Set<StyleMapping> remove = new HashSet<StyleMapping>();
        // The set is raw, so this cast is unchecked and assumes every element is a StyleMapping.
        for (StyleMapping mapping : (Set<StyleMapping>) this.set) {

            String yjProperty = mapping.getName().toLowerCase();
            // Every mapping in the set must have at least one value; only the first value is read.
            String yjValue = mapping.getValues().get(0).toLowerCase();

            String newDecoration = null;

            // Map the YJ decoration property to its HTML decoration.
            switch (yjProperty) {
                case UNDERLINE:
                    newDecoration = UNDERLINE;
                    break;
                case OVERLINE:
                    newDecoration = OVERLINE;
                    break;
                case STRIKETHROUGH:
                    newDecoration = LINE_THROUGH;
                    break;
            }

            // Mappings for any other property fall through untouched and stay in the set.
            if (newDecoration != null) {
                // A copy is recorded; set.remove and the equals test below therefore match
                // mappings by equality, not identity.
                remove.add(new StyleMapping(mapping));

                // none adds no line but still marks the mapping as merged. For example,
                // underline:none on its own leaves decorations empty, and joinValues then returns
                // none.
                if (!NONE.equals(yjValue)) {
                    decorations.add(newDecoration);
                }

                // The style is taken from the same value. Solid is the default and is not written,
                // and any unknown value throws; for example, underline:wavy fails here.
                switch (yjValue) {
                    case DOTTED:
                        decorationStyles.add(DOTTED);
                        break;
                    case DASHED:
                        decorationStyles.add(DASHED);
                        break;
                    case DOUBLE:
                        decorationStyles.add(DOUBLE);
                        break;
                    case SOLID:
                    case NONE:
                        break;
                    default:
                        throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE, yjValue + " is not supported.");
                }
            }
        }

        // Remove the merged decoration mappings, except the current one
        for (StyleMapping del : remove) {
            // The mapping this transformer was built for stays in the set; every other merged one
            // is dropped.
            if (!del.equals(this.styleMapping)) {
                this.set.remove(del);
            }
        }

        // Join the decorations and styles (whatever was parsed above)
        decorations.addAll(decorationStyles);
        // For example, underline:dotted plus strikethrough:solid gives underline, line-through and
        // dotted, joined with single spaces in the set's iteration order.
        newStyleMappings.put(TEXT_DECORATION, joinValues(decorations));
        // No element name or attributes are given; only the text-decoration style is supplied.
        appendedStyles.add(new ElementStyle(null, newAttributeValues, newStyleMappings));

        return appendedStyles;
    }

    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {

        List<StyledProperty> yjProperties = new ArrayList<StyledProperty>();
        Set mappings = this.set;

        String cssPropertyName = styleInfo.getPropertyKey();
        String cssPropertyValue = styleInfo.getPropertyValue();
        Validate.isTrue(TEXT_DECORATION.equalsIgnoreCase(cssPropertyName), "This transformer should not be called.");
        Validate.notBlank(cssPropertyValue, "Text-decoration value cannot be null.");

        // Splits on single spaces only.
        String[] values = cssPropertyValue.split(SPACE);

        Set<String> styles = new LinkedHashSet<String>();
        Set<String> decorations = new LinkedHashSet<String>();


        // Each token is lowercased and classified as a line kind or a line style. Any other token,
        // such as a colour like red, throws INVALID_PROPERTY_VALUE.
        for (String rawValue : values) {
            String value = rawValue.toLowerCase();
            switch (value) {
                case UNDERLINE:
                    decorations.add(UNDERLINE);
                    break;
                case OVERLINE:
                    decorations.add(OVERLINE);
                    break;
                case LINE_THROUGH:
                    decorations.add(STRIKETHROUGH);
                    break;
                case NONE:
                    decorations.add(NONE);
                    break;

                case SOLID:
                    styles.add(SOLID);
                    break;
                case DOTTED:
                    styles.add(DOTTED);
                    break;
                case DASHED:
                    styles.add(DASHED);
                    break;
                case DOUBLE:
                    styles.add(DOUBLE);
                    break;
                default:
                    throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE,
                            rawValue + " for " + TEXT_DECORATION + " is not supported.");

            }
        }


        // none overrides everything else in the value. For example, underline none dotted still
        // yields all three properties set to none.
        if (decorations.contains(NONE)) {
            yjProperties.add(createProperty(UNDERLINE, NONE));
            yjProperties.add(createProperty(OVERLINE, NONE));
            yjProperties.add(createProperty(STRIKETHROUGH, NONE));
        } else {
            // Emits the cross product of kinds and styles. For example, underline overline dotted
            // dashed gives four properties: underline/dotted, underline/dashed, overline/dotted
            // and overline/dashed. A value with styles but no kinds, such as dotted, yields an
            // empty list.
            for (String decoration : decorations) {
                if (styles.isEmpty()) {
                    yjProperties.add(createProperty(decoration, SOLID));
                } else {
                    for (String style : styles) {
                        yjProperties.add(createProperty(decoration, style));
                    }
                }
            }
        }

        return yjProperties;
    }

    /**
     * key must be a name that PropertyKey.getPropertyKey recognises; both arguments must be
     * non-blank or Validate throws.
     */
    StyledProperty createProperty(String key, String value) {
        Validate.notBlank(key, "Key cannot be blank.");
        Validate.notBlank(value, "Value cannot be blank.");

        PropertyKey yjKey = PropertyKey.getPropertyKey(key);
        PropertyValue2 yjValue = valueFactory.createStringValue(value);

        return new StyledProperty(yjKey, yjValue);
    }

    /**
     * An empty set becomes none, which is how mappings that were all none come back out as
     * text-decoration: none.
     */
    String joinValues(Set<String> styles) {
        Validate.notNull(styles, "Set cannot be null");
        if (styles.size() == 0) {
            return NONE;
        } else {
            String[] stylesArray = new String[styles.size()];
            stylesArray = styles.toArray(stylesArray);
            return StringUtils.join(stylesArray, SPACE);
        }
    }
}
