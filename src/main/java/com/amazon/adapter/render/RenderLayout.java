/*
 * Lists the layout kinds, each with a display name. At class load, a read-only map from each name
 * to its constant is built once, so getRenderLayout can find a constant without scanning values().
 */
package com.amazon.adapter.render;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Layout values for our render
 *
 *
 */
public enum RenderLayout
{
    BLOCK("Block"),
    INLINE("Inline"),
    TABLE("Table"),
    LIST("List"),
    UNKNOWN("Unknown");

    private final String m_layoutName;

    private static final Map<String, RenderLayout> STR_TO_RENDER_LAYOUT_MAP;
    static
    {
        RenderLayout[] renderLayouts = RenderLayout.values();
        int RenderLayoutCount = renderLayouts.length;
        Map<String, RenderLayout> strToRenderLayoutMap = new HashMap<String, RenderLayout>(RenderLayoutCount);
        for (RenderLayout rl : renderLayouts)
        {
            // The keys are the exact names, such as "Block", so lookups are case-sensitive.
            strToRenderLayoutMap.put(rl.getName(), rl);
        }
        STR_TO_RENDER_LAYOUT_MAP = Collections.unmodifiableMap(strToRenderLayoutMap);
    }

    RenderLayout(final String layoutName)
    {
        m_layoutName = layoutName;
    }

    public static RenderLayout getRenderLayout(final String layoutName)
    {
        // Gives null for any name not in the map: "Block" returns BLOCK, but "block" or "Grid"
        // returns null rather than UNKNOWN.
        return STR_TO_RENDER_LAYOUT_MAP.get(layoutName);
    }

    public String getName()
    {
        return m_layoutName;
    }

}
