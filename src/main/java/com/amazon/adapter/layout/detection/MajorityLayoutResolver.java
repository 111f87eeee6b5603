/*
 * Turns a vote result into at most one LayoutDecision. When column counts disagree, the vote is
 * overridden and a layout is picked by rendition priority. Otherwise the voted layout is accepted
 * only if its score reaches the settings' active threshold. Every decision returned is
 * HIGH_CONFIDENCE.
 */
package com.amazon.adapter.layout.detection;

import com.amazon.aa.render.ElementKind;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderLayout;
import com.amazon.adapter.render.RenditionSettings;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.apache.commons.lang.Validate;

public class MajorityLayoutResolver
{
  private final LayoutAttributes layout;

  private final int confidenceScore;

  private final RenditionSettings settings;

  /**
   * A rendition kind with exactly this name outranks all weights whenever its layout is not
   * UNKNOWN.
   */
  private static final String IDEAL_NF_KEY = "IDEAL-NF";

  public MajorityLayoutResolver(LayoutAttributes bestLayout, int count, RenditionSettings settings)
  {
    Validate.notNull(bestLayout, "Input Majority Layout Info cannot be null");
    Validate.notNull(count, "Input confidence score cannot be null");
    layout = bestLayout;
    confidenceScore = count;
    this.settings = settings;
  }

  /**
   * Contract is that we return at most one Layout.
   * 
   * @param layoutsByRenditionStyle Not null
   * @return The picked layout if column counts differ, else the majority layout
   *         if its count reaches the threshold, else null.
   */
  public LayoutDecision resolve(Map<ElementKind, LayoutAttributes> layoutsByRenditionStyle)
  {
    if(hasColumnCountMismatch(layoutsByRenditionStyle))
    {      
      LayoutAttributes pickedLayout = pickLayout(layoutsByRenditionStyle);    

      return new LayoutDecision(pickedLayout, DecisionConfidence.HIGH_CONFIDENCE);
    }
    else if (confidenceScore >= settings.getActiveThreshold())
    {
      return new LayoutDecision(layout, DecisionConfidence.HIGH_CONFIDENCE);
    }
    return null;
  }

  public LayoutAttributes pickLayout(Map<ElementKind, LayoutAttributes> layoutsByRenditionStyle)
  {
    List<ElementKind> keys = new ArrayList<ElementKind>();
    LayoutAttributes layout;
    for(Map.Entry<ElementKind, LayoutAttributes> entry : layoutsByRenditionStyle.entrySet())
    {
      keys.add(entry.getKey());
      // Keys are collected in the same pass, so the IDEAL-NF shortcut returns before the weight
      // grouping is built.
      if(entry.getKey().getName().equals(IDEAL_NF_KEY))
      {
        layout = layoutsByRenditionStyle.get(entry.getKey());
        if(!layout.getLayout().equals(RenderLayout.UNKNOWN))
        {
          return layout;
        }
      }      
    }

    // TreeMap sorts weights ascending; descendingMap below walks the heaviest first, and keys that
    // share a weight keep the input map's iteration order.
    TreeMap<Integer, List<ElementKind>> weightedKeys = new TreeMap<Integer, List<ElementKind>>();

    for(ElementKind key : keys)
    {
      int weight = key.getWeight();
      if(!weightedKeys.containsKey(weight))
      {
        weightedKeys.put(weight, new ArrayList<ElementKind>());
      }
      List<ElementKind> keyList = weightedKeys.get(weight);
      keyList.add(key);
      weightedKeys.put(weight, keyList);
    }

    Iterator<Map.Entry<Integer, List<ElementKind>>> iterator = weightedKeys.descendingMap().entrySet().iterator();

    while(iterator.hasNext())
    {
      List<ElementKind> group = iterator.next().getValue();
      for(ElementKind key : group)
      {
        layout = layoutsByRenditionStyle.get(key);
        if(!layout.getLayout().equals(RenderLayout.UNKNOWN))
        {
          return layout;
        }
      } 
    }
    // Reached when the map is empty or every layout is UNKNOWN.
    return null;
  }

  private boolean hasColumnCountMismatch(Map<ElementKind, LayoutAttributes> layoutsByRenditionStyle)
  {
    String baseCount = null;

    for(Map.Entry<ElementKind, LayoutAttributes> entry : layoutsByRenditionStyle.entrySet())
    {
      // The base stays null until the first entry that has a col_count, so entries without one are
      // never compared, and that first entry matches itself.
      if(baseCount == null)
      {
        baseCount = entry.getValue().getAttribute("col_count");
      }
      String colCount = entry.getValue().getAttribute("col_count");
      if(colCount != null && baseCount != null)
      {        
        // Counts compare as integers, so 2 and 02 agree while 2 and 3 mismatch; non-numeric text
        // makes Integer.parseInt throw NumberFormatException.
        if(Integer.parseInt(colCount) != Integer.parseInt(baseCount))
        {
          return true;
        }
      }
    }    
    return false;
  }

}
