/*
 * Builds an interactive-element manifest for a group of media resources. serialize first checks
 * the context's font map, keyed by the first resource, and returns a hit as is; otherwise
 * buildManifest creates the element and sets Facets, then Properties and, only when autoplay is
 * on, Events. The helpers share the objectBuilder field, which buildManifest swaps for the
 * schema's backup factory before any helper runs. Playback settings come only from the first
 * resource, while every resource adds a facet.
 */
package com.amazon.kfx.serdes.manifest;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.KfxSymbol;
import com.amazon.kaf.kfx.InteractiveElementApi;
import com.amazon.kaf.kfx.ObjectFactoryApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.SlotArray;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.IEContentApi;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.B.document.options.EnumMappings;
import com.amazon.B.c.c.serialization.SerializationContext;
import com.amazon.conversion.errors.MessageCode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Serializes media resources into a KFX manifest
 */
public class ManifestSerializer
{
    private final SerializationContext context;
    /**
     * Set only on a manifest this instance has just built; a cached manifest keeps the id it got
     * when it was first built.
     */
    private final String id;

    /**
     * Not final: buildManifest replaces it with schema.getBackup(), and that builder is then kept
     * for all later calls on this instance.
     */
    private PropertyFactory objectBuilder;
    private ObjectFactoryApi manifestFactory;
    private final DocumentModel schema;

    public ManifestSerializer(SerializationContext context, String id)
    {
        this.context= context;
        this.id= id;
        objectBuilder= context.getValueFactory();
        manifestFactory= context.getObjectFactory();
        schema= context.getBookStore();
    }

    /**
     * Builds the manifest for the input resources, cached by the first resource
     * @param type
     * @param inputResources - input resources, at least one
     * @param options
     * @return Manifest object
     * @throws CheckedLoggingException
     */
    public InteractiveElementApi serialize(StyleEnums.InlineElementType type, List<ManifestResource> inputResources, PlayerOptions options) throws CheckedLoggingException
    {
        // This check sits outside the try block, so an empty list fails here with an
        // IllegalArgumentException that is not wrapped.
        Validate.isTrue(!inputResources.isEmpty(), "No input resource to serialize");
        // Only the first resource is the cache key, so two lists that start with the same resource
        // share one manifest even if their other resources or options differ.
        Resource inputResource= inputResources.get(0).getResourceId();
        InteractiveElementApi fontIon= null;

        try
        {
            fontIon= context.getFontMap().get(inputResource);

            if (fontIon != null)
            {
                return fontIon;
            }

            fontIon= buildManifest(type, inputResources, options);
            // The element is cached before setId runs; since the map holds the same object, later
            // hits see the id.
            context.getFontMap().put(inputResource, fontIon);

            fontIon.setId(id);
        }
        catch (Exception e)
        {
            // Any failure in the cache lookup, the build or setId surfaces under this one message
            // code.
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_FAILED_SERIALISING_MANIFEST);
        }

        return fontIon;
    }

    /**
     * Builds a manifest object from the input resources
     * @param type
     * @param inputResources - input resources
     * @param options
     * @return Manifest object
     * @throws KafException
     */
    public InteractiveElementApi buildManifest(StyleEnums.InlineElementType type, List<ManifestResource> inputResources, PlayerOptions options)
            throws KafException
    {
        IEContentApi symbols= schema.getOptions();
        // The swap happens before any helper runs, so every slot array and value built below comes
        // from this factory.
        objectBuilder= schema.getBackup();

        InteractiveElementApi manifest= manifestFactory.createInteractiveElement(type, null);
        addFacets(symbols, manifest, inputResources, options);

        // Playback and autoplay settings are read only from the first resource's properties.
        Resource resourceInfo= inputResources.get(0).getResourceId();
        PropertyMap resourceProperties= resourceInfo.getProperties();
        addPlaybackProperties(resourceProperties, manifest);
        addAutoplay(resourceProperties, manifest);

        return manifest;
    }

    /**
     * Adds Events only when AUTOPLAY is present and true, as the nested array {EnterView:
     * {NameIon: Start}}; when it is absent or false, no Events property is set.
     */
    private void addAutoplay(PropertyMap prop, InteractiveElementApi manifest)
    {
        if (prop.hasProperty(PropertyKey.AUTOPLAY)){
            Boolean autoPlay = prop.getProperty(PropertyKey.AUTOPLAY).getBoolean();
            if (autoPlay){

                SlotArray startArr= objectBuilder.createSlotArray();
                startArr.setSlot(KfxSymbol.NameIon.ordinal(), objectBuilder.createValue(KfxSymbol.Start));
                SlotArray triggerArr= objectBuilder.createSlotArray();
                triggerArr.setSlot(KfxSymbol.EnterView.ordinal(), objectBuilder.createValue(startArr));

                manifest.setProperty(KfxSymbol.Events, objectBuilder.createValue(triggerArr));
            }
        }
    }

    /**
     * Properties is always set. CONTROLS true maps to UserInteraction Enabled and false to
     * Disabled, and when it is absent the slot stays unset. LOOP true gives LoopCount -1, and
     * false or absent leaves no slot. With no flags at all the result is {PlayContext: {}}.
     */
    private void addPlaybackProperties(PropertyMap prop, InteractiveElementApi manifest)
    {
        SlotArray propsArr= objectBuilder.createSlotArray();
        if (prop.hasProperty(PropertyKey.CONTROLS))
        {
            if (prop.getProperty(PropertyKey.CONTROLS).getBoolean())
                propsArr.setSlot(KfxSymbol.UserInteraction.ordinal(), objectBuilder.createValue(KfxSymbol.Enabled));
            else
                propsArr.setSlot(KfxSymbol.UserInteraction.ordinal(), objectBuilder.createValue(KfxSymbol.Disabled));
        }
        SlotArray playcontextarr= objectBuilder.createSlotArray();
        if (prop.hasProperty(PropertyKey.LOOP) && prop.getProperty(PropertyKey.LOOP).getBoolean())
            playcontextarr.setSlot(KfxSymbol.LoopCount.ordinal(), objectBuilder.createValue(-1));

        // Tested by a null check rather than hasProperty, and the boolean is copied whether it is
        // true or false.
        if (prop.getProperty(PropertyKey.PAUSE_IN_NEW_PAGE) != null)
        {
            playcontextarr.setSlot(KfxSymbol.PauseInNewPage.ordinal(),
                    objectBuilder.createValue(prop.getProperty(PropertyKey.PAUSE_IN_NEW_PAGE).getBoolean()));
        }
        propsArr.setSlot(KfxSymbol.PlayContext.ordinal(), objectBuilder.createValue(playcontextarr));
        manifest.setProperty(KfxSymbol.Properties, objectBuilder.createValue(propsArr));

    }

    /**
     * Each resource becomes a {Uri, Type} array stored at the ordinal of its facet type, so
     * resources with the same type target one slot. A Player slot then holds the options' type and
     * its pause and play image lists.
     */
    private void addFacets(IEContentApi symbols, InteractiveElementApi manifest, List<ManifestResource> inputResources,
            PlayerOptions options) throws KafException
    {
        //-----manifest facets------
        SlotArray facetsArr= objectBuilder.createSlotArray();
        for (ManifestResource input : inputResources)
        {
            SlotArray inputArr= objectBuilder.createSlotArray();
            inputArr.setSlot(KfxSymbol.Uri.ordinal(), symbols.createPropertyValue("kfx://" + input.getUri()));

            Resource resourceInfo= input.getResourceId();
            // The Type is the imageUnits mapping of the resource's format.
            inputArr.setSlot(KfxSymbol.Type.ordinal(),
                    objectBuilder.createValue(EnumMappings.imageUnits.get(resourceInfo.getFormat())));
            facetsArr.setSlot(input.getType().ordinal(), objectBuilder.createValue(inputArr));
        }

        SlotArray playerArr= objectBuilder.createSlotArray();
        playerArr.setSlot(KfxSymbol.Type.ordinal(), objectBuilder.createValue(options.getType()));
        // An empty image list still sets its slot, holding an empty list value.
        addImageList(symbols, playerArr, options.getPauseImages(), KfxSymbol.PauseImages);
        addImageList(symbols, playerArr, options.getPlayImages(), KfxSymbol.PlayImages);

        facetsArr.setSlot(KfxSymbol.Player.ordinal(), objectBuilder.createValue(playerArr));
        manifest.setProperty(KfxSymbol.Facets, objectBuilder.createValue(facetsArr));
    }

    private void addImageList(IEContentApi symbols, SlotArray playerArr, List<ResourceApi> images, KfxSymbol name)
            throws KafException
    {
        List<PropertyValueApi> uris= new ArrayList<PropertyValueApi>();
        for (ResourceApi image : images)
        {
            // Each image URI is built from the name the book store gives to the image's id.
            uris.add(symbols.createPropertyValue("kfx://" + context.getBookStore().getNameOf(image.getId())));
        }
        playerArr.setSlot(name.ordinal(), objectBuilder.createListValue(uris));
    }

}
