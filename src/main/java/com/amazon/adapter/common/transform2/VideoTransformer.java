/*
 * Turns a video element into a resource group container that holds the content node with the
 * poster image and has the video media as its primary resource. processPreamble loads both
 * resources. processDone copies style properties to the media, marks it as an inline interactive
 * player when it has CONTROLS outside restricted mode, and appends a paragraph style. processAfter
 * adds the container under the current frame without pushing it, so finish has no frame to pop;
 * outside restricted mode it also records the VIDEO_3 feature.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.anchor.Anchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.kaf.kfx.KfxSymbol;
import com.amazon.error.CheckedLoggingException;
import com.amazon.context.factory.SourceMap;
import com.amazon.yj.reflow.KnownContentFeatures;

public class VideoTransformer extends VideoAdapter {

  private static final String VIDEO_DESCRIPTION =
      "Video. Double tap to play and swipe to access the playback controls.";

  protected final ResourceGroupContainer videoStyle;

  public VideoTransformer(StyledNode element, NodeRendererFactory cache, RenderContext context) throws CheckedLoggingException {
    super(element, cache, context);
    this.videoStyle = getBookState().getBookFactory().createResourceGroupContainer();
    this.altText = VIDEO_DESCRIPTION;
    this.assetPrefix = "Video";

    // The inherited content node is sized in the constructor, before processPreamble gives it the
    // poster resource.
    applyImageSize(content);
  }

  @Override
  public void handleElement() {
    containers.put(videoStyle, 0);
  }

  @Override
  public void processPreamble() throws CheckedLoggingException {
    Resource media = resolveMediaResource();
    Resource poster =
        loadPosterResource(element.getAttributes().getOrDefault("poster", null));
    videoStyle.setSecondaryResource(poster);
    content.setResource(poster);
    videoStyle.addChild(content);
    videoStyle.setPrimaryResource(media);
  }

  @Override
  public void processDone() throws CheckedLoggingException {
    super.processDone();

    ConversionUtils.transferStyleProperties(this.videoStyle, videoStyle.getPrimaryResource(), getBookState());

    PropertyMap map = videoStyle.getPrimaryResource().getProperties();
    // PLAYER_TYPE is set only when CONTROLS is present and restricted mode is off; otherwise the
    // media properties are left as they were.
    if (map.hasProperty(PropertyKey.CONTROLS) && !getBookState().getReaderSettings().isRestrictedMode()) {
      map.setProperty(PropertyKey.PLAYER_TYPE, getBookState().getValueFactory()
          .createStringValue(KfxSymbol.InlineInteractive.getValue()));
    }

    ViewSource blockStyle = ConversionUtils.createParagraphStyle(StyleKind.PARA, context.getBookContext());
    applySize(blockStyle);
    appendStyled(blockStyle);
  }

  /**
   * Copies MAX_CROP_PERCENTAGE from the video style into the paragraph style only when the video
   * style exists and has that property; nothing else is copied.
   */
  public void applySize(ViewSource blockStyle) {
    if ((videoStyle.getStyle() != null) && videoStyle.getStyle().getDescriptor().hasProperty(PropertyKey.MAX_CROP_PERCENTAGE)){
      blockStyle.getDescriptor().setProperty(PropertyKey.MAX_CROP_PERCENTAGE, videoStyle.getStyle().getDescriptor().getProperty(PropertyKey.MAX_CROP_PERCENTAGE));
    }
  }

  @Override
  public void processAfter() {
    final Container2 container = getFirstContainerEntry().getKey();

    context.getStoryContext().peekFrameNode().addChild(container);
    context.getBookContext().getContentFlags().setHasVideo(true);

    // The hasVideo flag is set even in restricted mode; only the feature registration is skipped
    // there.
    if(!getBookState().getReaderSettings().isRestrictedMode()) {
      final SourceMap sourceMap = SourceMap.getInstance();
      Anchor source = sourceMap.createSource(container);
      context.getBookContext().addFeatureFromResult(KnownContentFeatures.VIDEO_3, source.resolve());
    }
  }

  @Override
  public void finish() throws CheckedLoggingException {
    // NOOP
  }

  @Override
  public void prepare() {
    // NOOP
  }

  @Override
  public void transformChildren() throws CheckedLoggingException {
    super.transformChildren();
  }
}
