/*
 * Chooses how a node's layout is found from the render configuration. A configured layout forces
 * the inline-block finder with that type; otherwise the LayoutDetector from the simplifier layout
 * package decides from the rendition settings and context.
 */
package com.amazon.adapter.layout.detection;

import com.amazon.adapter.render.RenderContext;
import com.amazon.adapter.render.RenderState;
import com.amazon.adapter.render.simplifier.layout.LayoutDetector;

public final class LayoutFinderFactory
{
  private LayoutFinderFactory()
  {
    // private constructor
  }

  public static NodeLayoutFinder create(RenderContext context)
  {
    RenderState config = context.getConfig();
    NodeLayoutFinder finder;

    if(config.getLayout() != null)
    {
      finder = new InlineBlockLayoutFinder(config.getLayout(), context.getDocument()); 
    }
    else
    {
      finder = new LayoutDetector(config.getRenditionSettings(), context);
    }
    return finder;
  }
}
