/*
 * Marks a node as a TABLE, first by a two-column pattern that sets col_count to 2, then by a
 * multi-table column count copied in as col_count. Both paths record column positions and content
 * placements, and null means neither matched. The col_count values feed MajorityLayoutResolver,
 * which parses them as integers to detect column mismatches across renditions.
 */
package com.amazon.adapter.layout.detection;

import com.amazon.aa.render.FeatureSet;
import com.amazon.aa.render.RenderFeature;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderLayout;
import com.amazon.error.CheckedLoggingException;

public class TableLayoutDecider implements RenditionLayoutDecider
{

  @Override
  public LayoutAttributes decide(FeatureSet renditionFeatureInfo) throws CheckedLoggingException
  {
    // The layout is built before either test and dropped when neither matches.
    LayoutAttributes layoutInfo = new LayoutAttributes(RenderLayout.TABLE);
    boolean currentTableMatch = this.hasTwoColumnPattern(renditionFeatureInfo);
    if (currentTableMatch == true)
    {      
      layoutInfo.setAttribute("col_count", "2");
      layoutInfo.setAttribute("table_col_positions", renditionFeatureInfo.getValue(RenderFeature.TABLE_CELL_POSITIONS));
      layoutInfo.setAttribute("table_content_placements", renditionFeatureInfo.getValue(RenderFeature.CELL_CONTENT_PLACEMENTS));
      return layoutInfo;
    }

    boolean anyTableMatch = hasMultiTableColumns(renditionFeatureInfo);
    if(anyTableMatch)
    {
      // The feature value is copied as text; it must parse as an integer for the later column
      // mismatch check.
      layoutInfo.setAttribute("col_count", renditionFeatureInfo.getValue(RenderFeature.MULTI_TABLE_COL_COUNT));
      layoutInfo.setAttribute("table_col_positions", renditionFeatureInfo.getValue(RenderFeature.TABLE_CELL_POSITIONS));
      layoutInfo.setAttribute("table_content_placements", renditionFeatureInfo.getValue(RenderFeature.CELL_CONTENT_PLACEMENTS));
      return layoutInfo;
    }    

    return null;
  }

  private boolean hasMultiTableColumns(FeatureSet renditionFeatureInfo)
  {
    String tableColumns = renditionFeatureInfo.getValue(RenderFeature.MULTI_TABLE_COL_COUNT);

    // Presence alone decides, whatever the value.
    if(tableColumns != null)
    {
      return true;
    }
    return false;
  }


  private boolean hasTwoColumnPattern(FeatureSet renditionFeatureInfo)
  {
    //the first check duplicates ListLayoutDecider's isTwoChildListCandidate() function

    String parentChildCount = renditionFeatureInfo.getValue(RenderFeature.PARENT_CHILD_RENDER_BOX_COUNT);
    String currentChild = renditionFeatureInfo.getValue(RenderFeature.NODE_IS_FIRST_RENDER_BOX_OF_PARENT);
    String matchingHangingIndent = renditionFeatureInfo.getValue(RenderFeature.MATCHING_HANGING_INDENT);

    if(parentChildCount != null && parentChildCount.equalsIgnoreCase("2") && currentChild != null && matchingHangingIndent != null)
    {
      // Floating candidates always count as tables here, and ListLayoutDecider rejects them, so in
      // LayoutDetector's chain that decider never takes them first.
      String floatingNode = renditionFeatureInfo.getValue(RenderFeature.NODE_IS_FLOATING);
      if(floatingNode != null)
      {
        return true; // could be either list or table
      }
      else
      {
        String parentHasSingleRunData = renditionFeatureInfo.getValue(RenderFeature.PARENT_HAS_SINGLE_RUNDATA);
        // A parent without single run data is enough to accept.
        if(parentHasSingleRunData == null)
          return true;
        String alreadyWrapped = renditionFeatureInfo.getValue(RenderFeature.NODE_HAS_WRAPPING_PATTERN);
        if(alreadyWrapped != null)
          return true;
        String sameLineIndent = renditionFeatureInfo.getValue(RenderFeature.HAS_SIBLING_WITH_SAME_INDENT);
        if(sameLineIndent != null)
          return true;
        // The result is false only when the parent has single run data and the node shows neither
        // a wrapping pattern nor a sibling with the same indent.
        return false;
      }
    }
    return false;
  }
}
