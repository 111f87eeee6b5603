/*
 * Converts content-node storylines into SDK storylines and caches each one by its source node in
 * the context, so a node referenced more than once yields a single storyline. getStoryline creates
 * the object, clears the shared ruby page layout and records the mapping. It then serializes the
 * node's children with the inherited serializeAll and adds each resulting page to the storyline in
 * order.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.RubyContentApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.StorylineApi;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.content.serializer.ElementSerializer;

import java.util.List;

/**
 * Serializes YJ storylines into SDK storylines.
 */
public class StorylineSerializer extends ElementSerializer {

  private static final Logger2 logger = MessageLoaderFactory.getInstance();

  public StorylineSerializer(SerializationContext context) {
    super(context, null);
  }

  /**
   * Checked logging exceptions from child serialization pass through unchanged, and any other
   * exception is wrapped in the storyline failure code.
   */
  public void writeStoryline(ContentNode sdkStoryline, StorylineApi storyline) throws CheckedLoggingException {
    try {

      List<Page> pages = serializeAll(sdkStoryline.getChildren2());

      for (Page container : pages) {
        storyline.addContainer(container);
      }
    } catch (CheckedLoggingException le) {
      throw le;
    } catch (Exception e) {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_STORYLINE_FAILURE, e);
    }
  }

  /**
   * Both overrides return null, because storylines are filled through writeStoryline instead.
   */
  @Override
  public StyleEnums.ElementType2 getType() {
    return null;
  }

  @Override
  public Page createContainer() throws CheckedLoggingException {
    return null;
  }

  /**
   * Create a StorylineApi object for a given YJ storyline. We store the YJ->Kfx
   * mappings so as not to create duplicates if the same object is referenced
   * multiple times.
   */
  public StorylineApi getStoryline(StoryLineHolder2 yjStoryline) throws CheckedLoggingException {
    ContentNode yjNode = yjStoryline.getStoryLine();

    if (yjNode == null) {
      throw new CheckedLoggingException(MessageCode.KCFSDKSERDES_SERIALIZER_STORYLINE_FAILURE, "YJ StoryLine is missing");
    }

    String storylineName = yjNode.getName();
    StorylineApi storyline = context.getStorylineMap().get(yjNode);

    if (storyline != null) {
      return storyline;
    }

    try {
      storyline = context.getObjectFactory().getStoryline();
    } catch (KafException e) {
      throw new CheckedLoggingException(MessageCode.KCFSDKSERDES_SERIALIZER_STORYLINE_FAILURE, "SDK StoryLine object could not be created for YJ StoryLine: " + storylineName);
    }

    // Clearing the page layout makes RubySerializer start a new layout for ruby content inside
    // this storyline.
    context.setPageLayout((RubyContentApi) null);
    // The mapping is stored before the children are serialized, so a nested reference to the same
    // node during writeStoryline gets this storyline back instead of serializing it again.
    context.getStorylineMap().put(yjNode, storyline);

    writeStoryline(yjNode, storyline);
    return storyline;
  }
}
