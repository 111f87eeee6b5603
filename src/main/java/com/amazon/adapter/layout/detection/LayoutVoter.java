/*
 * Tallies per-rendition layouts into weighted votes and keeps the heaviest as the best layout. The
 * fields persist across tallyLayouts calls, so a second call replaces the best layout only if it
 * finds a strictly heavier total, and the layouts set keeps growing.
 */
package com.amazon.adapter.layout.detection;

import com.amazon.aa.render.ElementKind;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderLayout;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LayoutVoter
{
  private int maxCount = 0;
  private LayoutAttributes bestLayout = new LayoutAttributes(RenderLayout.UNKNOWN);
  private final Set<LayoutAttributes> layouts = new HashSet<LayoutAttributes>();

  public void tallyLayouts(Map<ElementKind, LayoutAttributes> layoutsByRenditionStyle)
  {
    Map<LayoutAttributes, Integer> layoutWeights = countWeights(layoutsByRenditionStyle);

    for (Map.Entry<LayoutAttributes, Integer> entry : layoutWeights.entrySet())
    {
      // The comparison is strict and starts from zero, so zero-weight totals, including every
      // UNKNOWN, never win; on a tie the entry that HashMap iteration yields first is kept.
      if (entry.getValue() > maxCount)
      {
        maxCount = entry.getValue();
        bestLayout = entry.getKey();
      }
    }    
  }

  private Map<LayoutAttributes, Integer> countWeights(Map<ElementKind, LayoutAttributes> layoutsByRenditionStyle)
  {
    LayoutAttributes layout;

    Map<LayoutAttributes, Integer> layoutWeights = new HashMap<LayoutAttributes, Integer>();
    for (Map.Entry<ElementKind, LayoutAttributes> entry : layoutsByRenditionStyle.entrySet())
    {
      int weight = entry.getKey().getWeight();
      layout = entry.getValue();

      if (layout == null)
      {
        continue;
      }
      else
      {
        layouts.add(layout);
      }
      if(layout.getLayout().compareTo(RenderLayout.UNKNOWN) == 0)
      {
        // UNKNOWN votes are pinned to zero rather than summed.
        layoutWeights.put(layout, 0);
        continue;
      }
      Integer count = layoutWeights.get(layout);
      if (count == null)
      {
        count = 0;
      }

      // Equal layouts, by LayoutAttributes equality, share one total: weights 3 and 2 for the same
      // TABLE give 5, which beats a LIST of weight 4.
      layoutWeights.put(layout, count + weight);
    }

    return layoutWeights;
  }

  public int getMaxCount()
  {
    return maxCount;
  }

  public LayoutAttributes getBestLayout()
  {
    return bestLayout;
  }

  public Set<LayoutAttributes> getLayouts()
  {
    return layouts;
  }
}
