/*
 * Turns an audio element into a resource-list holder whose primary resource is the media and whose
 * secondary resource is the play1.png button image. processPreamble settles the asset directory,
 * loads the media, and preloads eleven play and eleven pause button images into the holder. It
 * then attaches the content node carrying that image. processAfter adds the holder under the
 * current frame node and pushes it as the new frame, so later nodes nest inside it until finish
 * pops it. processDone then gives the holder its width style, appends a paragraph style, copies
 * style properties to the media and reapplies the INCLUDE and EXCLUDE marks.
 */
package com.amazon.adapter.common.transform2;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.anchor.Anchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ResourceHolder;
import com.amazon.B.d.e.elements.ResourceListHolder;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ChangeType;
import com.amazon.document.model.enums.GraphicType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.error.CheckedLoggingException;
import com.amazon.context.factory.SourceMap;
import com.amazon.yj.reflow.KnownContentFeatures;
import com.amazon.yj.style.util.StyleClassName;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;

public class AudioTransformer extends VideoAdapter {

  private static final String AUDIO_DESCRIPTION = "Audio. Double tap to play or pause.";

  private final ResourceListHolder audioStyle;
  /**
   * Read from the assets_dir environment variable; it is null when the variable is unset, and
   * processPreamble replaces a blank value with its default before any path is built.
   */
  private String assetsDir = System.getenv().get("assets_dir");

  public AudioTransformer(StyledNode element, NodeRendererFactory cache, RenderContext context) {
    super(element, cache, context);

    this.audioStyle = getBookState().getBookFactory().createResourceListHolder();
    this.altText = AUDIO_DESCRIPTION;
    this.assetPrefix = "Audio";
  }

  @Override
  public void handleElement() {
    // Registers the holder as this transformer's only container, with value 0; processAfter reads
    // it back through getFirstContainerEntry.
    containers.put(audioStyle, 0);
  }

  @Override
  public void processPreamble() throws CheckedLoggingException {
    // The default has to be in place before preloadButtonImages builds paths from the directory.
    if (StringUtils.isBlank(assetsDir)) {
      assetsDir = "configuration/assets";
    }
    Resource media = resolveMediaResource();
    audioStyle.setPrimaryResource(media);
    preloadButtonImages();
    // The poster is play1.png under the play directory, the same file preloadButtonImages loads
    // first; with the default directory that is configuration/assets/play/play1.png.
    Resource poster =
        getBookState().getImageResourceFactory()
            .loadResource(
                FilenameUtils.concat(
                    FilenameUtils.concat(assetsDir, "play"), "play1.png"));
    audioStyle.setSecondaryResource(poster);
    content.setResource(poster);
    content.getAttributes().recordObject(0, GraphicType.IMAGE, ChangeType.ADDED);
    audioStyle.addChild(content);
    applyIncludeExclude(audioStyle);
  }

  /**
   * Marks the given holder with INCLUDE and the document with EXCLUDE, both from a value built for
   * the current document handle; processDone calls it a second time after style properties are
   * transferred.
   */
  private void applyIncludeExclude(ResourceHolder style) {
    style.getDebugInfo().setProperty(PropertyKey.INCLUDE, ConversionUtils.createAudioValue(context.getBookContext().getDocumentHandle()));
    document.getDebugInfo().setProperty(PropertyKey.EXCLUDE, ConversionUtils.createAudioValue(context.getBookContext().getDocumentHandle()));
  }

  public void preloadButtonImages() throws CheckedLoggingException {
    String prefix = null;
    String extension = null;
    Resource image = null;
    //preload play images first
    String playDirectory = FilenameUtils.concat(assetsDir, "play");
    String pauseDirectory = FilenameUtils.concat(assetsDir, "pause");
    // Number of play and pause button images.
    for (int i = 0; i < 11; i++) {
      prefix = "play";
      extension = "png";
      String playImage = FilenameUtils.concat(playDirectory, prefix + (i + 1) + "." + extension);
      image = getBookState().getImageResourceFactory().loadResource(playImage);
      audioStyle.addFirstResource(image);

      //preload pause images
      prefix = "pause";
      extension = "png";
      String pauseImage = FilenameUtils.concat(pauseDirectory, prefix + (i + 1) + "." + extension);
      image = getBookState().getImageResourceFactory().loadResource(pauseImage);
      audioStyle.addSecondResource(image);

    }
  }

  @Override
  public void processAfter() throws CheckedLoggingException {
    final Container2 container = getFirstContainerEntry().getKey();

    context.getStoryContext().peekFrameNode().addChild(container);
    // Pushing the holder makes it the frame that later nodes are added to; finish pops it, so the
    // two calls must stay paired.
    context.getStoryContext().pushFrame(container);
    context.getBookContext().getContentFlags().setHasAudio(true);

    final SourceMap sourceMap = SourceMap.getInstance();
    // The AUDIO_3 content feature is recorded with an anchor resolved from this holder.
    Anchor source = sourceMap.createSource(container);
    context.getBookContext().addFeatureFromResult(KnownContentFeatures.AUDIO_3, source.resolve());
  }

  @Override
  public void processDone() throws CheckedLoggingException {
    super.processDone();

    createBorder();

    ViewSource blockStyle =
        ConversionUtils.createParagraphStyle(StyleKind.PARA, context.getBookContext());
    appendStyled(blockStyle);
    ConversionUtils.transferStyleProperties(
        this.audioStyle, audioStyle.getPrimaryResource(), getBookState());

    applyIncludeExclude(audioStyle);
  }

  /**
   * Derives a new default-named style from the holder's style, or from a fresh style named with a
   * generated id when it has none. It sets WIDTH to 15 percent and replaces the holder's style
   * with the cached equivalent.
   */
  private void createBorder() {
    ViewSource audioTagStyle = audioStyle.getStyle();

    // Ensure that the style is derived from even if the authors don't
    // specify anything.
    if (audioTagStyle == null) {
      StyleClassName s = new StyleClassName();
      s.setElementName(IdGenerator.generateId());
      audioTagStyle = context.getBookContext().getBookFactory().createStyle(s.toString());
    }

    PropertyValue2 width =
        getBookState().getValueFactory()
            .createLongValueWithUnit(15L, UnitType.UNIT_PERCENT);
    ViewSource style =
        YjStyleUtils.createStyleWithDefaultName(
            audioTagStyle,
            getBookState().getDocumentHandle());
    style.getDescriptor().setProperty(PropertyKey.WIDTH, width);

    ViewSource finalStyle = getBookState().getStyleCacheManager().getCachedStyle(style);
    audioStyle.setStyle(finalStyle);
  }

  @Override
  public void finish() throws CheckedLoggingException {
    context.getStoryContext().popFrame();
  }
}
