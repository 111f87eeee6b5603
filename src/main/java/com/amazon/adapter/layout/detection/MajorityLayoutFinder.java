/*
 * Finds a node's layout by majority vote over precomputed per-rendition layouts. A fresh
 * LayoutVoter weighs them, and MajorityLayoutResolver then accepts the winner, picks a layout when
 * column counts disagree, or yields nothing.
 */
package com.amazon.adapter.layout.detection;

import com.amazon.aa.render.ElementKind;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenditionSettings;
import com.amazon.error.CheckedLoggingException;
import java.util.Map;

public class MajorityLayoutFinder implements NodeLayoutFinder
{
  private final RenditionSettings settings;

  private final Map<ElementKind, LayoutAttributes> renditionLayouts;


  public MajorityLayoutFinder(RenditionSettings settings, Map<ElementKind, LayoutAttributes> renditionLayouts)
  {
    this.settings = settings;
    this.renditionLayouts = renditionLayouts;
  }

  @Override
  public LayoutAttributes findLayout(StyledNode node) throws CheckedLoggingException
  {
    // A new voter on each call keeps totals from earlier nodes out of this vote.
    LayoutVoter voter = new LayoutVoter();
    // Collect layouts into a Map of <LayoutType, Count> and return
    // LayoutType with highest Count
    voter.tallyLayouts(renditionLayouts);
    MajorityLayoutResolver layoutResolver = new MajorityLayoutResolver(voter.getBestLayout(), voter.getMaxCount(), settings);

    LayoutDecision layoutDecision = layoutResolver.resolve(renditionLayouts);
    LayoutAttributes layout = null;

    // A null decision, meaning the winner fell below the active threshold, makes this finder
    // return null.
    if(layoutDecision != null) layout = layoutDecision.getLayout();
    return layout;
  }
}
