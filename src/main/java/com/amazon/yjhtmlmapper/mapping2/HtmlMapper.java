package com.amazon.yjhtmlmapper.mapping2;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.Measure;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.color.StyleConstants;
import com.amazon.yjhtmlmapper.errors.ConversionError;
import com.amazon.yjhtmlmapper.errors.MappingException2;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapper;
import com.amazon.yjhtmlmapper.style2.StyleWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

/**
 * Base of the style mapper, kept as one lazily created process-wide instance.
 */
public abstract class HtmlMapper {

    private static volatile HtmlMapper instance;
    protected Map<String, ContentFeatureVersion> properties;

    /**
     * The first call fixes the mode; later calls to either getter return the same instance
     * whatever flag they pass.
     */
    public static HtmlMapper getInstance() throws MappingException2 {
        // The unsynchronized read of the volatile field lets the common path skip the lock;
        // creation itself is guarded in createInstance.
        if (instance == null) {
            createInstance(false);
        }
        return instance;
    }

    /**
     * The flag only takes effect if no instance exists yet.
     */
    public static HtmlMapper getInstanceWithMode(boolean reportStatsAtEnd) throws MappingException2 {
        if (instance == null) {
            createInstance(reportStatsAtEnd);
        }
        return instance;
    }

    /**
     * Synchronized so two racing first callers build a single StyleMapper.
     */
    private static synchronized void createInstance(boolean reportStatsAtEnd) throws MappingException2 {
        // check again after synchronization.
        if (instance == null) {
            instance = new StyleMapper(reportStatsAtEnd);
        }
    }

    /**
     * Maps a list of Elements into a {@link StyledProperty} list for the given document, using a new
     * {@link MappingContext}.
     * <p>If elementList or yjDocument is null {@link IllegalArgumentException} will be thrown; a null errorInfo
     * is only logged.
     * </p>
     *
     * @param elementList HTMLElements that needs to be mapped
     * @param yjDocument  {@link DocumentModel} to which elements needs to be mapped
     * @param errorInfo   List of errors, which will be populated with every mapping failures.
     * @return the mapped properties, see
     * {@link StyledProperty#applyTo(List, com.amazon.document.model.value.PropertyMap)}
     * @throws MappingException2         if any internal failure occurred.
     * @throws IllegalArgumentException If any neccessary parameter is missing.
     */
    public List<StyledProperty> mapElements(List<ElementStyle> elementList,
                                            DocumentModel yjDocument,
                                            List<ConversionError> errorInfo
    ) throws MappingException2 {
        // Fresh context and warning flags, so no state carries over between calls.
        return mapElementsChecked(elementList, yjDocument, errorInfo, new MappingContext(), new MutableBoolean(), new MutableBoolean());
    }

    /**
     * <p>
     * Map the {@link ElementStyle} list into a {@link StyledProperty} list using the given {@link MappingContext}.
     * </p>
     * <p>If elementList or yjDocument is null {@link IllegalArgumentException} will be thrown; a null errorInfo
     * is only logged.
     * </p>
     *
     * @param elementList       HTMLElements that needs to be mapped
     * @param yjDocument        {@link DocumentModel} to which elements needs to be mapped
     * @param errorInfo         List of errors, which will be populated with every mapping failures.
     * @param mappingContextHTM Holder of mapping related contextual data.
     * @return the mapped properties, see
     * {@link StyledProperty#applyTo(List, com.amazon.document.model.value.PropertyMap)}
     * @throws MappingException2         if any internal failure occurred.
     * @throws IllegalArgumentException If any neccessary parameter is missing.
     */
    public List<StyledProperty> mapElementsWithContext(List<ElementStyle> elementList,
                                                       DocumentModel yjDocument,
                                                       List<ConversionError> errorInfo,
                                                       MappingContext mappingContextHTM
    ) throws MappingException2 {
        return mapElementsChecked(elementList, yjDocument, errorInfo, mappingContextHTM, new MutableBoolean(), new MutableBoolean());
    }


    /**
     * Public entry for callers that supply their own context and want the position and line-height
     * warning flags reported back through the MutableBoolean arguments.
     */
    public List<StyledProperty> mapElementsChecked(List<ElementStyle> elementList,
                                                   DocumentModel yjDocument,
                                                   List<ConversionError> errorInfo,
                                                   MappingContext context,
                                                   MutableBoolean positionWarning,
                                                   MutableBoolean lineHeightWarning) throws MappingException2 {
        try {
            // Validate.notNull throws NullPointerException, which is turned into
            // IllegalArgumentException below.
            Validate.notNull(elementList, "Input HTMLElements can not be null");
            Validate.notNull(yjDocument, "Input yjDoccument can not be null");
            if (errorInfo == null) {
                getLogger().warn("Error Info list is null, hence Mapping failures and Warnings can not be reported back");
            }
        } catch (NullPointerException nullException) {
            throw new IllegalArgumentException("One of neccessary input is null", nullException);
        }
        try {
            // Every failure, MappingException2 included, is wrapped in a new MappingException2
            // with the original as cause.
            return doMapElements(elementList, yjDocument, errorInfo, context, positionWarning, lineHeightWarning);
        } catch (Throwable unknownException) {
            throw new MappingException2("UNKNOWN Exception occurred, Please Report", unknownException);
        }
    }

    protected abstract List<StyledProperty> doMapElements(List<ElementStyle> elementList,
                                                          DocumentModel yjDocument,
                                                          List<ConversionError> errorInfo,
                                                          MappingContext context,
                                                          MutableBoolean positionWarning,
                                                          MutableBoolean lineHeightWarning) throws MappingException2;

    /**
     * <p>
     * Reverse map a {@link StyledProperty} list, producing a List of Elements that can be attached on to an HTML
     * Document.
     * </p>
     * <p>If yjProperties or yJElementType is null {@link IllegalArgumentException} will be thrown; a null
     * errorInfo is only logged.
     * </p>
     *
     * @param yjProperties {@link StyledProperty} list that needs to be mapped
     * @param errorInfo    List of errors, which will be populated with every mapping failures.
     * @return List<{@link ElementStyle}> That will contain the html element list that can be attached into an
     * DOM.
     * @throws MappingException2         if any internal failure occurred.
     * @throws IllegalArgumentException If any neccessary parameter is missing.
     */
    public List<ElementStyle> reverseMap(List<StyledProperty> yjProperties,
                                         ElementType2 yJElementType,
                                         List<ConversionError> errorInfo,
                                         DocumentModel document,
                                         Container2 container,
                                         StyleContext cacheHolder) throws MappingException2 {
        try {
            Validate.notNull(yjProperties, "Input YJProperties can not be null");
            Validate.notNull(yJElementType, "Input YJElementType can not be null");
            if (errorInfo == null) {
                getLogger().warn("Error Info list is null, hence Mapping failures and Warnings can not be reported back");
            }
        } catch (NullPointerException nullException) {
            throw new IllegalArgumentException(nullException);
        }
        try {
            // Unlike the forward mapping, this always uses a new context and rethrows
            // MappingException2 unchanged, wrapping only other throwables.
            return doReverseMap(yjProperties,
                    yJElementType,
                    errorInfo,
                    new MappingContext(),
                    document,
                    container,
                    cacheHolder);
        } catch (MappingException2 mappingFailedException) {
            throw mappingFailedException;
        } catch (Throwable unknownException) {
            throw new MappingException2("UNKNOWN Exception occurred, Please Report", unknownException);
        }
    }

    public abstract List<ElementStyle> doReverseMap(List<StyledProperty> yjProperties,
                                                    ElementType2 yJElementType,
                                                    List<ConversionError> errorInfo,
                                                    MappingContext context,
                                                    DocumentModel document,
                                                    Container2 container,
                                                    StyleContext cacheHolder) throws MappingException2;


    /**
     * Returns the single CSS property that the given YJ property maps to, found by reverse mapping a zero pixel
     * value of it for a text container.
     *
     * @param yjProperty the YJ property to map, one of {@link StyleConstants#boxSizeProperties}
     * @return the CSS property name, or null if nothing was mapped
     * @throws MappingException2 if the mapping failed or gave more than one CSS property
     */
    public String getCssProperty(PropertyKey yjProperty) throws MappingException2 {

        // A null property fails here with NullPointerException from getName, not
        // IllegalArgumentException.
        Validate.isTrue(StyleConstants.boxSizeProperties.contains(yjProperty), "Unsupported YJ Property ("
                + yjProperty.getName() + ") used with a method to map single yj properties");

        // A zero pixel value is used only to discover which CSS property name comes back; the
        // value itself does not matter.
        Measure value = new Measure(0.0, UnitType.UNIT_PIXEL);
        StyledProperty styledProperty = new StyledProperty(yjProperty, new ArrayList<>(Arrays.asList(value)));

        // Document, container and cache are passed as null, so the reverse mapping must cope
        // without them; errors go to a throwaway list.
        List<ElementStyle> htmlElements = this.reverseMap(new ArrayList<>(Arrays.asList(styledProperty)),
                ElementType2.TEXT_CONTAINER,
                new ArrayList<>(),
                null, null, null);
        if (!htmlElements.isEmpty()) {
            // Only the first returned element is inspected, and its attributes hold the CSS
            // property names.
            Set<String> propertyKeys = htmlElements.get(0).getAttributes().keySet();
            if (propertyKeys.size() != 1) {
                throw new MappingException2("Multiple CSS properties for yj property (" + yjProperty.getName()
                        + "). Please use getHTMLEquivalentProperties()");
            }
            return propertyKeys.iterator().next();
        }
        return null;
    }


    public abstract StyleWrapper getConverter();

    protected abstract Logger getLogger();


    /**
     * The properties map is not created here, so a subclass must assign it before these accessors
     * are used.
     */
    public ContentFeatureVersion getProperty(String key) {
        return properties.get(key);
    }

    protected void putProperty(String key, ContentFeatureVersion value) {
        properties.put(key, value);
    }

    public Map<String, ContentFeatureVersion> getProperties() {
        return properties;
    }


}
