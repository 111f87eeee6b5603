/*
 * Converts styles between HTML and YJ form using two static lookup tables filled from a
 * MappingSource. Each constructor loads the source into htmlToYj, yjToHtml and several shared
 * StyleConstants sets, and registers element specs with the shared StyleWrapper. doMapElements
 * goes from HTML to YJ: it expands each ElementStyle into HtmlStyleInfo entries, filters them by
 * content-feature version through shouldMapStyle, runs a default or special transformer per style,
 * and passes each element's results through AlignmentRules. doReverseMap goes the other way,
 * looking up each YJ property in yjToHtml and letting a transformer build ElementStyles. Both
 * directions log failures and add ConversionErrors when an error list is given, and carry on with
 * the next style.
 */
package com.amazon.yjhtmlmapper.style2;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.style2.Triple;
import com.amazon.yj.reflow.ContentFeature;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yjhtmlmapper.align.AlignmentRules;
import com.amazon.yjhtmlmapper.color.StyleConstants;
import com.amazon.yjhtmlmapper.context.ContextSettings;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ConversionError;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.errors.MappingException2;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.ElementType2;
import com.amazon.yjhtmlmapper.mapping2.HtmlMapper;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style.HtmlAttributeWhitelist;
import com.amazon.yjhtmlmapper.style.HtmlStyleMapper;
import com.amazon.yjhtmlmapper.transformers.DefaultStyleTransformer;
import com.amazon.yjhtmlmapper.transformers.SpecialStyleTransformer;
import com.amazon.yjhtmlmapper.transformers.StyleTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

public class StyleMapper extends HtmlMapper
{
    private static final Logger logger = Logger.getLogger(StyleMapper.class);
    /**
     * Shared by all instances; createInstance registers every ElementStyle read from the source
     * here.
     */
    private static final StyleWrapper registry = new StyleWrapper();
    /**
     * Tag names of mappings whose property value is "*".
     */
    public static final HashSet<String> wildcardNames = new HashSet();
    /**
     * Keyed by HtmlStyleInfo equality; a later row with an equal key replaces the earlier mapping.
     */
    private static final HashMap<HtmlStyleInfo, StyleMapping> htmlToYj = new HashMap(100);
    /**
     * Reverse table; rows flagged ignore-for-YJ-to-HTML are left out, and when several HTML styles
     * share an equal StyleMapping the last one loaded wins.
     */
    private static final HashMap<StyleMapping, HtmlStyleInfo> yjToHtml = new HashMap(100);
    /**
     * Property keys whose missing mapping is not reported for documents in a non-CJK language.
     */
    private static final HashSet<String> lineBreakStyles = new HashSet(Arrays.asList(new String[] { "-webkit-line-break", "line-break" }));
    /**
     * Stays null when the pattern file fails to load, in which case reportMissingMapping applies
     * no pattern filtering.
     */
    private static MappingFilter patternFile = null;
    /**
     * Feature names whose highest seen version applyReflowLanguage records per mapper.
     */
    private static Set<String> reflowFlags = new HashSet();

    static
    {
        reflowFlags.add("reflow-style");
        reflowFlags.add("jp-reflow-language");
        reflowFlags.add("jpvertical-reflow-language");
        reflowFlags.add("yj_non_pdf_fixed_layout");
        reflowFlags.add("yj_table");
        reflowFlags.add("yj_audio");
        reflowFlags.add("yj_video");

        try
        {
            patternFile = MappingFilter.create();
        }
        catch (IOException e)
        {
            logger.error("Error while loading pattern file", e);
        }

    }

    public StyleMapper()
            throws MappingException2
    {
        // Fills the static tables before the per-instance property map is created; the tables are
        // shared by all instances, so each construction reads the source into them again.
        createInstance(false);
        this.properties = new HashMap();
    }

    public StyleMapper(boolean copy)
            throws MappingException2
    {
        createInstance(copy);
        this.properties = new HashMap();
    }

    private static void clearMappings()
    {
        htmlToYj.clear();
        yjToHtml.clear();
        wildcardNames.clear();
        StyleConstants.pageBreakValues.clear();
    }

    /**
     * Entries are added with put and set add and nothing is cleared first, so loading again
     * replaces equal keys and keeps everything else.
     */
    private static void createInstance(boolean copy)
            throws MappingException2
    {
        try
        {
            MappingSource source = MappingSource.create();
            List combinedSpecList = null;
            // An empty list from readMappings marks the end of the source.
            while (!(combinedSpecList = source.readMappings()).isEmpty())
            {
                for (Triple combinedSpec : (List<Triple>)combinedSpecList)
                {
                    HtmlStyleInfo fromStyleInfo = (HtmlStyleInfo)combinedSpec.getFirst();
                    StyleMapping fromStyleMapping = (StyleMapping)combinedSpec.getSecond();

                    htmlToYj.put(fromStyleInfo, fromStyleMapping);
                    if (!fromStyleInfo.isIgnoreForYjToHtmlMapping())
                    {
                        yjToHtml.put(fromStyleMapping, fromStyleInfo);
                    }
                    String propertyValue = fromStyleInfo.getPropertyValue();
                    if ((propertyValue != null) && (propertyValue.equals("*")))
                    {
                        wildcardNames.add(fromStyleInfo.getTagName());
                    }
                    // Rows whose HTML unit is the color unit feed tableDisplayValues and wrapTags;
                    // rows whose HTML and YJ units are both the special unit feed
                    // preservedStyleNames and ignoredStyleNames. The special_tag test below is
                    // independent of these unit tests.
                    if (StyleConstants.LengthUnit.color_unit.getString().equals(((HtmlStyleInfo)combinedSpec.getFirst()).getPropertyUnit()))
                    {
                        if (fromStyleInfo.getPropertyKey() != null)
                        {
                            StyleConstants.tableDisplayValues.add(fromStyleInfo.getPropertyKey());
                        }
                        if (fromStyleMapping.getName() != null)
                        {
                            StyleConstants.wrapTags.add(fromStyleMapping.getName());
                        }
                    }
                    if ((StyleConstants.LengthUnit.special_unit.getString().equals(((HtmlStyleInfo)combinedSpec.getFirst()).getPropertyUnit())) && (StyleConstants.LengthUnit.special_unit.getString().equals(((StyleMapping)combinedSpec.getSecond()).getUnit())))
                    {
                        if (fromStyleInfo.getPropertyKey() != null)
                        {
                            StyleConstants.preservedStyleNames.add(fromStyleInfo.getPropertyKey());
                        }
                        if (fromStyleMapping.getName() != null)
                        {
                            StyleConstants.ignoredStyleNames.add(fromStyleMapping.getName());
                        }
                    }
                    if (("special_tag".equals(((HtmlStyleInfo)combinedSpec.getFirst()).getTagName())) && (fromStyleInfo.getPropertyKey() != null))
                    {
                        StyleConstants.pageBreakValues.add(fromStyleInfo.getPropertyKey());
                    }
                    if (combinedSpec.getThird() != null)
                    {
                        // One ElementStyle is shared by all triples from a row, so it is
                        // registered once per property name of that row.
                        registry.registerElement((ElementStyle)combinedSpec.getThird());
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Both failure kinds are rethrown as MappingException2. Tables filled before the failure
            // keep the entries already added.
            logger.warn("Could not load the mapping file completely", e);
            throw new MappingException2("Could not load the mapping file completely", e);
        }
        catch (MappingException e)
        {
            logger.warn("Map loading failed with Reason:" + e.getDetail(), e);
            throw new MappingException2(e.getDetail(), e);
        }
    }

    @Override
    public List<StyledProperty> doMapElements(List<ElementStyle> elementSpecs, DocumentModel model, List<ConversionError> errors, MappingContext context, MutableBoolean ender, MutableBoolean inlinePresent)
            throws MappingException2
    {
        // The language is passed to StyleContext and decides the line-break suppression in
        // reportMissingMapping; a null value is passed on as null.
        PropertyValue2 language = model.getMetadata().getProperty(PropertyKey.LANGUAGE);

        List properties = new ArrayList();
        for (ElementStyle elementSpec : elementSpecs)
        {
            // Holds the properties of this one element, which go through AlignmentRules before
            // joining the overall result.
            List properties2 = new ArrayList();

            List styles = new ArrayList();
            try
            {
                // A failure here drops the whole element: styles stays empty and the element
                // contributes nothing.
                styles.addAll(HtmlStyleInfo.fromStyleMapping(elementSpec, errors, context));
            }
            catch (MappingException e)
            {
                logger.warn("Internal html object creation failed with code:" + e.getErrorCode() + ", and reason:" + e.getDetail());
                if (errors != null)
                {
                    errors.add(new ConversionError(e.getErrorCode(), elementSpec, null));
                }
            }
            if (styles.isEmpty())
            {
                logger.warn("There is no valid HTMLElements to convert internal html Objects");
            }
            else
            {
                // Styles not yet handled. Special transformers receive this set, and
                // removeOverriddenProperties compares against what it still holds.
                Set pendingStyles = new HashSet();
                pendingStyles.addAll(styles);

                ContextSettings settings = context.getLayoutSettings();
                StyleContext styleContext = new StyleContext(styles, language == null ? null : language.getString(),
                        settings.getDirection().getValueAsString(), settings.getWritingMode(), settings.getLineWritingMode());
                for (HtmlStyleInfo styleInfo : (List<HtmlStyleInfo>)styles)
                {
                    // Skips styles already removed from the pending set, for example by a special
                    // transformer that handled them together with its own style.
                    if (!pendingStyles.contains(styleInfo))
                    {
                        continue;
                    }
                    if (htmlToYj.containsKey(styleInfo))
                    {
                        // A style that is not mapped stays pending for the following styles
                        if (!shouldMapStyle(styleInfo, context, ender, inlinePresent, errors) && !context.getLayoutSettings().getHyphenate())
                        {
                            // The skip happens only when shouldMapStyle says no and hyphenation is
                            // off; with hyphenation on, a rejected style is still transformed
                            // after shouldMapStyle has added its report.
                            continue;
                        }
                        List properties3;
                        // The transformer gets a new StyleMapping built from the table entry, not
                        // the table entry object itself.
                        StyleMapping styleMapping = toYjStyle(styleInfo);
                        StyleTransformer transformer = null;
                        if (styleMapping.hasSpecialMappingClass())
                        {
                            try
                            {
                                // The special class's first public constructor must take these six
                                // arguments in this order. Any failure, whether lookup, argument
                                // mismatch or an exception from the constructor, is reported as
                                // INTERNAL_TOOL_ERROR and the style yields no properties.
                                transformer = (SpecialStyleTransformer)styleMapping.getSpecialMappingClass().getConstructors()[0].newInstance(new Object[] { styleInfo, styleMapping, model, styleContext, pendingStyles, context });
                            }
                            catch (Exception e)
                            {
                                logger.warn("Special Transformation class loading failed", e);
                                if (errors != null)
                                {
                                    errors.add(new ConversionError(ErrorCode.INTERNAL_TOOL_ERROR, styleInfo.toStyleMapping(), null));
                                }
                            }
                        }
                        else
                        {
                            transformer = new DefaultStyleTransformer(styleInfo, styleMapping, model, styleContext);
                        }
                        try
                        {
                            if (transformer != null)
                            {
                                properties3 = transformer.getStyledProperties();
                                // Only the other styles still pending count, so styles already
                                // processed cannot cancel this one.
                                Set otherStyleInfos = new HashSet();
                                otherStyleInfos.addAll(pendingStyles);
                                otherStyleInfos.remove(styleInfo);
                                // When the first produced property's name is in
                                // overriddenProperties, the whole list is kept as it is.
                                if ((properties3.size() != 0) && (!StyleConstants.overriddenProperties.contains(((StyledProperty)properties3.get(0)).getKey().getPropertyName())))
                                {
                                    properties3 = removeOverriddenProperties(properties3, otherStyleInfos);
                                }
                                properties2.addAll(properties3);
                            }
                        }
                        catch (MappingException e)
                        {
                            logger.warn("Mapping failed with code:" + e.getErrorCode() + ", reason:" + e.getDetail());
                            if (errors != null)
                            {
                                errors.add(new ConversionError(e.getErrorCode(), styleInfo.toStyleMapping(), null));
                            }
                        }
                    }
                    else
                    {
                        reportMissingMapping(styleInfo, errors, language);
                    }
                    // Reached after success, failure or a missing mapping alike; styles skipped by
                    // the continue above never get here and remain pending.
                    pendingStyles.remove(styleInfo);
                }
                // AlignmentRules sees only this element's properties, together with its spec and
                // the shared StyleContext.
                List appliedProperties = AlignmentRules.applyRules(elementSpec, properties2, context, model, styleContext);
                properties.addAll(appliedProperties);
            }
        }
        return properties;
    }

    /**
     * Callers check htmlToYj.containsKey first; a MappingException from building the new
     * StyleMapping is rethrown as MappingException2.
     */
    private StyleMapping toYjStyle(HtmlStyleInfo htmlStyle)
            throws MappingException2
    {
        try
        {
            return new StyleMapping(htmlToYj.get(htmlStyle));
        }
        catch (MappingException e)
        {
            throw new MappingException2("Internal tool error", e);
        }
    }

    /**
     * Drops every property whose key name equals the YJ name of any given HTML style that has a
     * mapping. If styles A and B both map to margin-top, transforming A while B is still pending
     * removes A's margin-top; when B runs later A is no longer pending, so B's value is kept and
     * the later style wins. Entries are removed from the given list through its iterator, and that
     * same list is returned.
     */
    public List<StyledProperty> removeOverriddenProperties(List<StyledProperty> properties, Set<HtmlStyleInfo> htmlStyles)
            throws MappingException2
    {
        Set yjNamesToReject = new HashSet();
        for (HtmlStyleInfo htmlStyle : htmlStyles)
        {
            if (htmlToYj.containsKey(htmlStyle))
            {
                String name = toYjStyle(htmlStyle).getName();
                if (name != null)
                {
                    yjNamesToReject.add(name);
                }
            }
        }
        ListIterator it = properties.listIterator();
        while (it.hasNext())
        {
            if (yjNamesToReject.contains(((StyledProperty)it.next()).getKey().getName()))
            {
                it.remove();
            }
        }
        return properties;
    }

    /**
     * The pattern filter and the non-CJK line-break rule suppress the report entirely, logging
     * included; otherwise a warning is logged and, when errors is non-null, an error is added.
     */
    private void reportMissingMapping(HtmlStyleInfo styleInfo, List<ConversionError> errors, PropertyValue2 language)
    {
        Validate.notNull(styleInfo, "HTMLStyleInfo cannot be null");
        TagRow row = new TagRow(styleInfo.getTagName(), styleInfo.getPropertyKey(), styleInfo.getPropertyValue(), styleInfo.getPropertyUnit());
        if ((patternFile != null) && (patternFile.matches(row)))
        {
            return;
        }
        // With a null language this rule does not apply, so line-break styles are then reported.
        if ((language != null) && (!ConversionUtils.isCjkLanguage(language.getString())) && (lineBreakStyles.contains(styleInfo.getPropertyKey())))
        {
            return;
        }
        logger.warn("No Mapping found for HTMLStyle:" + styleInfo);
        if (errors == null)
        {
            return;
        }
        ErrorCode errorCode = null;

        // A null tag counts as supported: a style with no tag gets NO_MAPPING_FOR_VALID_STYLE,
        // while a tag the whitelist rejects gets NO_MAPPING_FOR_UNKNOWN_TAG_OR_STYLE.
        boolean supportedTag = (styleInfo.getTagName() == null) || (HtmlAttributeWhitelist.isAllowed(styleInfo));
        if (supportedTag)
        {
            errorCode = ErrorCode.NO_MAPPING_FOR_VALID_STYLE;
        }
        else
        {
            errorCode = ErrorCode.NO_MAPPING_FOR_UNKNOWN_TAG_OR_STYLE;
        }
        errors.add(new ConversionError(errorCode, styleInfo.toStyleMapping(), null));
    }

    private boolean isVersionSupported(ContentFeatureVersion propertyVersion, ContentFeatureVersion maxSupportedVersion)
    {
        Validate.notNull(propertyVersion, "Style version should not be null");
        Validate.notNull(maxSupportedVersion, "Max supported version should not be null");
        // A zero result, meaning equal versions, counts as supported.
        return propertyVersion.compareVersion(maxSupportedVersion).intValue() <= 0;
    }

    /**
     * Checks run in a fixed order: unresolved feature, version above the conversion mode, the
     * style 1.0 feature, the reflow-style major version, the pre-max major version, and otherwise
     * acceptance. Each rejection adds a report, and acceptances after the style 1.0 check record
     * reflow flags.
     */
    private boolean shouldMapStyle(HtmlStyleInfo styleInfo, MappingContext context, MutableBoolean mutableBoolean, MutableBoolean inlinePresent, List<ConversionError> errors)
    {
        ContentFeature contentFeature = HtmlStyleMapper.resolveStyle(styleInfo, context.getLayoutSettings());
        if (contentFeature == null)
        {
            addReport(errors, styleInfo, ErrorCode.NON_VALIDATED_STYLE_USED);
            return false;
        }
        ContentFeatureVersion maxSupportedVersion = context.getLayoutSettings().getConversionMode();

        if (!isVersionSupported(contentFeature.getVersion(), maxSupportedVersion))
        {
            logger.debug(styleInfo + " - version not supported");
            logger.debug("Max supported version is (" + maxSupportedVersion.getMajor() + "," + maxSupportedVersion.getMinor() + ")");

            addReport(errors, styleInfo, ErrorCode.UNSUPPORTED_CONTENT_FEATURE);
            return false;
        }
        // Runs after the version checks but before the later rejections, so an rtl dir or
        // direction clears the flag even for a style rejected below. Requires a non-null property
        // value whenever the key is dir or direction.
        if ((styleInfo.getPropertyKey() != null) && ((styleInfo.getPropertyKey().equals("dir")) || (styleInfo.getPropertyKey().equals("direction"))) && (styleInfo.getPropertyValue().equals("rtl")))
        {
            mutableBoolean.setValue(false);
        }
        // Compared against the whole feature, not just its version; a match is accepted without
        // recording reflow flags.
        if (HtmlStyleMapper.STYLE_1_0_VERSION.equals(contentFeature))
        {
            inlinePresent.setValue(true);
            return true;
        }
        // Any feature sharing REFLOW_STYLE_MAX's major version is rejected here, whatever its
        // minor version.
        if (contentFeature.getVersion().getMajor() == HtmlStyleMapper.REFLOW_STYLE_MAX.getVersion().getMajor())
        {
            addReport(errors, styleInfo, ErrorCode.UNSUPPORTED_CONTENT_FEATURE);
            return false;
        }
        if (contentFeature.getVersion().getMajor() == HtmlStyleMapper.STYLE_PRE_MAX_VERSION.getVersion().getMajor())
        {
            // Features at the pre-max major version are accepted only in absolute-positioned
            // layouts.
            if (context.getLayoutSettings().getAbsolutePositioned())
            {
                applyReflowLanguage(contentFeature);
                return true;
            }
            addReport(errors, styleInfo, ErrorCode.UNSUPPORTED_CONTENT_FEATURE);
            return false;
        }
        applyReflowLanguage(contentFeature);
        return true;
    }

    // Keeps the highest version seen for a reflow flag feature
    private void applyReflowLanguage(ContentFeature contentFeature)
    {
        ContentFeatureVersion storedVersion;
        for (String rf : reflowFlags)
        {
            if (contentFeature.getName().equals(rf))
            {
                // Stored per mapper instance through getProperty and putProperty; feature names
                // outside reflowFlags leave nothing stored.
                storedVersion = getProperty(rf);
                if ((storedVersion == null) || (contentFeature.getVersion().compareVersion(storedVersion).intValue() > 0))
                {
                    putProperty(rf, contentFeature.getVersion());
                }
                // Stops at the first matching name, because the set holds each name once.
                return;
            }
        }
    }

    private void addReport(List<ConversionError> errors, HtmlStyleInfo styleInfo, ErrorCode errorCode)
    {
        if (errors == null)
        {
            return;
        }
        // With a null error list nothing is recorded; otherwise the four-argument ConversionError
        // form is used.
        errors.add(new ConversionError(errorCode, styleInfo.toStyleMapping(), null, null));
    }

    @Override
    public List<ElementStyle> doReverseMap(List<StyledProperty> props, ElementType2 elementSpec, List<ConversionError> errors, MappingContext context, DocumentModel model, Container2 parentSection, StyleContext pageTemplateTracker)
            throws MappingException2
    {
        List htmlSpecs = new ArrayList();
        // Links each converted StyleMapping back to its source property so later errors can name
        // the original StyledProperty; equal mappings share one entry, holding the last property
        // put.
        HashMap yjPropertyToKFXPropertyMapping = new HashMap();

        List yjObjects = new ArrayList();
        for (StyledProperty yjProp : props)
        {
            try
            {
                yjObjects.add(StyleMapping.fromProperty(yjProp));
                yjPropertyToKFXPropertyMapping.put(yjObjects.get(yjObjects.size() - 1), yjProp);
            }
            catch (MappingException e)
            {
                logger.warn("Internal yj object creation failed with code:" + e.getErrorCode() + ", and reason:" + e.getDetail());
                if (errors != null)
                {
                    errors.add(new ConversionError(e.getErrorCode(), null, yjProp));
                }
            }
        }
        // This runs after the loop. If no property converts, the method returns nothing.
        if (yjObjects.isEmpty())
        {
            logger.warn("There is no valid YJProperty to convert internal yj Objects");
            return htmlSpecs;
        }
        Set pendingStyles = new HashSet();
        pendingStyles.addAll(yjObjects);
        // Uses the same pending-set scheme as doMapElements; special transformers receive
        // pendingStyles and may empty entries ahead of the loop.
        for (StyleMapping yjObject : (List<StyleMapping>)yjObjects)
        {
            if (!pendingStyles.contains(yjObject))
            {
                continue;
            }
            if (yjToHtml.containsKey(yjObject))
            {

                HtmlStyleInfo styleInfo = null;
                try
                {
                    // The HtmlStyleInfo built from yjToHtml is then used to look up htmlToYj,
                    // whose conversion factor and special class are copied onto yjObject before
                    // the transformer is chosen.
                    styleInfo = new HtmlStyleInfo(yjToHtml.get(yjObject));
                }
                catch (MappingException e)
                {
                    throw new MappingException2("Internal tool error", e);
                }
                StyleMapping styleMapping = htmlToYj.get(styleInfo);

                yjObject.setConversionFactor(styleMapping.getConversionFactor());
                yjObject.setSpecialMappingClass(styleMapping.getSpecialMappingClass());
                StyleTransformer transformer = null;
                if (yjObject.hasSpecialMappingClass())
                {
                    try
                    {
                        transformer = (SpecialStyleTransformer)yjObject.getSpecialMappingClass().getConstructors()[0].newInstance(new Object[] { styleInfo, yjObject, model, pageTemplateTracker, pendingStyles, context });
                    }
                    catch (Exception e)
                    {
                        logger.warn("Special Transformation class loading failed", e);
                        if (errors != null)
                        {
                            errors.add(new ConversionError(ErrorCode.INTERNAL_TOOL_ERROR, null, (StyledProperty)yjPropertyToKFXPropertyMapping.get(yjObject)));
                        }
                    }
                }
                else
                {
                    transformer = new DefaultStyleTransformer(styleInfo, yjObject, model, pageTemplateTracker);
                }
                try
                {
                    if (transformer != null)
                    {
                        // The container is set before getElementStyles is called.
                        transformer.setContainer(parentSection);
                        htmlSpecs.addAll(transformer.getElementStyles());
                    }
                }
                catch (MappingException e)
                {
                    logger.warn("Mapping failed with code:" + e.getErrorCode() + ", reason:" + e.getDetail());
                    if (errors != null)
                    {
                        errors.add(new ConversionError(e.getErrorCode(), null, (StyledProperty)yjPropertyToKFXPropertyMapping.get(yjObject)));
                    }
                }
            }
            else
            {
                logger.warn("No Mapping found for KFXStyle:" + yjObject);
                if (errors != null)
                {
                    errors.add(new ConversionError(ErrorCode.MAPPING_NOT_FOUND_FOR_HTML_TAG, null, (StyledProperty)yjPropertyToKFXPropertyMapping.get(yjObject)));
                }
            }
            pendingStyles.remove(yjObject);
        }
        // Reached only when at least one property converted; an alias for the lowercased element
        // name adds one more ElementStyle with null maps, even if no property mapped.
        if (StyleConstants.tagAliases.containsKey(elementSpec.getName().toLowerCase()))
        {
            htmlSpecs.add(new ElementStyle(StyleConstants.tagAliases.get(elementSpec.getName().toLowerCase()), (Map)null, (Map)null));
        }

        return htmlSpecs;
    }

    @Override
    protected Logger getLogger()
    {
        return logger;
    }

    @Override
    public StyleWrapper getConverter()
    {
        // Returns the StyleWrapper shared by all instances, holding every element registered while
        // loading.
        return registry;
    }
}
