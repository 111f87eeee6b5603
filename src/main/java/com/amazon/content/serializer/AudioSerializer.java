/*
 * Builds the plugin resource for an audio element. It serializes the audio, its poster and its
 * play and pause button images, then writes a manifest that ties them together. It returns a
 * resource that points at that manifest and lists the serialized pieces as referred resources.
 * buildPlugin is called by the inherited createContainer, which attaches the returned resource to
 * the element's container. Results are cached in the context per audio/poster pair, so a pair met
 * again reuses the first resource instead of writing a second manifest.
 */
package com.amazon.content.serializer;

import com.amazon.B.c.c.serialization.ExternalResourceSerializer;
import com.amazon.B.c.c.serialization.PropertySerializer;
import com.amazon.B.c.c.serialization.SerializationContext;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ResourceListHolder;
import com.amazon.content.resource.Resource;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.KfxSymbol;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kfx.serdes.manifest.ManifestResource;
import com.amazon.kfx.serdes.manifest.ManifestSerializer;
import com.amazon.kfx.serdes.manifest.PlayerOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Serializes an audio element using YJ media handling
 */
public class AudioSerializer extends PluginSerializer {
	
	/**
	 * Field initializers run after the superclass constructor, so the inherited context is already
	 * set when this serializer is built.
	 */
	private final ExternalResourceSerializer converter = new ExternalResourceSerializer(context);

	public AudioSerializer(SerializationContext context, Container2 container) {
		super(context, container);
		
	}

	/**
	 * The container must be a ResourceListHolder whose primary resource is the audio and whose
	 * secondary resource is the poster. It needs at least one play image, because width and height
	 * are read from the first one; an empty play list fails at get(0).
	 */
	@Override
	public ResourceApi buildPlugin(Container2 v_YJcontainer)
			throws CheckedLoggingException, KafException {
		final ResourceListHolder v_YJAudiocontainer = (ResourceListHolder) v_YJcontainer;
		final Resource v_audio = v_YJAudiocontainer.getPrimaryResource();
		final Resource v_poster = v_YJAudiocontainer.getSecondaryResource();
		
		// A non-null result means this audio/poster pair was serialized before and registered by
		// addStylePair at the end of this method.
		final ResourceApi v_Style = context.findStyle(v_audio, v_poster);
		if( v_Style != null) {
			return v_Style;
		}
		ResourceApi v_mediaObj = converter.serialize(v_YJAudiocontainer.getPrimaryResource());
		ResourceApi v_posterObj = converter.serialize(v_poster);
		// The symbol names of the serialized poster and audio are what the manifest records as
		// their locations.
		String v_posterName = context.getBookStore().getSymbolName(v_posterObj.getId());
		List<ResourceApi> v_playImageObjs = convertAll(v_YJAudiocontainer.getFirstResources());
		List<ResourceApi> v_pauseImageObjs = convertAll(v_YJAudiocontainer.getSecondResources());
		//gets the value of location parameter 
        String v_MediaPath = context.getBookStore().getSymbolName(v_mediaObj.getId());
        //write the manifest file for the same
        writeAudioManifest(v_YJAudiocontainer, v_MediaPath,
        		v_playImageObjs, v_pauseImageObjs, v_posterName);
        
        // Relative manifest name, e.g. an audio named song gives manifest/song.manifest; it is
        // joined to the parent dir and registered as a resource stream, matching the file name
        // writeAudioManifest used.
        String manifest = FilenameUtils.concat("manifest", 
				v_YJAudiocontainer.getPrimaryResource().getName() + "." + "manifest");
        String v_manifestLocation = context.getObjectFactory()
        		.insertResourceStream(context.getParentDir() + "/" + manifest);
        
        final ResourceApi v_audioObj = context.getObjectFactory().getResource();
        PropertySerializer ser = new PropertySerializer(context);   
        PropertyListApi pl = ser.serializeProperties(v_YJAudiocontainer.getFirstResources().get(0).getProperties());
        
        //takes the width and height from the first resource
        for (KafRegistry kr: pl.getKeys()){
            // Only width and height are taken from the first play image's properties;
            // copyDimensions below overwrites them with the audio's own values when those are
            // present.
            if (kr.getProperty() == KfxProperty.ResourceWidth || kr.getProperty() == KfxProperty.ResourceHeight)
         	   v_audioObj.put(kr, pl.getValue(kr));
        }
        
		//gets the plugin struct id
		long v_pluginSymId = context.getBookStore().getSymbolId( KfxProperty.FormatPlugin.getValue());
		// Format marks the resource as a plugin, and Location points to the registered manifest
		// stream.
		v_audioObj.put(context.getProperty( KfxProperty.Format), context.getValueFactory().newSymbol( v_pluginSymId));
		v_audioObj.put(context.getProperty( KfxProperty.Location), 
				context.getValueFactory().newString( v_manifestLocation, context.getBookStore()));
		
        // Referred resources are ordered audio first, then play images, then pause images, each as
        // a symbol of its serialized id.
        List<PropertyValueApi> refResourceList = new ArrayList<>();
        refResourceList.add( context.getValueFactory().newSymbol(v_mediaObj.getId()));
        addReferredResources(refResourceList, v_playImageObjs);
        addReferredResources(refResourceList, v_pauseImageObjs);
        
        v_audioObj.put(context.getProperty( KfxProperty.ReferredResources), 
        		context.getValueFactory().newList(refResourceList));
        
        // Up the resource_width and resource_height for the audio object.
        copyDimensions(v_audioObj, v_mediaObj);
        		
        // Remember this entry for the audio/poster pair
        context.addStylePair(v_audioObj, v_audio, v_poster);
		return v_audioObj;
	}

	/**
	 * Appends one symbol per resource id, keeping list order.
	 */
	private void addReferredResources(List<PropertyValueApi> refResourceList,
			List<ResourceApi> v_playImageObjs) {
		for (ResourceApi imageObj : v_playImageObjs) {
			refResourceList.add(context.getValueFactory().newSymbol(imageObj.getId()));
		}
	}

	/**
	 * Creates the manifest for the audio file
	 * @param audioContainer the audio element
	 * @param mediaPath location of the audio resource
	 * @param playImages play button images
	 * @param pauseImages pause button images
	 * @param posterPath location of the poster resource
	 * @return the manifest file path
	 * @throws CheckedLoggingException
	 */
	private String writeAudioManifest(final ResourceListHolder audioContainer,
			final String mediaPath, final List<ResourceApi> playImages,
			final List<ResourceApi> pauseImages, final String posterPath) throws CheckedLoggingException {
		//get the audio and poster from the element
		final Resource media = audioContainer.getPrimaryResource();
		// Absolute path of parent dir/manifest/audio name.manifest; the manifest dir is created if
		// it is missing.
		final String fileName = getManifestPath(media.getName());
		final Resource poster = audioContainer.getSecondaryResource();

		// The manifest lists exactly two resources: the audio tagged Media and the poster tagged
		// Poster.
		final ManifestResource audioResource = new ManifestResource(KfxSymbol.Media, media, mediaPath);
		final ManifestResource posterResource = new ManifestResource(KfxSymbol.Poster, poster, posterPath);

		final List<ManifestResource> resources = new ArrayList<ManifestResource>(2);
		resources.add(audioResource);
		resources.add(posterResource);

		// Image-based player options carry the serialized play and pause image lists into the
		// manifest.
		final PlayerOptions playerOptions = new PlayerOptions(KfxSymbol.ImageBased);
		playerOptions.setPlayImages(playImages);
		playerOptions.setPauseImages(pauseImages);
		final ManifestSerializer manifestSerializer = new ManifestSerializer(context, fileName);
		manifestSerializer.serialize(StyleEnums.InlineElementType.IE_Audio, resources, playerOptions);
		return fileName;
	}
	
	 /**
	  * Serializes each resource in order, one output per input; an empty list gives an empty list.
	  */
	 public List<ResourceApi> convertAll( final List<Resource> resources ) 
	 throws CheckedLoggingException{
	        final List<ResourceApi> l = new ArrayList<ResourceApi>();
	        for ( Resource r : resources ) {
	            l.add( converter.serialize(r) );
	        }
	        return l;
	 }
	

}
