/*
 * Marks a node INLINE when its rendition reports single run data and shows no list numbering, no
 * bullet and no shared list number; otherwise it returns null. The list test is the exact negation
 * of the marker test in ListLayoutDecider, so the two never both match the same features.
 */
package com.amazon.adapter.layout.detection;

import com.amazon.aa.render.FeatureSet;
import com.amazon.aa.render.RenderFeature;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderLayout;
import com.amazon.error.CheckedLoggingException;

public class InlineLayoutDecider implements RenditionLayoutDecider
{

  @Override
  public LayoutAttributes decide(FeatureSet renditionFeatureInfo) throws CheckedLoggingException
  {
    String singleRunPresent = renditionFeatureInfo.getValue(RenderFeature.NODE_HAS_SINGLE_RUNDATA);
    // Only presence matters here; any value, even one that reads as false, passes.
    if (singleRunPresent == null) return null;
    
    String listNumbering = renditionFeatureInfo.getValue(RenderFeature.HAS_LIST_NUMBERING);
    String listBullet = renditionFeatureInfo.getValue(RenderFeature.HAS_LIST_BULLET);
    String sameListStart = renditionFeatureInfo.getValue(RenderFeature.SIBLING_HAS_SAME_LIST_NUMBER);
    if(listNumbering == null  && listBullet == null && sameListStart == null)
    {
      LayoutAttributes layoutInfo = new LayoutAttributes(RenderLayout.INLINE);
      layoutInfo.setAttribute("table_col_positions", renditionFeatureInfo.getValue(RenderFeature.TABLE_CELL_POSITIONS));      
      return layoutInfo;
    }
    return null;
  }

}
