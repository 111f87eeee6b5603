/*
 * Holds fixed lookup tables that translate between the document model's enums and the style-side
 * types (StyleEnums, KfxProperty, KfxSymbol, ComparisonOperator), plus the metadata name strings.
 * Each table is a static final map built once when the class loads: a double-brace HashMap whose
 * initializer calls put in source order, wrapped by Collections.unmodifiableMap so any later put
 * or remove throws UnsupportedOperationException. Most tables come in a forward and a reverse
 * pair, and nothing ties a pair together, so a constant added to one side needs a matching entry
 * on the other. A key with no entry makes get return null, never a default, so callers have to
 * handle that case. The two registry maps are the exception: they start empty and stay writable.
 */
package com.amazon.B.document.options;

import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.FontStretch;
import com.amazon.document.model.enums.FontStyle;
import com.amazon.document.model.enums.FontWeight;
import com.amazon.document.model.enums.LandmarkType;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.document.model.enums.ZoomDirection;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.reflow.layout.condition.ComparisonOperator;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.KfxSymbol;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Only static tables and a protected constructor, with no instance state, so every member is
 * reached as EnumMappings.field.
 */
public class EnumMappings {
    /**
     * Zoom direction to the KfxProperty that names the action. reverseZoomActions holds the same
     * two pairs the other way round, so a direction added here also needs an entry there.
     */
    public static final Map<ZoomDirection, KfxProperty> zoomActions = Collections.unmodifiableMap(new HashMap<ZoomDirection, KfxProperty>() {
        {
            put(ZoomDirection.ZOOM_IN, KfxProperty.ZoomIn);
            put(ZoomDirection.ZOOM_OUT, KfxProperty.ZoomOut);
        }
    });
    /**
     * Model page layout to the style-side PageLayout, one to one across seven constants, and
     * reversePageFlows undoes it. A layout not listed makes get return null rather than falling
     * back to any layout.
     */
    public static final Map<PageLayout, StyleEnums.PageLayout> pageFlows = Collections.unmodifiableMap(new HashMap<PageLayout, StyleEnums.PageLayout>() {
        {
            put(PageLayout.HORIZONTAL, StyleEnums.PageLayout.Horizontal);
            put(PageLayout.VERTICAL, StyleEnums.PageLayout.Vertical);
            put(PageLayout.FIXED, StyleEnums.PageLayout.Fixed);
            put(PageLayout.OVER_FLOW, StyleEnums.PageLayout.Overflow);
            put(PageLayout.SCALE_FIT, StyleEnums.PageLayout.ScaleFit);
            put(PageLayout.PAGE_SPREAD, StyleEnums.PageLayout.PageSpread);
            put(PageLayout.FACING_PAGE, StyleEnums.PageLayout.FacingPage);
        }
    });
    /**
     * Block element kind to the render type written for it: BOX becomes CONTAINER, and the table
     * parts become BODY, HEADER, FOOTER, CAPTION and TABLE_ROW. ElementType2.HR has no entry here,
     * even though reverseBlockTypes maps HORIZONTAL_RULE back to HR, so get(HR) returns null.
     */
    public static final Map<ElementType2, StyleEnums.RenderType> blockTypes = Collections.unmodifiableMap(new HashMap<ElementType2, StyleEnums.RenderType>() {
        {
            put(ElementType2.BOX, StyleEnums.RenderType.CONTAINER);
            put(ElementType2.TEXT, StyleEnums.RenderType.TEXT);
            put(ElementType2.LIST, StyleEnums.RenderType.LIST);
            put(ElementType2.LIST_ITEM, StyleEnums.RenderType.LIST_ITEM);
            put(ElementType2.IMAGE, StyleEnums.RenderType.IMAGE);
            put(ElementType2.ZOOM_TARGET, StyleEnums.RenderType.ZOOM_TARGET);
            put(ElementType2.TABLE, StyleEnums.RenderType.TABLE);
            put(ElementType2.TABLE_BODY, StyleEnums.RenderType.BODY);
            put(ElementType2.TABLE_FOOTER, StyleEnums.RenderType.FOOTER);
            put(ElementType2.TABLE_HEADER, StyleEnums.RenderType.HEADER);
            put(ElementType2.TABLE_CAPTION, StyleEnums.RenderType.CAPTION);
            put(ElementType2.TABLE_ROW, StyleEnums.RenderType.TABLE_ROW);
            put(ElementType2.KVG, StyleEnums.RenderType.KVG);
        }
    });
    /**
     * Inline kinds reuse the RenderType constants TEXT and CONTAINER that blockTypes also
     * produces. The render type alone therefore does not show whether an element was inline, and
     * the caller has to choose this map or blockTypes from context.
     */
    public static final Map<InlineType, StyleEnums.RenderType> inlineTypes = Collections.unmodifiableMap(new HashMap<InlineType, StyleEnums.RenderType>() {
        {
            put(InlineType.TEXT, StyleEnums.RenderType.TEXT);
            put(InlineType.INLINE_CONTAINER, StyleEnums.RenderType.CONTAINER);
        }
    });
    /**
     * Landmark type to structural role, one to one across all 21 listed constants, including
     * heading levels H1 to H6. reverseSectionTypes mirrors it entry for entry.
     */
    public static final Map<LandmarkType, StyleEnums.StructuralRole> sectionTypes = Collections.unmodifiableMap(new HashMap<LandmarkType, StyleEnums.StructuralRole>() {
        {
            put(LandmarkType.SRL, StyleEnums.StructuralRole.SRL);
            put(LandmarkType.COVER_PAGE, StyleEnums.StructuralRole.CoverPage);
            put(LandmarkType.TITLE_PAGE, StyleEnums.StructuralRole.TitlePage);
            put(LandmarkType.ACKNOWLEDGEMENTS, StyleEnums.StructuralRole.Acknowledgements);
            put(LandmarkType.PREFACE, StyleEnums.StructuralRole.Preface);
            put(LandmarkType.LOI, StyleEnums.StructuralRole.LOI);
            put(LandmarkType.LOT, StyleEnums.StructuralRole.LOT);
            put(LandmarkType.BIBLIOGRAPHY, StyleEnums.StructuralRole.Bibliography);
            put(LandmarkType.INDEX, StyleEnums.StructuralRole.Index);
            put(LandmarkType.GLOSSARY, StyleEnums.StructuralRole.Glossary);
            put(LandmarkType.FRONT_MATTER, StyleEnums.StructuralRole.Frontmatter);
            put(LandmarkType.BODY_MATTER, StyleEnums.StructuralRole.Bodymatter);
            put(LandmarkType.BACK_MATTER, StyleEnums.StructuralRole.Backmatter);
            put(LandmarkType.ERL, StyleEnums.StructuralRole.ERL);
            put(LandmarkType.TOC, StyleEnums.StructuralRole.TOC);
            put(LandmarkType.H1, StyleEnums.StructuralRole.H1);
            put(LandmarkType.H2, StyleEnums.StructuralRole.H2);
            put(LandmarkType.H3, StyleEnums.StructuralRole.H3);
            put(LandmarkType.H4, StyleEnums.StructuralRole.H4);
            put(LandmarkType.H5, StyleEnums.StructuralRole.H5);
            put(LandmarkType.H6, StyleEnums.StructuralRole.H6);
        }
    });
    /**
     * Six navigation kinds, each mapped to the style constant of the same meaning. reverseNavTypes
     * is the exact inverse.
     */
    public static final Map<NavigationType, StyleEnums.NavigationType> navTypes = Collections.unmodifiableMap(new HashMap<NavigationType, StyleEnums.NavigationType>() {
        {
            put(NavigationType.TOC, StyleEnums.NavigationType.TOC);
            put(NavigationType.PAGE_LIST, StyleEnums.NavigationType.PageList);
            put(NavigationType.LANDMARKS, StyleEnums.NavigationType.Landmarks);
            put(NavigationType.THUMBNAILS, StyleEnums.NavigationType.Thumbnails);
            put(NavigationType.SCRUBBERS, StyleEnums.NavigationType.Scrubbers);
            put(NavigationType.HEADINGS, StyleEnums.NavigationType.Headings);
        }
    });
    /**
     * Collapses the detailed style value types into the model's coarser ones, many to one. Both
     * the number kind and the unit drop out: kFloatEm and kIntEm both give VALUE_TYPE_MEASURE. The
     * unit has to be read from propertyUnits using the same key.
     */
    public static final Map<StyleEnums.ValueType, ValueType> valueTypes = Collections.unmodifiableMap(new HashMap<StyleEnums.ValueType, ValueType>() {
        {
            // kString, kExternString and kElemType all become VALUE_TYPE_STRING, so which of the
            // three a value came from cannot be recovered from the result.
            put(StyleEnums.ValueType.kString, ValueType.VALUE_TYPE_STRING);
            put(StyleEnums.ValueType.kExternString, ValueType.VALUE_TYPE_STRING);
            put(StyleEnums.ValueType.kElemType, ValueType.VALUE_TYPE_STRING);
            put(StyleEnums.ValueType.kDocSymbol, ValueType.VALUE_TYPE_REFERENCE);
            put(StyleEnums.ValueType.kBool, ValueType.VALUE_TYPE_BOOL);
            put(StyleEnums.ValueType.kFloat, ValueType.VALUE_TYPE_DECIMAL);
            put(StyleEnums.ValueType.kFloatPoint, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kFloatPercent, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kFloatEm, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kFloatEx, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kFloatLH, ValueType.VALUE_TYPE_MEASURE);
            // Grid-line, ch and viewport min/max types count as measures here, but propertyUnits
            // has no entry for them, so their unit lookup returns null.
            put(StyleEnums.ValueType.kFloatGridLine, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kFloatRem, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kFloatCh, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kFloatVW, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kFloatVH, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kFloatVMin, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kFloatVMax, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kInt, ValueType.VALUE_TYPE_INT);
            put(StyleEnums.ValueType.kIntPoint, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kIntPercent, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kIntEm, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kIntEx, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kIntLH, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kIntGridLine, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kIntRem, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kIntCh, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kIntVW, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kIntVH, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kIntVMin, ValueType.VALUE_TYPE_MEASURE);
            put(StyleEnums.ValueType.kIntVMax, ValueType.VALUE_TYPE_MEASURE);
            // kIntUnsigned folds into VALUE_TYPE_INT, and reverseValueTypes sends VALUE_TYPE_INT
            // back to kInt, so the unsigned form is not restored on a round trip.
            put(StyleEnums.ValueType.kIntUnsigned, ValueType.VALUE_TYPE_INT);
            // The last three types each map to a distinct model type and return unchanged through
            // reverseValueTypes.
            put(StyleEnums.ValueType.kPropList, ValueType.VALUE_TYPE_COMPOSITE);
            put(StyleEnums.ValueType.kList, ValueType.VALUE_TYPE_LIST);
            put(StyleEnums.ValueType.kCondition, ValueType.VALUE_TYPE_CONDITION);
        }
    });
    /**
     * Unit carried by each measure value type, with the float and int variants of a unit mapped to
     * the same UnitType. Only point, percent, em, ex, line height, rem, vh and vw are listed. For
     * example, kFloatGridLine is a measure in valueTypes yet returns null here, and non-measure
     * keys such as kString also return null.
     */
    public static final Map<StyleEnums.ValueType, UnitType> propertyUnits = Collections.unmodifiableMap(new HashMap<StyleEnums.ValueType, UnitType>() {
        {
            put(StyleEnums.ValueType.kFloatPoint, UnitType.UNIT_POINT);
            put(StyleEnums.ValueType.kFloatPercent, UnitType.UNIT_PERCENT);
            put(StyleEnums.ValueType.kFloatEm, UnitType.UNIT_EM);
            put(StyleEnums.ValueType.kFloatEx, UnitType.UNIT_EX);
            put(StyleEnums.ValueType.kFloatLH, UnitType.UNIT_LINE_HEIGHT);
            put(StyleEnums.ValueType.kFloatRem, UnitType.UNIT_REM);
            put(StyleEnums.ValueType.kFloatVH, UnitType.UNIT_VH);
            put(StyleEnums.ValueType.kFloatVW, UnitType.UNIT_VW);
            put(StyleEnums.ValueType.kIntPoint, UnitType.UNIT_POINT);
            put(StyleEnums.ValueType.kIntPercent, UnitType.UNIT_PERCENT);
            put(StyleEnums.ValueType.kIntEm, UnitType.UNIT_EM);
            put(StyleEnums.ValueType.kIntEx, UnitType.UNIT_EX);
            put(StyleEnums.ValueType.kIntLH, UnitType.UNIT_LINE_HEIGHT);
            put(StyleEnums.ValueType.kIntRem, UnitType.UNIT_REM);
            put(StyleEnums.ValueType.kIntVH, UnitType.UNIT_VH);
            put(StyleEnums.ValueType.kIntVW, UnitType.UNIT_VW);
        }
    });
    /**
     * Style length unit back to the model unit, the inverse of unitValues over the same ten units.
     * The style side names the rem unit REM rather than UNIT_REM, and neither this map nor
     * unitValues covers viewport units.
     */
    public static final Map<StyleEnums.LengthUnit, UnitType> reverseUnitValues = Collections.unmodifiableMap(new HashMap<StyleEnums.LengthUnit, UnitType>() {
        {
            put(StyleEnums.LengthUnit.UNIT_PIXEL, UnitType.UNIT_PIXEL);
            put(StyleEnums.LengthUnit.UNIT_POINT, UnitType.UNIT_POINT);
            put(StyleEnums.LengthUnit.UNIT_EM, UnitType.UNIT_EM);
            put(StyleEnums.LengthUnit.UNIT_EX, UnitType.UNIT_EX);
            put(StyleEnums.LengthUnit.UNIT_LINE_HEIGHT, UnitType.UNIT_LINE_HEIGHT);
            put(StyleEnums.LengthUnit.UNIT_PERCENT, UnitType.UNIT_PERCENT);
            put(StyleEnums.LengthUnit.UNIT_CENTI_METER, UnitType.UNIT_CENTI_METER);
            put(StyleEnums.LengthUnit.UNIT_MILLI_METER, UnitType.UNIT_MILLI_METER);
            put(StyleEnums.LengthUnit.UNIT_INCH, UnitType.UNIT_INCH);
            put(StyleEnums.LengthUnit.REM, UnitType.UNIT_REM);
        }
    });
    /**
     * Seven style image formats back to model resource formats. This is not the inverse of
     * imageFormats, whose values are KfxProperty constants and which also folds aliases and
     * plugin-handled formats together.
     */
    public static final Map<StyleEnums.ImageFormat2, ResourceFormat> reverseImageFormats = Collections.unmodifiableMap(new HashMap<StyleEnums.ImageFormat2, ResourceFormat>() {
        {
            put(StyleEnums.ImageFormat2.PNG, ResourceFormat.PNG);
            put(StyleEnums.ImageFormat2.JPG, ResourceFormat.JPG);
            put(StyleEnums.ImageFormat2.GIF, ResourceFormat.GIF);
            put(StyleEnums.ImageFormat2.JPEGXR, ResourceFormat.JPEGXR);
            put(StyleEnums.ImageFormat2.BMP, ResourceFormat.BMP);
            put(StyleEnums.ImageFormat2.TIFF, ResourceFormat.TIFF);
            put(StyleEnums.ImageFormat2.PDF, ResourceFormat.PDF);
        }
    });
    /**
     * The font stretch, style and weight tables each have a one-to-one reverse form here and a
     * forward form further down with the same pairs swapped. A constant added to only one of them
     * makes the lookup in the other return null.
     */
    public static final Map<StyleEnums.FontStretch, FontStretch> reverseFontStretches = Collections.unmodifiableMap(new HashMap<StyleEnums.FontStretch, FontStretch>() {
        {
            put(StyleEnums.FontStretch.Condensed, FontStretch.CONDENSED);
            put(StyleEnums.FontStretch.SemiCondensed, FontStretch.SEMI_CONDENSED);
            put(StyleEnums.FontStretch.Normal, FontStretch.NORMAL);
            put(StyleEnums.FontStretch.SemiExpanded, FontStretch.SEMI_EXPANDED);
            put(StyleEnums.FontStretch.Expanded, FontStretch.EXPANDED);
        }
    });
    public static final Map<StyleEnums.FontStyle, FontStyle> reverseFontStyles = Collections.unmodifiableMap(new HashMap<StyleEnums.FontStyle, FontStyle>() {
        {
            put(StyleEnums.FontStyle.Normal, FontStyle.NORMAL);
            put(StyleEnums.FontStyle.Italic, FontStyle.ITALIC);
            put(StyleEnums.FontStyle.Oblique, FontStyle.OBLIQUE);
        }
    });
    /**
     * Eleven weights listed from Thin to UltraHeavy. HashMap does not keep insertion order, so
     * nothing may rely on iterating the weights in this sequence.
     */
    public static final Map<StyleEnums.FontWeight, FontWeight> reverseFontWeights = Collections.unmodifiableMap(new HashMap<StyleEnums.FontWeight, FontWeight>() {
      {
        put(StyleEnums.FontWeight.Thin, FontWeight.THIN);
        put(StyleEnums.FontWeight.UltraLight, FontWeight.ULTRA_LIGHT);
        put(StyleEnums.FontWeight.Light, FontWeight.LIGHT);
        put(StyleEnums.FontWeight.Book, FontWeight.BOOK);
        put(StyleEnums.FontWeight.Normal, FontWeight.NORMAL);
        put(StyleEnums.FontWeight.Medium, FontWeight.MEDIUM);
        put(StyleEnums.FontWeight.SemiBold, FontWeight.SEMI_BOLD);
        put(StyleEnums.FontWeight.Bold, FontWeight.BOLD);
        put(StyleEnums.FontWeight.UltraBold, FontWeight.ULTRA_BOLD);
        put(StyleEnums.FontWeight.Heavy, FontWeight.HEAVY);
        put(StyleEnums.FontWeight.UltraHeavy, FontWeight.ULTRA_HEAVY);
      }
    });
    /**
     * Metadata kind to the exact name string used for it. reverseMetadataNames repeats the same
     * four literals, so a rename has to change both places or the reverse lookup misses.
     */
    public static final Map<MetadataType, String> metadataNames = Collections.unmodifiableMap(new HashMap<MetadataType, String>() {
        {
              put(MetadataType.CAPABILITY, "kindle_capability_metadata");
              put(MetadataType.AUDIT, "kindle_audit_metadata");
              put(MetadataType.EBOOK, "kindle_ebook_metadata");
              put(MetadataType.TITLE, "kindle_title_metadata");
        }
    });
    /**
     * Unlike the other tables, this is a plain mutable HashMap that starts empty. Nothing in this
     * class adds entries, so every lookup depends on other code having called put first.
     */
    public static final Map<PropertyKey, KafRegistry> typeRegistry = new HashMap<>();
    /**
     * Inverse of zoomActions over the same two constants.
     */
    public static final Map<KfxProperty, ZoomDirection> reverseZoomActions = Collections.unmodifiableMap(new HashMap<KfxProperty, ZoomDirection>() {
        {
            put(KfxProperty.ZoomIn, ZoomDirection.ZOOM_IN);
            put(KfxProperty.ZoomOut, ZoomDirection.ZOOM_OUT);
        }
    });
    /**
     * Inverse of pageFlows, one to one over the same seven constants.
     */
    public static final Map<StyleEnums.PageLayout, PageLayout> reversePageFlows = Collections.unmodifiableMap(new HashMap<StyleEnums.PageLayout, PageLayout>() {
        {
            put(StyleEnums.PageLayout.Horizontal, PageLayout.HORIZONTAL);
            put(StyleEnums.PageLayout.Vertical, PageLayout.VERTICAL);
            put(StyleEnums.PageLayout.Fixed, PageLayout.FIXED);
            put(StyleEnums.PageLayout.Overflow, PageLayout.OVER_FLOW);
            put(StyleEnums.PageLayout.ScaleFit, PageLayout.SCALE_FIT);
            put(StyleEnums.PageLayout.PageSpread, PageLayout.PAGE_SPREAD);
            put(StyleEnums.PageLayout.FacingPage, PageLayout.FACING_PAGE);
        }
    });
    /**
     * Render type back to block element kind. It holds 14 entries against 13 in blockTypes because
     * HORIZONTAL_RULE maps to HR here with no forward counterpart.
     */
    public static final Map<StyleEnums.RenderType, ElementType2> reverseBlockTypes = Collections.unmodifiableMap(new HashMap<StyleEnums.RenderType, ElementType2>() {
        {
            put(StyleEnums.RenderType.CONTAINER, ElementType2.BOX);
            put(StyleEnums.RenderType.TEXT, ElementType2.TEXT);
            put(StyleEnums.RenderType.LIST, ElementType2.LIST);
            put(StyleEnums.RenderType.LIST_ITEM, ElementType2.LIST_ITEM);
            put(StyleEnums.RenderType.HORIZONTAL_RULE, ElementType2.HR);
            put(StyleEnums.RenderType.TABLE, ElementType2.TABLE);
            put(StyleEnums.RenderType.IMAGE, ElementType2.IMAGE);
            put(StyleEnums.RenderType.ZOOM_TARGET, ElementType2.ZOOM_TARGET);
            put(StyleEnums.RenderType.CAPTION, ElementType2.TABLE_CAPTION);
            put(StyleEnums.RenderType.BODY, ElementType2.TABLE_BODY);
            put(StyleEnums.RenderType.HEADER, ElementType2.TABLE_HEADER);
            put(StyleEnums.RenderType.FOOTER, ElementType2.TABLE_FOOTER);
            put(StyleEnums.RenderType.TABLE_ROW, ElementType2.TABLE_ROW);
            put(StyleEnums.RenderType.KVG, ElementType2.KVG);
        }
    });
    /**
     * Reverse of inlineTypes. TEXT and CONTAINER are also keys in reverseBlockTypes, where
     * CONTAINER yields BOX instead of INLINE_CONTAINER, so the result depends on which map the
     * caller consults.
     */
    public static final Map<StyleEnums.RenderType, InlineType> reverseInlineTypes = Collections.unmodifiableMap(new HashMap<StyleEnums.RenderType, InlineType>() {
        {
            put(StyleEnums.RenderType.TEXT, InlineType.TEXT);
            put(StyleEnums.RenderType.CONTAINER, InlineType.INLINE_CONTAINER);
        }
    });
    /**
     * Inverse of sectionTypes, pair for pair.
     */
    public static final Map<StyleEnums.StructuralRole, LandmarkType> reverseSectionTypes = Collections.unmodifiableMap(new HashMap<StyleEnums.StructuralRole, LandmarkType>() {
        {
            put(StyleEnums.StructuralRole.SRL, LandmarkType.SRL);
            put(StyleEnums.StructuralRole.CoverPage, LandmarkType.COVER_PAGE);
            put(StyleEnums.StructuralRole.TitlePage, LandmarkType.TITLE_PAGE);
            put(StyleEnums.StructuralRole.Acknowledgements, LandmarkType.ACKNOWLEDGEMENTS);
            put(StyleEnums.StructuralRole.Preface, LandmarkType.PREFACE);
            put(StyleEnums.StructuralRole.LOI, LandmarkType.LOI);
            put(StyleEnums.StructuralRole.LOT, LandmarkType.LOT);
            put(StyleEnums.StructuralRole.Bibliography, LandmarkType.BIBLIOGRAPHY);
            put(StyleEnums.StructuralRole.Index, LandmarkType.INDEX);
            put(StyleEnums.StructuralRole.Glossary, LandmarkType.GLOSSARY);
            put(StyleEnums.StructuralRole.Frontmatter, LandmarkType.FRONT_MATTER);
            put(StyleEnums.StructuralRole.Bodymatter, LandmarkType.BODY_MATTER);
            put(StyleEnums.StructuralRole.Backmatter, LandmarkType.BACK_MATTER);
            put(StyleEnums.StructuralRole.ERL, LandmarkType.ERL);
            put(StyleEnums.StructuralRole.TOC, LandmarkType.TOC);
            put(StyleEnums.StructuralRole.H1, LandmarkType.H1);
            put(StyleEnums.StructuralRole.H2, LandmarkType.H2);
            put(StyleEnums.StructuralRole.H3, LandmarkType.H3);
            put(StyleEnums.StructuralRole.H4, LandmarkType.H4);
            put(StyleEnums.StructuralRole.H5, LandmarkType.H5);
            put(StyleEnums.StructuralRole.H6, LandmarkType.H6);
        }
    });
    /**
     * Inverse of navTypes over the same six pairs.
     */
    public static final Map<StyleEnums.NavigationType, NavigationType> reverseNavTypes = Collections.unmodifiableMap(new HashMap<StyleEnums.NavigationType, NavigationType>() {
        {
            put(StyleEnums.NavigationType.TOC, NavigationType.TOC);
            put(StyleEnums.NavigationType.PageList, NavigationType.PAGE_LIST);
            put(StyleEnums.NavigationType.Landmarks, NavigationType.LANDMARKS);
            put(StyleEnums.NavigationType.Thumbnails, NavigationType.THUMBNAILS);
            put(StyleEnums.NavigationType.Scrubbers, NavigationType.SCRUBBERS);
            put(StyleEnums.NavigationType.Headings, NavigationType.HEADINGS);
        }
    });
    /**
     * Chooses one style value type for each coarse model type. Keys repeat, and HashMap.put
     * replaces the earlier value, so only the last put for a key survives. VALUE_TYPE_STRING ends
     * as kString, not kElemType, and VALUE_TYPE_MEASURE ends as kIntRem after its ten earlier puts
     * are overwritten, leaving nine keys in total.
     */
    public static final Map<ValueType, StyleEnums.ValueType> reverseValueTypes = Collections.unmodifiableMap(new HashMap<ValueType, StyleEnums.ValueType>() {
        {
            // Replaced by the very next put, which uses the same key.
            put(ValueType.VALUE_TYPE_STRING, StyleEnums.ValueType.kElemType);
            put(ValueType.VALUE_TYPE_STRING, StyleEnums.ValueType.kString);
            put(ValueType.VALUE_TYPE_REFERENCE, StyleEnums.ValueType.kDocSymbol);
            put(ValueType.VALUE_TYPE_BOOL, StyleEnums.ValueType.kBool);
            put(ValueType.VALUE_TYPE_DECIMAL, StyleEnums.ValueType.kFloat);
            // Each VALUE_TYPE_MEASURE put from here on replaces the one before it, and the int
            // puts further down also take part in that chain.
            put(ValueType.VALUE_TYPE_MEASURE, StyleEnums.ValueType.kFloatPoint);
            put(ValueType.VALUE_TYPE_MEASURE, StyleEnums.ValueType.kFloatPercent);
            put(ValueType.VALUE_TYPE_MEASURE, StyleEnums.ValueType.kFloatEm);
            put(ValueType.VALUE_TYPE_MEASURE, StyleEnums.ValueType.kFloatEx);
            put(ValueType.VALUE_TYPE_MEASURE, StyleEnums.ValueType.kFloatLH);
            put(ValueType.VALUE_TYPE_INT, StyleEnums.ValueType.kInt);
            put(ValueType.VALUE_TYPE_MEASURE, StyleEnums.ValueType.kIntPoint);
            put(ValueType.VALUE_TYPE_MEASURE, StyleEnums.ValueType.kIntPercent);
            put(ValueType.VALUE_TYPE_MEASURE, StyleEnums.ValueType.kIntEm);
            put(ValueType.VALUE_TYPE_MEASURE, StyleEnums.ValueType.kIntEx);
            put(ValueType.VALUE_TYPE_MEASURE, StyleEnums.ValueType.kIntLH);
            put(ValueType.VALUE_TYPE_MEASURE, StyleEnums.ValueType.kIntRem);
            put(ValueType.VALUE_TYPE_COMPOSITE, StyleEnums.ValueType.kPropList);
            put(ValueType.VALUE_TYPE_LIST, StyleEnums.ValueType.kList);
            put(ValueType.VALUE_TYPE_CONDITION, StyleEnums.ValueType.kCondition);
        }
    });
    /**
     * Model unit to the style numeric-unit kind, covering nine units. Centimetre, millimetre and
     * inch have no entry and return null here, while unitValues covers those three but not vw or
     * vh.
     */
    public static final Map<UnitType, StyleEnums.NumericUnit> unitKinds = Collections.unmodifiableMap(new HashMap<UnitType, StyleEnums.NumericUnit>() {
        {
            put(UnitType.UNIT_EM, StyleEnums.NumericUnit.kUnits_Em);
            put(UnitType.UNIT_EX, StyleEnums.NumericUnit.kUnits_Ex);
            put(UnitType.UNIT_LINE_HEIGHT, StyleEnums.NumericUnit.kUnits_LH);
            put(UnitType.UNIT_PERCENT, StyleEnums.NumericUnit.kUnits_Percent);
            put(UnitType.UNIT_REM, StyleEnums.NumericUnit.kUnits_Rem);
            put(UnitType.UNIT_PIXEL, StyleEnums.NumericUnit.kUnits_Pixel);
            put(UnitType.UNIT_POINT, StyleEnums.NumericUnit.kUnits_Point);
            put(UnitType.UNIT_VW, StyleEnums.NumericUnit.kUnits_ViewW);
            put(UnitType.UNIT_VH, StyleEnums.NumericUnit.kUnits_ViewH);
        }
    });
    /**
     * Model unit to style length unit, the inverse of reverseUnitValues over the same ten units.
     */
    public static final Map<UnitType, StyleEnums.LengthUnit> unitValues = Collections.unmodifiableMap(new HashMap<UnitType, StyleEnums.LengthUnit>() {
        {
            put(UnitType.UNIT_PIXEL, StyleEnums.LengthUnit.UNIT_PIXEL);
            put(UnitType.UNIT_POINT, StyleEnums.LengthUnit.UNIT_POINT);
            put(UnitType.UNIT_EM, StyleEnums.LengthUnit.UNIT_EM);
            put(UnitType.UNIT_EX, StyleEnums.LengthUnit.UNIT_EX);
            put(UnitType.UNIT_LINE_HEIGHT, StyleEnums.LengthUnit.UNIT_LINE_HEIGHT);
            put(UnitType.UNIT_PERCENT, StyleEnums.LengthUnit.UNIT_PERCENT);
            put(UnitType.UNIT_CENTI_METER, StyleEnums.LengthUnit.UNIT_CENTI_METER);
            put(UnitType.UNIT_MILLI_METER, StyleEnums.LengthUnit.UNIT_MILLI_METER);
            put(UnitType.UNIT_INCH, StyleEnums.LengthUnit.UNIT_INCH);
            put(UnitType.UNIT_REM, StyleEnums.LengthUnit.REM);
        }
    });
    /**
     * Resource format to the KfxProperty naming its format, many to one. Aliases share a value:
     * TIFF and TIF give FormatTIFF, and JPG and JPEG give FormatJPG. MP4, WEBP, MANIFEST, SVG and
     * MP3 all give FormatPlugin, so the property alone cannot tell them apart.
     */
    public static final Map<ResourceFormat, KfxProperty> imageFormats = Collections.unmodifiableMap(new HashMap<ResourceFormat, KfxProperty>() {
        {
            put(ResourceFormat.PNG, KfxProperty.FormatPNG);
            put(ResourceFormat.JPG, KfxProperty.FormatJPG);
            put(ResourceFormat.GIF, KfxProperty.FormatGIF);
            put(ResourceFormat.JPEGXR, KfxProperty.FormatJPEGXR);
            put(ResourceFormat.TIFF, KfxProperty.FormatTIFF);
            put(ResourceFormat.TIF, KfxProperty.FormatTIFF);
            put(ResourceFormat.BMP, KfxProperty.FormatBMP);
            put(ResourceFormat.JPEG, KfxProperty.FormatJPG);
            put(ResourceFormat.MP4, KfxProperty.FormatPlugin);
            put(ResourceFormat.WEBP, KfxProperty.FormatPlugin);
            put(ResourceFormat.MANIFEST, KfxProperty.FormatPlugin);
            put(ResourceFormat.SVG, KfxProperty.FormatPlugin);
            put(ResourceFormat.PDF, KfxProperty.FormatPDF);
            put(ResourceFormat.MP3, KfxProperty.FormatPlugin);
        }
    });
    public static final Map<FontStretch, StyleEnums.FontStretch> fontStretches = Collections.unmodifiableMap(new HashMap<FontStretch, StyleEnums.FontStretch>() {
        {
            put(FontStretch.CONDENSED, StyleEnums.FontStretch.Condensed);
            put(FontStretch.SEMI_CONDENSED, StyleEnums.FontStretch.SemiCondensed);
            put(FontStretch.NORMAL, StyleEnums.FontStretch.Normal);
            put(FontStretch.SEMI_EXPANDED, StyleEnums.FontStretch.SemiExpanded);
            put(FontStretch.EXPANDED, StyleEnums.FontStretch.Expanded);
        }
    });
    public static final Map<FontStyle, StyleEnums.FontStyle> fontStyles = Collections.unmodifiableMap(new HashMap<FontStyle, StyleEnums.FontStyle>() {
        {
            put(FontStyle.NORMAL, StyleEnums.FontStyle.Normal);
            put(FontStyle.ITALIC, StyleEnums.FontStyle.Italic);
            put(FontStyle.OBLIQUE, StyleEnums.FontStyle.Oblique);
        }
    });
    public static final Map<FontWeight, StyleEnums.FontWeight> fontWeights = Collections.unmodifiableMap(new HashMap<FontWeight, StyleEnums.FontWeight>() {
      {
        put(FontWeight.THIN, StyleEnums.FontWeight.Thin);
        put(FontWeight.ULTRA_LIGHT, StyleEnums.FontWeight.UltraLight);
        put(FontWeight.LIGHT, StyleEnums.FontWeight.Light);
        put(FontWeight.BOOK, StyleEnums.FontWeight.Book);
        put(FontWeight.NORMAL, StyleEnums.FontWeight.Normal);
        put(FontWeight.MEDIUM, StyleEnums.FontWeight.Medium);
        put(FontWeight.SEMI_BOLD, StyleEnums.FontWeight.SemiBold);
        put(FontWeight.BOLD, StyleEnums.FontWeight.Bold);
        put(FontWeight.ULTRA_BOLD, StyleEnums.FontWeight.UltraBold);
        put(FontWeight.HEAVY, StyleEnums.FontWeight.Heavy);
        put(FontWeight.ULTRA_HEAVY, StyleEnums.FontWeight.UltraHeavy);
      }
    });
    /**
     * Keys are compared with String equals, so a name that differs only in case or surrounding
     * whitespace yields null.
     */
    public static final Map<String, MetadataType> reverseMetadataNames = Collections.unmodifiableMap(new HashMap<String, MetadataType>() {
        {
            put("kindle_capability_metadata", MetadataType.CAPABILITY);
            put("kindle_audit_metadata", MetadataType.AUDIT);
            put("kindle_ebook_metadata", MetadataType.EBOOK);
            put("kindle_title_metadata", MetadataType.TITLE);
        }
    });
    /**
     * Mutable and empty, like typeRegistry, and nothing here keeps the two maps consistent. A pair
     * put into one has to be put into the other, swapped, for the reverse lookup to find it.
     */
    public static final Map<KafRegistry, PropertyKey> reverseTypeRegistry = new HashMap<>();
    /**
     * Resource format to a unit symbol, covering seven formats. JPEG and JPG share Unit_jpg. TIFF,
     * TIF, BMP, PDF, SVG and MANIFEST have no entry and return null.
     */
    public static final Map<ResourceFormat, KfxSymbol> imageUnits = Collections.unmodifiableMap(new HashMap<ResourceFormat, KfxSymbol>() {
        {
            put(ResourceFormat.PNG, KfxSymbol.Unit_png);
            put(ResourceFormat.MP4, KfxSymbol.Unit_mp4);
            put(ResourceFormat.JPEG, KfxSymbol.Unit_jpg);
            put(ResourceFormat.JPG, KfxSymbol.Unit_jpg);
            put(ResourceFormat.GIF, KfxSymbol.Unit_gif);
            put(ResourceFormat.WEBP, KfxSymbol.Unit_webp);
            put(ResourceFormat.MP3, KfxSymbol.Unit_mp3);
        }
    });
    /**
     * Comparison operator to the condition property. Only equal, less-than and less-than-or-equal
     * are listed, so any other operator gets null.
     */
    public static final Map<ComparisonOperator, KfxProperty> conditionOperators = Collections.unmodifiableMap(new HashMap<ComparisonOperator, KfxProperty>() {
        {
            put(ComparisonOperator.EQUAL, KfxProperty.Cnd_EQ);
            put(ComparisonOperator.LESS_THAN, KfxProperty.Cnd_LT);
            put(ComparisonOperator.LESS_THAN_EQUAL, KfxProperty.Cnd_LTE);
        }
    });

    /**
     * Protected, so code outside the package and its subclasses cannot create instances. All the
     * tables are static, so an instance would carry nothing.
     */
    protected EnumMappings() {}
}
