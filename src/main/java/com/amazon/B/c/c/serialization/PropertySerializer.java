/*
 * Converts a document PropertyMap into a KAF property list. Each value is dispatched on its type
 * to a converter, and nested lists and composites are handled by recursion. buildProperties drops
 * ignored and media keys, looks up the registry entry for every other key, and uses that entry's
 * value type to decide whether strings become symbols. When a Page is passed, references are
 * treated as containers: they become storyline symbols, and the page id is stamped on the
 * storyline's first page as MainContentID. Without a Page, references are resolved as resources,
 * styles, features or anchors.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.adapter.epub2.TimingTracker;
import com.amazon.reflow.layout.condition.ExpressionCondition;
import com.amazon.book.model.ContentItem;
import com.amazon.book.model.NamespacedFeature;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyIterator;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.value.StringPropertyValue;
import com.amazon.B.document.options.EnumMappings;
import com.amazon.B.document.options.PropertyLookup;
import com.amazon.B.c.c.kvg.PathSerializer;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ContentContainer;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StorylineApi;
import com.amazon.kaf.kfx.StyleApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.util.PropertyNameUtil;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;

public class PropertySerializer {
    private static final Logger2 logger = MessageLoaderFactory.getInstance();
    /**
     * builder is the context's value factory, captured at construction; the other calls to
     * context.getValueFactory() here use the same source.
     */
    protected final PropertyFactory builder;
    protected final SerializationContext context;
    // when set, container anchors whose container is missing from the node map serialize as 0
    protected boolean skipMissingContainers = false;
    /**
     * Body margin keys, their importance flags and EPUB_TYPE are left out of every serialized
     * property list.
     */
    private static final Set<PropertyKey> ignoredPropertyKeys = Collections.unmodifiableSet(new HashSet<PropertyKey>() {
        {
            add(PropertyKey.CONV_BODY_MARGIN_LEFT);
            add(PropertyKey.CONV_BODY_MARGIN_RIGHT);
            add(PropertyKey.CONV_BODY_MARGIN_LEFT_IMPORTANCE);
            add(PropertyKey.CONV_BODY_MARGIN_RIGHT_IMPORTANCE);
            add(PropertyKey.EPUB_TYPE);
        }
    });
    // media playback keys, skipped during property serialization
    private static final Set<PropertyKey> mediaPropertyKeys = new HashSet<>();

    static {
        // Filled once when the class loads; buildProperties only reads it afterwards.
        mediaPropertyKeys.add(PropertyKey.LOOP);
        mediaPropertyKeys.add(PropertyKey.AUTOPLAY);
        mediaPropertyKeys.add(PropertyKey.CONTROLS);
        mediaPropertyKeys.add(PropertyKey.PAUSE_IN_NEW_PAGE);
        mediaPropertyKeys.add(PropertyKey.PLAYER_TYPE);
    }

    public PropertySerializer(SerializationContext context) {
        this.context = context;
        this.builder = context.getValueFactory();
    }

    /**
     * Same as the single-argument constructor, but also sets whether container anchors missing
     * from the node map become integer 0.
     */
    public PropertySerializer(SerializationContext context, boolean skipContainersNotPresentInNodeMap) {
        this.context = context;
        this.builder = context.getValueFactory();
        this.skipMissingContainers = skipContainersNotPresentInNodeMap;
    }

    private boolean isIgnoredProperty(PropertyKey propertyKey) {
        return ignoredPropertyKeys.contains(propertyKey);
    }

    /**
     * Maps a symbol id back to its text through the book store; a KafException is reported as a
     * property failure.
     */
    protected String symbolToString(long symbol) throws CheckedLoggingException {
        try {
            return this.context.getBookStore().getSymbolText(symbol);
        } catch (KafException e) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PROPERTY_FAILURE, "Error when serializing referenced property value, problem converting symbol-id to string");
        }
    }

    /**
     * Turns a reference value into a KAF value according to the type of the referenced item.
     * Resources and styles become symbols of their serialized ids, book features become a
     * condition list, and the anchor group becomes an anchor symbol. Any other type throws.
     */
    protected PropertyValueApi serializeReference(PropertyValue2 propertyValue) throws CheckedLoggingException {
        ContentItem referencedItem = propertyValue.getReference();
        switch (referencedItem.getType()) {
            case EXTERNAL_RESOURCE:
                ResourceApi externalResourceEntity = new ExternalResourceSerializer(this.context).serialize((Resource) referencedItem);
                return this.builder.createSymbol(externalResourceEntity.getId());
            case STYLE:
                StyleApi keyValueSymbol = new StyleSerializer(this.context).serialize((ViewSource) referencedItem);
                // A null style fails here with a NullPointerException, unlike the style pass in
                // PageSerializer, which skips null styles.
                Validate.notNull(keyValueSymbol, "Serialized KAF Style cannot be null");
                return this.builder.createSymbol(keyValueSymbol.getId());
            case BOOK_FEATURE:
                NamespacedFeature bookFeature = (NamespacedFeature) referencedItem;
                PropertyValueApi element = this.context.getValueFactory().newList();
                String featureNamespace = bookFeature.getNamespace();
                try {
                    // The feature value is built as the list [Cnd_Supports, featureKey], where
                    // featureKey is the KfxProperty named by the feature's namespace.
                    element.asList().add(this.context.getValueFactory().createEnumSymbol(KfxProperty.Cnd_Supports, this.context.getBookStore()));
                    KfxProperty featureKey = KfxProperty.getValueOf(featureNamespace);
                    // An unknown namespace is only logged; the call below still runs with the null
                    // key.
                    if (featureKey == null) {
                        LogUtil.log(new ConversionMessage(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PROPERTY_FAILURE)
                                .setArgs(new String[]{"unable to get the ElementName for input book feature key " + featureNamespace}));
                    }
                    element.asList().add(this.context.getValueFactory().createEnumSymbol(featureKey, this.context.getBookStore()));
                } catch (KafException e) {
                    // A KafException is logged rather than thrown, so the list comes back with
                    // only the elements added before the failure.
                    LogUtil.log(new ConversionMessage(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PROPERTY_FAILURE)
                            .setArgs(new String[]{"failed during serialization of the book feature key " + featureNamespace
                            + " to KAF Element"}).withCause(e));
                }
                return element;
            case CONTAINER:
            case FONT_RESOURCE:
            case PAGE_TEMPLATE:
            case READING_ORDER:
            case SECTION:
            case STORYLINE:
            case NONE:
            case DEBUG_INFO:
            case PROPERTIES:
            case ANCHOR:
                // Every item type in this case group is cast to Anchor, so each must actually be
                // an Anchor at runtime.
                Anchor anchor = (Anchor) referencedItem;
                // The ContainerAnchor cast applies only to container anchors when skipping is
                // enabled; a missing container then yields integer 0 instead of a symbol.
                if (this.skipMissingContainers && anchor instanceof ContainerAnchor && this.context.getNodeMap().get(((ContainerAnchor) anchor).getContainer()) == null) {
                    return this.builder.createInteger(0);
                }
                ContentContainer symbolEntity = new AnchorSerializer(this.context).serializeAnchor(anchor);
                Validate.notNull(symbolEntity, "Serialized KAF Anchor cannot be null");
                // Marking the container as referenced happens before its id is returned, so
                // whatever tracks referenced containers includes it.
                symbolEntity.markReferenced();
                return this.builder.createSymbol(symbolEntity.getId());
            default:
                throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PROPERTY_FAILURE, "Error when serializing referenced property value");
        }
    }

    /**
     * Converts a CONTAINER reference into its storyline's symbol and throws for any other type.
     * When a page is given, the storyline's first page gets MainContentID set to that page's id,
     * so the storyline must already have at least one page.
     */
    protected PropertyValueApi serializeContainerReference(PropertyValue2 propertyValue, Page page) throws CheckedLoggingException, KafException {
        ContentItem referencedItem = propertyValue.getReference();
        switch (referencedItem.getType()) {
            case CONTAINER:
                Container2 container = (Container2) referencedItem;
                StorylineApi storyline = new StorylineSerializer(this.context).getStoryline((StoryLineHolder2) container);
                if (page != null) {
                    Page firstPage = storyline.getPages().get(0);
                    PropertyValueApi propVal = this.builder.createSymbol(page.getId());
                    firstPage.setProperty(this.context.getProperty(KfxProperty.MainContentID), propVal);
                }
                return this.context.getValueFactory().createSymbol(storyline.getId());
            default:
                throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PROPERTY_FAILURE, "Error when serializing referenced property value");
        }
    }

    private PropertyValueApi serializeMeasure(PropertyValue2 propertyValue) {
        Validate.isTrue(propertyValue.getType().equals(ValueType.VALUE_TYPE_MEASURE), "Processing input property value should be of KVG Path value type");
        // The measure's unit is translated through EnumMappings.unitKinds, and the numeric value
        // is passed on unchanged.
        StyleEnums.NumericUnit unit = EnumMappings.unitKinds.get(propertyValue.getMeasure().getUnit());
        return this.builder.createMeasure(propertyValue.getMeasure().getValue(), unit);
    }

    /**
     * Serializes each element with the key type of the enclosing property. For example, a list of
     * strings under a kDocSymbol key becomes a list of symbols. Element order is kept.
     */
    private PropertyValueApi serializeList(PropertyValue2 propertyValue, StyleEnums.ValueType keyPropertyValueType) throws CheckedLoggingException, KafException {
        Validate.isTrue(propertyValue.getType().equals(ValueType.VALUE_TYPE_LIST), "Processing input property value should be of KVG Path value type");
        List<PropertyValueApi> propertyValuesList = new ArrayList<>();
        for (PropertyValue2 propVal : propertyValue.getList()) {
            propertyValuesList.add(serializeValue(propVal, keyPropertyValueType));
        }
        return this.context.getValueFactory().createList(propertyValuesList);
    }

    /**
     * Like serializeList, but elements go through the section-aware path, so nested references and
     * composites also receive the page.
     */
    private PropertyValueApi serializeListWithSection(PropertyValue2 propertyValue, StyleEnums.ValueType keyPropertyValueType, Page page) throws CheckedLoggingException, KafException {
        Validate.isTrue(propertyValue.getType().equals(ValueType.VALUE_TYPE_LIST), "Processing input property value should be of KVG Path value type");
        List<PropertyValueApi> propertyValuesList = new ArrayList<>();
        for (PropertyValue2 prop : propertyValue.getList()) {
            propertyValuesList.add(serializeValueWithSection(prop, keyPropertyValueType, page));
        }
        return this.context.getValueFactory().createList(propertyValuesList);
    }

    private PropertyValueApi serializeKvgPath(PropertyValue2 propertyValue) throws CheckedLoggingException {
        Validate.isTrue(propertyValue.getType().equals(ValueType.VALUE_TYPE_KVG_PATH), "Processing input property value should be of KVG Path value type");
        // Path conversion is delegated to PathSerializer with its flag set to false.
        return new PathSerializer(this.context).serializePath(propertyValue.getKvgPath(), false);
    }

    /**
     * A forced StringPropertyValue always stays a string. Otherwise, a key type of kElemType or
     * kDocSymbol makes the text a symbol; for example, "bold" under a kDocSymbol key becomes the
     * book store's symbol id for "bold". Any other key type keeps it a string.
     */
    protected PropertyValueApi serializeString(PropertyValue2 propertyValue, StyleEnums.ValueType keyPropertyValueType) throws CheckedLoggingException {
        try {
            if ((propertyValue instanceof StringPropertyValue) && ((StringPropertyValue) propertyValue).isForced()) {
                return this.builder.createString(propertyValue.getString(), this.context.getBookStore());
            }
            if (keyPropertyValueType == StyleEnums.ValueType.kElemType || keyPropertyValueType == StyleEnums.ValueType.kDocSymbol) {
                return serializeSymbol(propertyValue);
            }
            return this.builder.createString(propertyValue.getString(), this.context.getBookStore());
        } catch (CheckedLoggingException e) {
            throw e;
        }
    }

    protected PropertyValueApi serializeSymbol(PropertyValue2 propertyValue) throws CheckedLoggingException {
        try {
            // The text is resolved to an id through the book store's symbol table, and a
            // KafException becomes an SDK failure.
            long symbol = this.context.getBookStore().getSymbolId(propertyValue.getString());
            return this.builder.createSymbol(symbol);
        } catch (KafException exception) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PROPERTY_SDK_FAILURE, exception);
        }
    }

    /**
     * The value must be of blob type; its bytes are passed to the factory as returned by getBytes.
     */
    protected PropertyValueApi serializeBlob(PropertyValue2 propertyValue) {
        Validate.isTrue(propertyValue.getType().equals(ValueType.VALUE_TYPE_BLOB), "Processing input property value should be of type: blob");
        return this.builder.createBlob(propertyValue.getBytes());
    }

    /**
     * Builds a nested list from condition children and returns null for a null or empty list.
     * STRING expressions become the enum symbol of the KfxProperty with that name. CONDITION
     * expressions recurse into their own children, so children a and (b, c) give [a, [b, c]].
     * Expressions of other types are skipped.
     */
    protected PropertyValueApi serializeConditions(List<ExpressionCondition> condition) throws CheckedLoggingException {
        if (condition == null || condition.size() == 0) {
            return null;
        }
        PropertyValueApi metaCondition = this.context.getValueFactory().newList();
        this.context.getValueFactory().newList();
        try {
            for (int i = 0; i < condition.size(); i++) {
                if (condition.get(i).getExpression().getType() == ValueType.VALUE_TYPE_STRING) {
                    String propertyName = condition.get(i).getExpression().getString();
                    metaCondition.asList().add(this.context.getValueFactory().createEnumSymbol(KfxProperty.getValueOf(propertyName), this.context.getBookStore()));
                } else if (condition.get(i).getExpression().getType() == ValueType.VALUE_TYPE_CONDITION) {
                    PropertyValueApi propertyValue = serializeConditions(((ExpressionCondition) condition.get(i).getExpression().getAttributes()).getChildren());
                    metaCondition.asList().add(propertyValue);
                }
            }
            return metaCondition;
        } catch (KafException exception) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PROPERTY_SDK_FAILURE, exception);
        }
    }

    /**
     * Unwraps the value's ExpressionCondition attributes and serializes its children; no children
     * yields null.
     */
    protected PropertyValueApi serializeCondition(PropertyValue2 propertyValue) throws CheckedLoggingException {
        Validate.isTrue(propertyValue.getType().equals(ValueType.VALUE_TYPE_CONDITION), "Processing input property value should be of Condition type");
        this.context.getValueFactory().newList();
        List<ExpressionCondition> condition = ((ExpressionCondition) propertyValue.getAttributes()).getChildren();
        return serializeConditions(condition);
    }

    /**
     * Dispatch for the plain path. Composites recurse through serializeProperties without a page,
     * and references resolve through serializeReference. An unlisted type throws with its name in
     * the message.
     */
    protected PropertyValueApi serializeValue(PropertyValue2 propertyValue, StyleEnums.ValueType keyPropertyValueType) throws CheckedLoggingException, KafException {
        switch (propertyValue.getType()) {
            case VALUE_TYPE_BOOL:
                return this.builder.createBoolean(propertyValue.getBoolean());
            case VALUE_TYPE_COMPOSITE:
                return this.context.getValueFactory().createStruct(serializeProperties(propertyValue.getComposite()));
            case VALUE_TYPE_DECIMAL:
                return this.builder.createDecimal(propertyValue.getDouble());
            case VALUE_TYPE_INT:
                return this.builder.createInteger(propertyValue.getLong());
            case VALUE_TYPE_KVG_PATH:
                return serializeKvgPath(propertyValue);
            case VALUE_TYPE_LIST:
                return serializeList(propertyValue, keyPropertyValueType);
            case VALUE_TYPE_MEASURE:
                return serializeMeasure(propertyValue);
            case VALUE_TYPE_REFERENCE:
                return serializeReference(propertyValue);
            case VALUE_TYPE_STRING:
                return serializeString(propertyValue, keyPropertyValueType);
            case VALUE_TYPE_CONDITION:
                return serializeCondition(propertyValue);
            case VALUE_TYPE_BLOB:
                return serializeBlob(propertyValue);
            default:
                throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PROPERTY_FAILURE, "Unknown property value type: " + propertyValue.getType().name());
        }
    }

    /**
     * Only lists, composites and references differ from serializeValue. They keep the page as they
     * recurse, and references go to serializeContainerReference, so a non-container reference
     * throws here.
     */
    protected PropertyValueApi serializeValueWithSection(PropertyValue2 propertyValue, StyleEnums.ValueType keyPropertyValueType, Page page) throws CheckedLoggingException, KafException {
        switch (propertyValue.getType()) {
            case VALUE_TYPE_LIST:
                return serializeListWithSection(propertyValue, keyPropertyValueType, page);
            case VALUE_TYPE_COMPOSITE:
                return this.context.getValueFactory().createStruct(serializePropertiesWithSection(propertyValue.getComposite(), page));
            case VALUE_TYPE_REFERENCE:
                return serializeContainerReference(propertyValue, page);
            default:
                return serializeValue(propertyValue, keyPropertyValueType);
        }
    }

    public PropertyListApi serializeProperties(PropertyMap yjPropertyMap) throws CheckedLoggingException, KafException {
        return buildProperties(yjPropertyMap, null);
    }

    public PropertyListApi serializePropertiesWithSection(PropertyMap yjPropertyMap, Page page) throws CheckedLoggingException, KafException {
        return buildProperties(yjPropertyMap, page);
    }

    /**
     * Validate rejects a null map with a NullPointerException. Each key that is neither ignored
     * nor media is looked up for the context's SDK version, its value is serialized, and the pair
     * is put into a new property list. The time taken by list creation and by each entry is added
     * to the shared tracker.
     */
    public PropertyListApi buildProperties(PropertyMap yjPropertyMap, Page page) throws CheckedLoggingException, KafException {
        Validate.notNull(yjPropertyMap, "Cannot serialize null YJ Property");
        TimingTracker timer = TimingTracker.getInstance();
        long startTime = System.nanoTime();
        PropertyListApi propertyList = this.context.getValueFactory().createPropertyList(this.context.getBookStore());
        long totalTime = System.nanoTime();
        timer.accumulate(totalTime - startTime, getClass(), "totalTime");
        PropertyIterator it = yjPropertyMap.getEntryIterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (!isIgnoredProperty((PropertyKey) entry.getKey())) {
                if (!mediaPropertyKeys.contains(entry.getKey())) {
                    startTime = System.nanoTime();
                    KafRegistry propertyID = PropertyLookup.lookupProperty(this.context.getValueFactory(), (PropertyKey) entry.getKey(), this.context.getSdk().getVersion());
                    // The registry entry's value type is what string values use to choose between
                    // a string and a symbol.
                    StyleEnums.ValueType keyPropertyValueType = PropertyNameUtil.getPropertyType(propertyID);
                    PropertyValueApi propertyValue = null;
                    if (page != null) {
                        propertyValue = serializeValueWithSection((PropertyValue2) entry.getValue(), keyPropertyValueType, page);
                    } else {
                        propertyValue = serializeValue((PropertyValue2) entry.getValue(), keyPropertyValueType);
                    }
                    try {
                        propertyList.put(propertyID, propertyValue);
                    } catch (KafException exception) {
                        // Failure to add an entry stops the whole map with a PROPERTYADD failure,
                        // so no partial list is returned.
                        throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PROPERTYADD_FAILURE, exception);
                    }
                    timer.accumulate(System.nanoTime() - startTime, getClass(), "totalTime");
                }
            }
        }
        return propertyList;
    }
}
