/*
 * Turns a video container into a plugin resource that points at a generated manifest. buildPlugin
 * first asks the context for a resource already stored for the same video and poster pair, and
 * returns it if found. Otherwise it serializes both resources as external resources and writes a
 * manifest listing them with player options through addMediaResources. It then creates a new
 * resource whose format is the plugin symbol, whose location is the inserted manifest stream, and
 * which refers to the media and poster ids. Finally it copies dimensions from the media resource
 * and registers the result with addStylePair.
 */
package com.amazon.content.serializer;

import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.KfxSymbol;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kfx.serdes.manifest.ManifestResource;
import com.amazon.kfx.serdes.manifest.ManifestSerializer;
import com.amazon.kfx.serdes.manifest.PlayerOptions;
import com.amazon.content.resource.Resource;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.B.c.c.serialization.SerializationContext;
import com.amazon.B.c.c.serialization.ExternalResourceSerializer;
import com.amazon.B.d.e.elements.Container2;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;

public class VideoSerializer extends PluginSerializer
{
  public VideoSerializer(SerializationContext context, Container2 container)
  {
    super(context, container);
  }

  @Override
  public ResourceApi buildPlugin(Container2 container)
    throws CheckedLoggingException, KafException
  {
    ResourceGroupContainer videoContainer = (ResourceGroupContainer)container;

    Resource videoResource = videoContainer.getPrimaryResource();

    Resource posterResource = videoContainer.getSecondaryResource();

    // The lookup key is the same video and poster pair later passed to addStylePair.
    ResourceApi plugin = this.context.findStyle(videoResource, posterResource);

    if (plugin != null)
    {
      return plugin;
    } 
    ExternalResourceSerializer rsc = new ExternalResourceSerializer(this.context);

    ResourceApi mediaPlugin = rsc.serialize(videoContainer.getPrimaryResource());

    // A missing poster stops the build with Validate's IllegalArgumentException before any
    // manifest is written or any plugin is created.
    Validate.isTrue(videoContainer.getSecondaryResource() != null, "Currently for video use cases, every YJ video container is supposed to have poster image." + "Hence validating the case where the video does not have any poster image", new Object[0]);

    ResourceApi posterPlugin = rsc.serialize(videoContainer.getSecondaryResource());

    // The manifest names the two resources by the symbol names that the book store maps to their
    // serialized ids.
    addMediaResources(videoContainer, this.context.getBookStore().getSymbolName(mediaPlugin.getId()), this.context.getBookStore().getSymbolName(posterPlugin.getId()));

    // FilenameUtils.concat joins the directory and file name with the platform separator, so a
    // video id of 42 gives manifest/42.manifest on a forward-slash system.
    String fileName = FilenameUtils.concat("manifest", videoContainer.getPrimaryResource().getId() + "." + "manifest");

    // The stream is inserted from the context's parent directory plus that relative name, and the
    // returned string becomes the Location value below.
    String manifestResource = this.context.getObjectFactory().insertResourceStream(this.context.getParentDir() + "/" + fileName);

    plugin = this.context.getObjectFactory().getResource();

    // The format is stored as a symbol whose id is looked up in the book store from the string
    // value of FormatPlugin.
    long formatId = this.context.getBookStore().getSymbolId(KfxProperty.FormatPlugin.getValue());

    plugin.setProperty(this.context.getProperty(KfxProperty.Format), this.context.getValueFactory().createSymbol(formatId));

    plugin.setProperty(this.context.getProperty(KfxProperty.Location), this.context.getValueFactory().createString(manifestResource, this.context.getBookStore()));

    // The order is media first and poster second, the same order as the manifest entries built in
    // addMediaResources.
    List referredResource = new ArrayList();
    referredResource.add(this.context.getValueFactory().createSymbol(mediaPlugin.getId()));
    referredResource.add(this.context.getValueFactory().createSymbol(posterPlugin.getId()));

    plugin.setProperty(this.context.getProperty(KfxProperty.ReferredResources), this.context.getValueFactory().createList(referredResource));

    copyDimensions(plugin, mediaPlugin);

    this.context.addStylePair(plugin, videoResource, posterResource);

    return plugin;
  }

  private String addMediaResources(ResourceGroupContainer container, String mediaPlugin, String posterPlugin) throws CheckedLoggingException
  {
    Resource videoResource = container.getPrimaryResource();

    Resource posterResource = container.getSecondaryResource();

    // The manifest path comes from the video resource's id, the same id used for the manifest file
    // name in buildPlugin.
    String containerId = String.valueOf(videoResource.getId());
    String manifestPath = getManifestPath(containerId);
    // The entries are tagged Media and Poster, and each one carries its resource and the symbol
    // name passed in by buildPlugin.
    ManifestResource mediaRscInfo = new ManifestResource(KfxSymbol.Media, videoResource, mediaPlugin);

    ManifestResource posterInfo = new ManifestResource(KfxSymbol.Poster, posterResource, posterPlugin);

    List<ManifestResource> resources = new ArrayList(2);
    resources.add(mediaRscInfo);
    resources.add(posterInfo);

    PlayerOptions playerOptions = collectStyles(videoResource);

    // The manifest is serialized as an IE_Video inline element holding both entries and the player
    // options.
    new ManifestSerializer(this.context, manifestPath).serialize(StyleEnums.InlineElementType.IE_Video, resources, playerOptions);

    return manifestPath;
  }

  public PlayerOptions collectStyles(Resource videoResource)
  {
    // PlayPause is the mode when the video has no PLAYER_TYPE property; when the property is
    // present, its string value is passed to KfxSymbol.getValueOf instead.
    KfxSymbol playerMode = KfxSymbol.PlayPause;
    PropertyValue2 playerTypeProperty = videoResource.getProperties().getProperty(PropertyKey.PLAYER_TYPE);
    if (playerTypeProperty != null)
    {
      String playerTypeValue = playerTypeProperty.getString();
      playerMode = KfxSymbol.getValueOf(playerTypeValue);
    } 
    PlayerOptions options = new PlayerOptions(playerMode);

    return options;
  }
}
