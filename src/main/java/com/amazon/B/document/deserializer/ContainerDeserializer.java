/*
 * Converts one SDK Page node into a model container in a fixed sequence. A subclass's
 * createContainer supplies the container; deserialize then copies the node's plain properties,
 * builds its style, registers the container in the shared DeserializationContext, and sets its
 * position ids. Leaves are split by the context's category set: names outside it become container
 * properties, names inside it are moved into a style. The context, and the factory taken from it,
 * are shared with every other deserializer built on the same context.
 */
package com.amazon.B.document.deserializer;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PositionApi;
import com.amazon.kaf.kfx.ObjectFactoryApi;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.BookFactory;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.sdk.deserializer.DeserializationContext;
import com.amazon.sdk.deserializer.PropertyDeserializer;
import com.amazon.sdk.deserializer.StyleDeserializer;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.style.util.ContentKind;

import java.util.List;

public abstract class ContainerDeserializer {

    /**
     * The DeserializationContext that the node (and therefor the deserializer) has reference to.
     */
    protected final DeserializationContext bookContext;

    /**
     * The factory that creates the model elements.
     */
    protected final BookFactory factory;

    /**
     * The Node from the SDK the deserializer uses in order to do its job.
     */
    protected final Page node;

    /**
     * Logger
     */
    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    public ContainerDeserializer(DeserializationContext context, Page node) throws CheckedLoggingException {
        this.bookContext = context;
        // The factory is fetched once from the context here, so subclasses use it without asking
        // the context again.
        this.factory = bookContext.getDocumentDataFactory();
        this.node = node;
    }

    /**
     * 
     * @return The container the deserializer deserializes into
     * @throws CheckedLoggingException
     */
    abstract public Container2 createContainer() throws CheckedLoggingException;

    /**
     * Creates the container through the derived deserializer and fills in its properties, style and ids.
     * 
     * @throws CheckedLoggingException
     */
    public Container2 deserialize() throws CheckedLoggingException {
        logger.log(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG, "YJ container creation started for sdk container: " + node.getPosition());
        try {
            // The subclass decides the container type; the following steps run on whatever it
            // returns.
            Container2 newContainer = createContainer();
            addProperties(node, newContainer);
            applyStyleProperties(node, newContainer);
            // The fragment is registered under the node before ids are set, which is how
            // BookDocument.getElement later finds it through getFragmentById.
            bookContext.putFragment(node, newContainer);
            setContainerId(node, newContainer);
            logger.log(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_CONTAINER_CREATION_SUCCESS, String.valueOf(node.getPosition()),
                    node.getLayout().toString());
            return newContainer;
        } catch (CheckedLoggingException e) {
            throw e;
        } catch (Exception e) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_CONTAINER_FAILURE, e, node.getType()
                    .name());
        }
    }

    /**
     * Copies the node's properties that are not style properties into the container.
     * 
     * @param node
     * @param container
     * @throws CheckedLoggingException
     */
    private void addProperties(Page node, Container2 container) throws CheckedLoggingException {
        List<KafRegistry> properties = node.getLeaves();
        // A fresh property list is created from the book's backup so that only the selected leaves
        // are deserialized.
        PropertyListApi retrievedProperties = bookContext.getYjBook().getBackup().newPropertyList(bookContext.getYjBook());
        PropertyDeserializer propertyParser = new PropertyDeserializer(bookContext);
        try {
            for (KafRegistry p : properties) {

                // Leaves with a null name are skipped, as are leaves whose name is in the category
                // set; applyStyleProperties handles the latter.
                if (p.getName() != null && !bookContext.getCategories().contains(p.getName())) {
                    retrievedProperties.add(p, node.getItem(p));
                }
            }
        } catch (KafException e) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_PROPERTYADD_FAILURE, e);
        }
        // The kept properties are written into the container's debug info map rather than into a
        // style.
        propertyParser.deserializeProperties(retrievedProperties, container.getDebugInfo());
    }

    /**
     * Parses the style property from the SDK Container and adds it to the YJ Container. Style properties set directly on
     * the node are moved into a style of their own.
     * 
     * @param node
     * @param container
     * @throws CheckedLoggingException
     * @throws KafException
     */
    private void applyStyleProperties(Page node, Container2 container) throws CheckedLoggingException, KafException {
        StyleDeserializer styleDeserializer = new StyleDeserializer(bookContext);
        // This item is null when the node has no Style property, in which case no base style is
        // set.
        PropertyValueApi styleItem = node.getItem(bookContext.lookupProperty(KfxProperty.Style));
        PropertyListApi retrievedProperties = bookContext.getYjBook().getBackup().newPropertyList(bookContext.getYjBook());
        boolean retrievedMoveProperties = false;
        List<KafRegistry> properties = node.getLeaves();
        try {
            for (KafRegistry p : properties) {

                // This is the reverse of the test in addProperties, so every named leaf lands in
                // exactly one of the two lists.
                if (p.getName() != null && bookContext.getCategories().contains(p.getName())) {
                    retrievedMoveProperties = true;
                    retrievedProperties.add(p, node.getItem(p));
                }
            }
        } catch (KafException e) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_PROPERTYADD_FAILURE, e);
        }

        if (styleItem != null) {
            // The style's symbol id is turned into a name through the symbol table before
            // deserializing.
            ViewSource styleElement = styleDeserializer.deserializeStyle(bookContext.getYjBook().getSymbolTable().findSymbol(styleItem.getSymbolId()));
            if (styleElement != null) {
                // The deserialized style is swapped for the registry's cached instance before
                // being attached.
                styleElement = bookContext.getMetadataRegistry().getCachedStyle(styleElement);
                container.setStyleSheet(styleElement);
            }
        }

        // Example: a node with a Style and one category property first gets the base style, then
        // ends up with the derived move-properties-deser style, which replaces it on the
        // container.
        if (retrievedMoveProperties) {
            ViewSource styleElementMoveProperties;
            ViewSource existingStyle = container.getStyleSheet();
            if (existingStyle != null) {
                styleElementMoveProperties = YjStyleUtils.createNamedStyle(existingStyle, bookContext.getSdk(), ContentKind.PARA,
                        "move-properties-deser");
            } else
            {
                // With no base style, a plain style with a generated id holds the moved
                // properties.
                String styleId = IdGenerator.generateId();
                styleElementMoveProperties = factory.createStyle(styleId);
            }
            PropertyMap properties1 = styleElementMoveProperties.getDescriptor();

            new PropertyDeserializer(bookContext).deserializeProperties(retrievedProperties, properties1);
            // The combined style also goes through the registry cache before it replaces the
            // container's style.
            container.setStyleSheet(bookContext.getMetadataRegistry().getCachedStyle(styleElementMoveProperties));
        }
    }

    /**
     * Sets the container's position from the Node and its position id from the book index.
     * 
     * @param node
     * @param container
     * @throws KafException
     */
    private void setContainerId(Page node, Container2 container) throws KafException {
        long pageLocation = node.getPosition();
        // The node's position serves both as the container timestamp and as the page of a position
        // at offset 0.
        container.setTimestamp(pageLocation);
        DocumentModel yjBook = bookContext.getYjBook();
        ObjectFactoryApi catalog = yjBook.getCatalog();
        PositionApi pageID = catalog.createPosition(pageLocation, catalog.createOffset(0L));
        Long positionID = null;
        try {
            // If the index lookup throws, the container's custom id is set to null and
            // deserialization goes on.
            positionID = yjBook.getIndex().lookupId(pageID);
            container.setCustomId(positionID);
        } catch (KafException e) {
            container.setCustomId(null);
        }
    }
}
