/*
 * Runs a fixed chain of rendition deciders over one feature set and stops at the first non-null
 * layout, falling back to UNKNOWN. The order is BlockTable, List, Table, then Inline; a decider
 * returns null to pass the node on.
 */
package com.amazon.adapter.layout.detection;

import com.amazon.aa.render.ElementKind;
import com.amazon.aa.render.FeatureSet;
import com.amazon.aa.render.RenderSettingFeatures;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderLayout;
import com.amazon.error.CheckedLoggingException;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang.Validate;

public class LayoutDetector
{
  private final FeatureSet renditionData;

  private final List<RenditionLayoutDecider> deciders;

  public LayoutDetector(FeatureSet renditionData, ElementKind currentSetting, RenderSettingFeatures renditionFeatureInfo)
  {    
    Validate.notNull(currentSetting, "Input current rendition setting cannot be null");
    Validate.notNull(renditionData, "Input current rendition data cannot be null");
    Validate.notNull(renditionFeatureInfo,  "Input Rendition feature info cannot be null");
    
    this.renditionData = renditionData;
    deciders = new ArrayList<>();
    // The chain is built once per detector, so repeated detect calls reuse the same deciders.
    addDeciders();
  }
  private void addDeciders()
  {
    // add decider in logical order

    deciders.add(new BlockTableDecider());
    // List must precede Table because both accept the same two-child hanging-indent nodes; a
    // non-floating node with list markers could otherwise come out as a two-column TABLE instead
    // of a LIST.
    deciders.add(new ListLayoutDecider());
    deciders.add(new TableLayoutDecider());
    deciders.add(new InlineLayoutDecider());
  }

  /**
   * Return layout attribute of the current node, or an UNKNOWN layout if no
   * decider matches. Throws CheckedLoggingException on error.
   * 
   * @return LayoutAttributes
   * @throws CheckedLoggingException
   */
  public LayoutAttributes detect() throws CheckedLoggingException
  {
    LayoutAttributes layoutInfo = null;
    for (RenditionLayoutDecider d : deciders)
    {
      layoutInfo = d.decide(renditionData);
      if (layoutInfo != null)
      {
        // the first decider that matches wins
        break;
      }
    }
    if (layoutInfo == null)
    {
      layoutInfo = new LayoutAttributes(RenderLayout.UNKNOWN);
    }
    return layoutInfo;
  }
}
