package com.amazon.yjhtmlmapper.style2;

import com.amazon.common.text.LanguageUtils;
import com.amazon.kfx.model.Book;
import com.amazon.kfx.model.content.metadata.DocumentType;
import com.amazon.kfx.model.content.metadata.LanguageTag;
import com.amazon.kfx.model.content.metadata.MetadataKey;
import com.amazon.kfx.model.content.section.Section;
import com.amazon.kfx.model.value.MetadataValue;
import com.amazon.style2.Triple;
import com.amazon.yj.reflow.ContentFeature;
import com.amazon.yj.feature.FeatureVersion;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.context.MappingParameters;
import com.amazon.yjhtmlmapper.error.ConversionException;
import com.amazon.yjhtmlmapper.error.ErrorCode;
import com.amazon.yjhtmlmapper.error.ErrorReport;
import com.amazon.yjhtmlmapper.error.MapperException;
import com.amazon.yjhtmlmapper.feature.FeatureRegistry;
import com.amazon.yjhtmlmapper.feature.HtmlStyleValidator;
import com.amazon.yjhtmlmapper.model.ElementSpec;
import com.amazon.yjhtmlmapper.model.HtmlElement;
import com.amazon.yjhtmlmapper.mapping2.HtmlMapper;
import com.amazon.yjhtmlmapper.model.YjProperty;
import com.amazon.yjhtmlmapper.rules.PropertyRules;
import com.amazon.yjhtmlmapper.util.Constants;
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

/**
 * Maps HTML style declarations to YJ properties and back, using mapping tables that are static and
 * shared by every instance.
 */
public class StyleMapper extends HtmlMapper
{
    private static final Logger logger = Logger.getLogger(StyleMapper.class);
    private static final StyleWrapper registry = new StyleWrapper();
    /**
     * Tag names that have a mapping row with the property value "*".
     */
    public static final HashSet<String> wildcardNames = new HashSet();
    /**
     * Keyed by HtmlStyleInfo, and filled by createInstance. Every mapping row goes in here.
     */
    private static final HashMap<HtmlStyleInfo, StyleMapping> htmlToYj = new HashMap(100);
    /**
     * Reverse table. Rows flagged as ignored for YJ-to-HTML mapping are left out, so it can hold
     * fewer entries than htmlToYj.
     */
    private static final HashMap<StyleMapping, HtmlStyleInfo> yjToHtml = new HashMap(100);
    /**
     * When no mapping is found, these keys are not reported for books whose language is known and
     * is not CJK.
     */
    private static final HashSet<String> lineBreakStyles = new HashSet(Arrays.asList(new String[] { "-webkit-line-break", "line-break" }));
    private static MappingFilter patternFile = null;
    /**
     * Feature names whose highest seen version is recorded per instance by applyReflowLanguage.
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
            // If loading fails, patternFile stays null and reportMissingMapping reports every
            // unmapped style.
            patternFile = MappingFilter.load();
        }
        catch (IOException e)
        {
            logger.error("Error while loading pattern file", e);
        }

    }

    public StyleMapper()
            throws MapperException
    {
        // Each constructor reloads the mapping source into the static tables. Repeated rows
        // overwrite the same keys, but the Constants sets and the registry only ever grow.
        createInstance(false);
        this.properties = new HashMap();
    }

    public StyleMapper(boolean copy)
            throws MapperException
    {
        createInstance(copy);
        this.properties = new HashMap();
    }

    /**
     * Clears only the two tables, the wildcard names and the special-tag set. The color and
     * special-unit sets in Constants are left untouched.
     */
    private static void clearMappings()
    {
        htmlToYj.clear();
        yjToHtml.clear();
        wildcardNames.clear();
        Constants.specialTagProperties.clear();
    }

    private static void createInstance(boolean copy)
            throws MapperException
    {
        try
        {
            MappingSource source = MappingSource.getInstance();
            List combinedSpecList = null;
            // The source signals the end of its data with an empty list, so a batch must never be
            // empty unless the data is exhausted.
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
                    // Rows with the color unit record their HTML key and YJ style name so that
                    // color handling can recognise them elsewhere.
                    if (Constants.Unit.color_unit.getString().equals(((HtmlStyleInfo)combinedSpec.getFirst()).getPropertyUnit()))
                    {
                        if (fromStyleInfo.getPropertyKey() != null)
                        {
                            Constants.colorHtmlProperties.add(fromStyleInfo.getPropertyKey());
                        }
                        if (fromStyleMapping.getStyleName() != null)
                        {
                            Constants.colorYjProperties.add(fromStyleMapping.getStyleName());
                        }
                    }
                    // A row counts as special-unit only when both the HTML side and the YJ side
                    // use the special unit.
                    if ((Constants.Unit.special_unit.getString().equals(((HtmlStyleInfo)combinedSpec.getFirst()).getPropertyUnit())) && (Constants.Unit.special_unit.getString().equals(((StyleMapping)combinedSpec.getSecond()).getUnit())))
                    {
                        if (fromStyleInfo.getPropertyKey() != null)
                        {
                            Constants.specialUnitHtmlProperties.add(fromStyleInfo.getPropertyKey());
                        }
                        if (fromStyleMapping.getStyleName() != null)
                        {
                            Constants.specialUnitYjProperties.add(fromStyleMapping.getStyleName());
                        }
                    }
                    if (("special_tag".equals(((HtmlStyleInfo)combinedSpec.getFirst()).getTagName())) && (fromStyleInfo.getPropertyKey() != null))
                    {
                        Constants.specialTagProperties.add(fromStyleInfo.getPropertyKey());
                    }
                    if (combinedSpec.getThird() != null)
                    {
                        // Only rows that carry an ElementSpec register an element with the shared
                        // registry.
                        registry.registerElement((ElementSpec)combinedSpec.getThird());
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Both failure kinds are rethrown as MapperException. Tables filled before the failure
            // keep the entries already added.
            logger.warn("Could not load the mapping file completely", e);
            throw new MapperException("Could not load the mapping file completely", e);
        }
        catch (ConversionException e)
        {
            logger.warn("Map loading failed with Reason:" + e.getReason(), e);
            throw new MapperException(e.getReason(), e);
        }
    }

    @Override
    public List<YjProperty> doMapElements(List<ElementSpec> elementSpecs, Book model, List<ErrorReport> errors, MappingContext context, MutableBoolean ender, MutableBoolean inlinePresent)
            throws MapperException
    {
        LanguageTag languageTag = context.getParameters().getLanguage();

        // Output for all elements in input order. Each element's properties pass through the
        // alignment rules before they are appended.
        List properties = new ArrayList();
        for (ElementSpec elementSpec : elementSpecs)
        {
            List properties2 = new ArrayList();

            List styles = new ArrayList();
            try
            {
                styles.addAll(HtmlStyleInfo.fromElementSpec(elementSpec, errors, context));
            }
            catch (ConversionException e)
            {
                logger.warn("Internal html object creation failed with code:" + e.getErrorCode() + ", and reason:" + e.getReason());
                if (errors != null)
                {
                    errors.add(new ErrorReport(e.getErrorCode(), elementSpec, null));
                }
            }
            // A conversion failure or an element with no styles gives no properties for that
            // element, and the loop goes on.
            if (styles.isEmpty())
            {
                logger.warn("There is no valid HTMLElements to convert internal html Objects");
            }
            else
            {
                // A special transformer receives pendingStyles and may remove styles from it.
                // Styles it consumes are then skipped by the contains check below.
                Set pendingStyles = new HashSet();
                pendingStyles.addAll(styles);

                MappingParameters mappingParameters = context.getParameters();
                DocumentType primaryDocType = mappingParameters.getPrimaryDocType();
                DocumentType secondaryDocType = mappingParameters.getSecondaryDocType();
                StyleContext styleContext = new StyleContext(styles, elementSpec.getName(), languageTag.getValueAsString(), primaryDocType, secondaryDocType);
                for (HtmlStyleInfo styleInfo : (List<HtmlStyleInfo>)styles)
                {
                    if (!pendingStyles.contains(styleInfo))
                    {
                        continue;
                    }
                    if (htmlToYj.containsKey(styleInfo))
                    {
                        // A style that is not mapped stays pending for the following styles
                        if (!shouldMapStyle(styleInfo, context, ender, inlinePresent, errors, model.getDocumentType()) && !context.getParameters().isForceMapping())
                        {
                            continue;
                        }
                        List properties3;
                        StyleMapping styleMapping = toYjStyle(styleInfo);
                        StyleTransformer transformer = null;
                        if (styleMapping.isSpecialMapping())
                        {
                            try
                            {
                                // A special transformer class must declare a first public
                                // constructor that takes these six arguments in this order. Any
                                // failure here is reported as an internal tool error, and the
                                // style produces nothing.
                                transformer = (SpecialStyleTransformer)styleMapping.getSpecialTransformerClass().getConstructors()[0].newInstance(new Object[] { styleInfo, styleMapping, model, styleContext, pendingStyles, context });
                            }
                            catch (Exception e)
                            {
                                logger.warn("Special Transformation class loading failed", e);
                                if (errors != null)
                                {
                                    errors.add(new ErrorReport(ErrorCode.INTERNAL_TOOL_ERROR, styleInfo.getElementSpec(), null));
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
                                properties3 = transformer.toYjProperties();
                                Set otherStyleInfos = new HashSet();
                                otherStyleInfos.addAll(pendingStyles);
                                otherStyleInfos.remove(styleInfo);
                                // Properties produced from this style are dropped when another
                                // pending style maps to the same YJ name. This check is skipped
                                // when the first property's name is in noOverrideProperties.
                                if ((properties3.size() != 0) && (!Constants.noOverrideProperties.contains(((YjProperty)properties3.get(0)).getKey().getPropertyName())))
                                {
                                    properties3 = removeOverriddenProperties(properties3, otherStyleInfos);
                                }
                                properties2.addAll(properties3);
                            }
                        }
                        catch (ConversionException e)
                        {
                            logger.warn("Mapping failed with code:" + e.getErrorCode() + ", reason:" + e.getReason());
                            if (errors != null)
                            {
                                errors.add(new ErrorReport(e.getErrorCode(), styleInfo.getElementSpec(), null));
                            }
                        }
                    }
                    else
                    {
                        // A style with no mapping is reported, unless the pattern file or the
                        // line-break rule exempts it.
                        reportMissingMapping(styleInfo, errors, model.getMetadata().get(MetadataKey.LANGUAGE));
                    }
                    pendingStyles.remove(styleInfo);
                }
                List appliedProperties = PropertyRules.applyAlignmentRules(elementSpec, properties2, context, model, styleContext);
                properties.addAll(appliedProperties);
            }
        }
        return properties;
    }

    private StyleMapping toYjStyle(HtmlStyleInfo htmlStyle)
            throws MapperException
    {
        try
        {
            // Returns a copy of the table entry, so the caller can change it without altering the
            // shared table.
            return new StyleMapping(htmlToYj.get(htmlStyle));
        }
        catch (ConversionException e)
        {
            throw new MapperException("Internal tool error", e);
        }
    }

    /**
     * Removes, in place, every property whose key name matches the YJ style name of one of the
     * given mapped styles. Unmapped styles and mappings without a name are ignored. Returns the
     * same list it was given.
     */
    public List<YjProperty> removeOverriddenProperties(List<YjProperty> properties, Set<HtmlStyleInfo> htmlStyles)
            throws MapperException
    {
        Set yjNamesToReject = new HashSet();
        for (HtmlStyleInfo htmlStyle : htmlStyles)
        {
            if (htmlToYj.containsKey(htmlStyle))
            {
                String name = toYjStyle(htmlStyle).getStyleName();
                if (name != null)
                {
                    yjNamesToReject.add(name);
                }
            }
        }
        ListIterator it = properties.listIterator();
        while (it.hasNext())
        {
            if (yjNamesToReject.contains(((YjProperty)it.next()).getKey().getName()))
            {
                it.remove();
            }
        }
        return properties;
    }

    private void reportMissingMapping(HtmlStyleInfo styleInfo, List<ErrorReport> errors, MetadataValue language)
    {
        Validate.notNull(styleInfo, "HTMLStyleInfo cannot be null");
        TagRow row = new TagRow(styleInfo.getTagName(), styleInfo.getPropertyKey(), styleInfo.getPropertyValue(), styleInfo.getPropertyUnit());
        if ((patternFile != null) && (patternFile.matches(row)))
        {
            return;
        }
        if ((language != null) && (!LanguageUtils.isCjkLanguage(language.getStringValue())) && (lineBreakStyles.contains(styleInfo.getPropertyKey())))
        {
            return;
        }
        logger.warn("No Mapping found for HTMLStyle:" + styleInfo);
        if (errors == null)
        {
            return;
        }
        ErrorCode errorCode = null;

        // A style without a tag name counts as valid. The two error codes separate an unmapped
        // valid style from an unknown tag or style.
        boolean supportedTag = (styleInfo.getTagName() == null) || (HtmlStyleValidator.isValid(styleInfo));
        if (supportedTag)
        {
            errorCode = ErrorCode.NO_MAPPING_FOR_VALID_STYLE;
        }
        else
        {
            errorCode = ErrorCode.NO_MAPPING_FOR_UNKNOWN_TAG_OR_STYLE;
        }
        errors.add(new ErrorReport(errorCode, styleInfo.getElementSpec(), null));
    }

    private boolean isVersionSupported(FeatureVersion propertyVersion, FeatureVersion maxSupportedVersion)
    {
        Validate.notNull(propertyVersion, "Style version should not be null");
        Validate.notNull(maxSupportedVersion, "Max supported version should not be null");
        // The check passes when the property version is less than or equal to the maximum, so a
        // version equal to the maximum is supported.
        return propertyVersion.compareWith(maxSupportedVersion).intValue() <= 0;
    }

    /**
     * Decides whether a style may be mapped. It also records side effects in the two flags and in
     * the reflow properties.
     */
    private boolean shouldMapStyle(HtmlStyleInfo styleInfo, MappingContext context, MutableBoolean mutableBoolean, MutableBoolean inlinePresent, List<ErrorReport> errors, DocumentType documentType)
    {
        ContentFeature contentFeature = FeatureRegistry.findFeature(styleInfo, context.getParameters(), documentType);
        if (contentFeature == null)
        {
            addReport(errors, styleInfo, ErrorCode.NON_VALIDATED_STYLE_USED);
            return false;
        }
        FeatureVersion maxSupportedVersion = context.getParameters().getMaxSupportedVersion();

        if (!isVersionSupported(contentFeature.getVersion(), maxSupportedVersion))
        {
            logger.debug(styleInfo + " - version not supported");
            logger.debug("Max supported version is (" + maxSupportedVersion.getMajor() + "," + maxSupportedVersion.getMinor() + ")");

            addReport(errors, styleInfo, ErrorCode.UNSUPPORTED_CONTENT_FEATURE);
            return false;
        }
        // A dir or direction value of rtl clears the caller's ender flag. This is done before the
        // inline and blocked checks, so it happens even when the style is rejected later. The code
        // assumes the value is non-null whenever the key is one of these two.
        if ((styleInfo.getPropertyKey() != null) && ((styleInfo.getPropertyKey().equals("dir")) || (styleInfo.getPropertyKey().equals("direction"))) && (styleInfo.getPropertyValue().equals("rtl")))
        {
            mutableBoolean.setValue(false);
        }
        // The inline feature is accepted before the blocked and gated checks, and it never updates
        // the reflow properties.
        if (FeatureRegistry.INLINE_FEATURE.equals(contentFeature))
        {
            inlinePresent.setValue(true);
            return true;
        }
        // Blocked and gated features are recognised by their major version number alone.
        if (contentFeature.getVersion().getMajor() == FeatureRegistry.BLOCKED_FEATURE.getVersion().getMajor())
        {
            addReport(errors, styleInfo, ErrorCode.UNSUPPORTED_CONTENT_FEATURE);
            return false;
        }
        if (contentFeature.getVersion().getMajor() == FeatureRegistry.GATED_FEATURE.getVersion().getMajor())
        {
            if (context.getParameters().isGatedFeatureAllowed())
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
        FeatureVersion storedVersion;
        // At most one flag can match, because the names are distinct. For example, if yj_table is
        // stored at 2.0, a later 1.0 leaves it unchanged and a later 3.0 replaces it.
        for (String rf : reflowFlags)
        {
            if (contentFeature.getName().equals(rf))
            {
                storedVersion = getProperty(rf);
                if ((storedVersion == null) || (contentFeature.getVersion().compareWith(storedVersion).intValue() > 0))
                {
                    putProperty(rf, contentFeature.getVersion());
                }
                return;
            }
        }
    }

    private void addReport(List<ErrorReport> errors, HtmlStyleInfo styleInfo, ErrorCode errorCode)
    {
        if (errors == null)
        {
            return;
        }
        errors.add(new ErrorReport(errorCode, styleInfo.getElementSpec(), null, null));
    }

    @Override
    public List<ElementSpec> doReverseMap(List<YjProperty> props, HtmlElement elementSpec, List<ErrorReport> errors, MappingContext context, Book model, Section parentSection, StyleContext pageTemplateTracker)
            throws MapperException
    {
        List htmlSpecs = new ArrayList();
        HashMap yjPropertyToKFXPropertyMapping = new HashMap();

        List yjObjects = new ArrayList();
        for (YjProperty yjProp : props)
        {
            try
            {
                yjObjects.add(StyleMapping.fromProperty(yjProp));
                // The property is keyed by the StyleMapping just created, so errors can name the
                // original YjProperty. This depends on StyleMapping equality: two equal mappings
                // share one entry.
                yjPropertyToKFXPropertyMapping.put(yjObjects.get(yjObjects.size() - 1), yjProp);
            }
            catch (ConversionException e)
            {
                logger.warn("Internal yj object creation failed with code:" + e.getErrorCode() + ", and reason:" + e.getReason());
                if (errors != null)
                {
                    errors.add(new ErrorReport(e.getErrorCode(), null, yjProp));
                }
            }
            // This runs inside the loop. If the first property fails to convert, the method
            // returns nothing, even when later properties would convert.
            if (yjObjects.isEmpty())
            {
                logger.warn("There is no valid YJProperty to convert internal yj Objects");
                return htmlSpecs;
            }
        }
        Set pendingStyles = new HashSet();
        pendingStyles.addAll(yjObjects);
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
                    // Works on a copy of the HTML-side entry. Its own htmlToYj entry supplies the
                    // conversion factor and the special transformer class, which the YJ-side
                    // object lacks.
                    styleInfo = new HtmlStyleInfo(yjToHtml.get(yjObject));
                }
                catch (ConversionException e)
                {
                    throw new MapperException("Internal tool error", e);
                }
                StyleMapping styleMapping = htmlToYj.get(styleInfo);

                yjObject.setConversionFactor(styleMapping.getConversionFactor());
                yjObject.setSpecialTransformerClass(styleMapping.getSpecialTransformerClass());
                StyleTransformer transformer = null;
                if (yjObject.isSpecialMapping())
                {
                    try
                    {
                        transformer = (SpecialStyleTransformer)yjObject.getSpecialTransformerClass().getConstructors()[0].newInstance(new Object[] { styleInfo, yjObject, model, pageTemplateTracker, pendingStyles, context });
                    }
                    catch (Exception e)
                    {
                        logger.warn("Special Transformation class loading failed", e);
                        if (errors != null)
                        {
                            errors.add(new ErrorReport(ErrorCode.INTERNAL_TOOL_ERROR, null, (YjProperty)yjPropertyToKFXPropertyMapping.get(yjObject)));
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
                        transformer.setContainer(parentSection);
                        htmlSpecs.addAll(transformer.toElementSpecs());
                    }
                }
                catch (ConversionException e)
                {
                    logger.warn("Mapping failed with code:" + e.getErrorCode() + ", reason:" + e.getReason());
                    if (errors != null)
                    {
                        errors.add(new ErrorReport(e.getErrorCode(), null, (YjProperty)yjPropertyToKFXPropertyMapping.get(yjObject)));
                    }
                }
            }
            else
            {
                logger.warn("No Mapping found for KFXStyle:" + yjObject);
                if (errors != null)
                {
                    errors.add(new ErrorReport(ErrorCode.MAPPING_NOT_FOUND_FOR_HTML_TAG, null, (YjProperty)yjPropertyToKFXPropertyMapping.get(yjObject)));
                }
            }
            pendingStyles.remove(yjObject);
        }
        // An element name with an entry in reverseElementNames, compared in lower case, adds an
        // extra ElementSpec with no attributes or styles at the end.
        if (Constants.reverseElementNames.containsKey(elementSpec.getName().toLowerCase()))
        {
            htmlSpecs.add(new ElementSpec(Constants.reverseElementNames.get(elementSpec.getName().toLowerCase()), (Map)null, (Map)null));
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
        return registry;
    }
}
