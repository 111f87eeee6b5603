/*
 * Applies a fixed layout type to nodes styled display:inline-block and returns null for every
 * other node. For LIST and TABLE layouts it also copies column positions and content placements
 * from the first rendition, in getRenditions order, whose features include cell positions. Other
 * layout types get the bare layout.
 */
package com.amazon.adapter.layout.detection;

import com.amazon.aa.render.ElementKind;
import com.amazon.aa.render.FeatureSet;
import com.amazon.aa.render.RenderFeature;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderLayout;
import com.amazon.adapter.render.RenditionSettings;
import com.amazon.error.CheckedLoggingException;
import org.w3c.dom.Document;

public class InlineBlockLayoutFinder implements NodeLayoutFinder
{
  private final RenderLayout layoutType;

  public InlineBlockLayoutFinder(RenderLayout layoutType, Document document)
  {
    this.layoutType = layoutType;
  }

  @Override
  public LayoutAttributes findLayout(StyledNode node) throws CheckedLoggingException
  {
    String display = node.getStyleMap().get("display");
    // The comparison is exact, so a missing display value, or one that differs in case or spacing,
    // yields null.
    if ("inline-block".equals(display) == false)
    {
      return null;
    }
    else
    {
      LayoutAttributes layoutInfo;
      layoutInfo = new LayoutAttributes(layoutType);

      if((layoutType == RenderLayout.LIST) || (layoutType == RenderLayout.TABLE))
      {
        for (ElementKind currentRendition : new RenditionSettings(null).getRenditions())
        {
          FeatureSet renditionFeatureInfo = node.getContext().getFeatures(currentRendition);

          if(renditionFeatureInfo != null)
          {
            String cellPositions = renditionFeatureInfo.getValue(RenderFeature.TABLE_CELL_POSITIONS);

            if(cellPositions != null)
            {
              layoutInfo.setAttribute("table_col_positions", renditionFeatureInfo.getValue(RenderFeature.TABLE_CELL_POSITIONS));
              layoutInfo.setAttribute("table_content_placements", renditionFeatureInfo.getValue(RenderFeature.CELL_CONTENT_PLACEMENTS));
              // Stopping at the first rendition with positions keeps a later rendition from
              // overwriting them; if no rendition has them, the layout carries no position
              // attributes.
              break;
            } 
          }  
        }
      }
      return layoutInfo;
    }
  }
}
