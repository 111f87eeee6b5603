/*
 * Converts a KFX external resource entry into a document Resource, including the resources it
 * refers to, recursively. deserializeResource reads the name and location, returns any resource
 * the context already has cached under the entry's id, and otherwise creates one through the
 * factory and caches it. It then sets the MIME type, attaches the referred children and copies the
 * named properties into the resource's property map. Because the resource is cached before the
 * recursion, an entry met again while its own children are being converted returns the cached
 * object instead of recursing further.
 */
package com.amazon.sdk.serdes.reader.deserializers;

import com.amazon.sdk.deserializer.DeserializationContext;
import com.amazon.sdk.deserializer.PropertyDeserializer;
import com.amazon.book.factory.BookFactory;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.B.document.options.EnumMappings;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;

import java.io.File;
import java.util.List;

public class ExternalResourceDeserializer {
    private final DeserializationContext context;
    private final BookFactory factory;

    public ExternalResourceDeserializer(DeserializationContext layoutManager)
            throws CheckedLoggingException {
        this.context = layoutManager;
        this.factory = layoutManager.getDocumentDataFactory();
    }

    /**
     * Returns null for null input; once a resource has been created, later calls for the same
     * entry id return that same Resource.
     */
    public Resource deserializeResource(ResourceApi kafExternalResource)
            throws CheckedLoggingException {
        try {
            if (kafExternalResource == null) {
                return null;
            }

            // Name and location are read before the cache check, so they are evaluated even for
            // cached resources.
            long resource_name = kafExternalResource.getProperty(
                    this.context.lookupProperty(KfxProperty.ResourceName)).getLong();
            String id = this.context.getYjBook().getSymbolName(resource_name);

            String location = kafExternalResource.getProperty(
                    this.context.lookupProperty(KfxProperty.Location)).resolve(this.context.getYjBook());

            if (context.getResources().containsKey(kafExternalResource.getId())) {
                return this.context.getResources().get(kafExternalResource.getId());
            }

            long form_entry = kafExternalResource
                    .getProperty(this.context.lookupProperty(KfxProperty.Format)).getLong();
            String form = this.context.getYjBook().getSymbolName(form_entry);
            // The format symbol name is lowercased before the ImageFormat2 lookup, so "JPG" and
            // "jpg" reach the same constant, which reverseImageFormats then maps to a
            // ResourceFormat.
            StyleEnums.ImageFormat2 fmt = StyleEnums.ImageFormat2.getValueOf(form.toLowerCase());
            ResourceFormat format = EnumMappings.reverseImageFormats.get(fmt);

            Resource documentResource = factory.createExternalResource(id, format, location,
                    new File(kafExternalResource.getFilePath()).getAbsolutePath());
            // Caching happens before children and properties are processed, so a resource that
            // refers back to itself ends at the cache check above.
            context.putResource(kafExternalResource.getId(), documentResource);

            PropertyValueApi mime = kafExternalResource.getProperty(
                    this.context.lookupProperty(KfxProperty.MIME));
            if (mime != null) {
                documentResource.setMime(mime.resolve(this.context.getYjBook()));
            }

            PropertyMap propertyMap = documentResource.getProperties();
            PropertyDeserializer propertyDeserializer =
                    new PropertyDeserializer(context);
            // Every property that has a name is copied into a new property list built by the
            // book's backup registry, and that list is the input to the property deserializer.
            List<KafRegistry> props = kafExternalResource.getPropertyNames();
            PropertyListApi convertedMap = this.context.getYjBook().getBackup().createPropertyList(
                    this.context.getYjBook());
            for (KafRegistry prop : props) {
                if (prop.getName() == null) {
                    continue;
                }
                convertedMap.addEntry(prop, kafExternalResource.getProperty(prop));
            }

            // Children are attached before the properties are converted into the resource's map.
            deserializeReferredResources(kafExternalResource, documentResource);
            propertyDeserializer.deserializeProperties(convertedMap, propertyMap);
            return documentResource;
        } catch (KafException ex) {
            throw new CheckedLoggingException(
                MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_PROPERTYADD_FAILURE, ex);
        } catch (Exception e) {
            throw new CheckedLoggingException(
                    MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_EXTERNALRESOURCE_FAILURE, e);
        }
    }

    /**
     * Each id in the ReferredResources list is looked up in the symbol table and converted through
     * deserializeResource, so the recursion reuses its caching; if the list is absent, no children
     * are added.
     */
    private void deserializeReferredResources(ResourceApi extResource,
                                              Resource parentResource)
            throws KafException, CheckedLoggingException {
        PropertyValueApi children = extResource.getProperty(
                this.context.lookupProperty(KfxProperty.ReferredResources));
        if (children == null) {
            return;
        }
        for (PropertyValueApi child : children.getListItems()) {
            ResourceApi extchild = this.context.getYjBook().getSymbolTable().getEntryById(
                    child.getLong());
            parentResource.addChild(this.deserializeResource(extchild));
        }
    }
}
