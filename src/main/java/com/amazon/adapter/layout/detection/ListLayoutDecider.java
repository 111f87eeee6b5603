/*
 * Marks a node as a LIST when it is the non-floating first of exactly two child render boxes, has
 * a matching hanging indent, and carries a list marker: numbering, a bullet, or a list number
 * shared with a sibling. It records column positions and content placements but no col_count. Any
 * failed test returns null so a later decider can claim the node.
 */
package com.amazon.adapter.layout.detection;

import com.amazon.aa.render.FeatureSet;
import com.amazon.aa.render.RenderFeature;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderLayout;
import com.amazon.error.CheckedLoggingException;

public class ListLayoutDecider implements RenditionLayoutDecider
{

  @Override
  public LayoutAttributes decide(FeatureSet renditionFeatureInfo) throws CheckedLoggingException
  {
    
    String floatingNode = renditionFeatureInfo.getValue(RenderFeature.NODE_IS_FLOATING);
    // Floating nodes are left to TableLayoutDecider, which accepts floating two-child candidates
    // as tables.
    if(floatingNode != null) return null;    
    
    boolean matching = isTwoChildListCandidate(renditionFeatureInfo);
    
    if(!matching) return null;
    
    String listNumbering = renditionFeatureInfo.getValue(RenderFeature.HAS_LIST_NUMBERING);
    String listBullet = renditionFeatureInfo.getValue(RenderFeature.HAS_LIST_BULLET);
    String sameListStart = renditionFeatureInfo.getValue(RenderFeature.SIBLING_HAS_SAME_LIST_NUMBER);
    // One marker is enough; this test is the complement of InlineLayoutDecider's.
    if(listNumbering != null  || listBullet != null || sameListStart != null)
    {
      LayoutAttributes layoutInfo = new LayoutAttributes(RenderLayout.LIST);
      layoutInfo.setAttribute("table_col_positions", renditionFeatureInfo.getValue(RenderFeature.TABLE_CELL_POSITIONS));
      layoutInfo.setAttribute("table_content_placements", renditionFeatureInfo.getValue(RenderFeature.CELL_CONTENT_PLACEMENTS));
      return layoutInfo;
    }
    else
    {
      return null;
    }
  }

  private boolean isTwoChildListCandidate(FeatureSet renditionFeatureInfo)
  {
    //same condition as the first check of TableLayoutDecider's hasTwoColumnPattern() function

    String parentChildCount = renditionFeatureInfo.getValue(RenderFeature.PARENT_CHILD_RENDER_BOX_COUNT);
    String currentChild = renditionFeatureInfo.getValue(RenderFeature.NODE_IS_FIRST_RENDER_BOX_OF_PARENT);
    String matchingHangingIndent = renditionFeatureInfo.getValue(RenderFeature.MATCHING_HANGING_INDENT);
    
    // The count must be exactly the text 2, untrimmed, so a padded 2 fails; the other two features
    // only need to be present.
    if(parentChildCount != null && parentChildCount.equalsIgnoreCase("2") && currentChild != null && matchingHangingIndent != null)
    {
      return true;
    }
    return false;
  }

}
