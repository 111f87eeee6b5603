/*
 * Classifies a node from one rendition's feature values as a one-column TABLE or a BLOCK, and
 * returns null when neither pattern holds so a later decider can try. The vertical-align check
 * runs first, so it wins even when both sibling counts are zero.
 */
package com.amazon.adapter.layout.detection;

import com.amazon.aa.render.FeatureSet;
import com.amazon.aa.render.RenderFeature;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderLayout;
import org.apache.commons.lang.Validate;

public class BlockTableDecider implements RenditionLayoutDecider
{

  @Override
  public LayoutAttributes decide(FeatureSet featureInfo)
  {
    Validate.notNull(featureInfo,  "Input Rendition feature Info cannot be null");
    
    String prevSiblingCount = featureInfo.getValue(RenderFeature.PREV_SIBLING_BOX_IN_SAME_RUN_COUNT);
    String nextSiblingCount = featureInfo.getValue(RenderFeature.NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT);
    String matchingAlignCount = featureInfo.getValue(RenderFeature.MATCHING_VERTICAL_ALIGN_MIDDLE_FOR_SINGLE_CELL);
    
    // Only the exact text 1 after trimming matches; values such as 01 or 1.0 fall through to the
    // sibling check.
    if(matchingAlignCount != null && matchingAlignCount.trim().equalsIgnoreCase("1"))
    {
      LayoutAttributes info = new LayoutAttributes(RenderLayout.TABLE);
      info.setAttribute("col_count", "1");
      info.setAttribute("table_col_positions", featureInfo.getValue(RenderFeature.TABLE_CELL_POSITIONS));
      info.setAttribute("table_content_placements", featureInfo.getValue(RenderFeature.CELL_CONTENT_PLACEMENTS));
      return info;
    }
    else if(nextSiblingCount != null && prevSiblingCount != null)
    {
      // Zero boxes before and after in the same run means the node stands alone; if either count
      // is missing the node gets no block layout.
      if(prevSiblingCount.trim().equalsIgnoreCase("0") && nextSiblingCount.trim().equalsIgnoreCase("0"))
      { 
        LayoutAttributes info = new LayoutAttributes(RenderLayout.BLOCK);
        info.setAttribute("table_col_positions", featureInfo.getValue(RenderFeature.TABLE_CELL_POSITIONS));
        return info;
      }
    }      
    return null;
    
  }
}
