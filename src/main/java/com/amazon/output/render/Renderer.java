package com.amazon.output.render;

import com.amazon.error.CheckedLoggingException;
import com.amazon.text.cleanup.ComplexScriptCleanup;

/**
 * Renderer: The base class for a renderer
 */
public class Renderer {
    /**
     * render: the rendering method
     *
     * @param  buffer buffer for displaying
     * @param  notes notes buffer for warnings and errors
     * @param  t object to be converted
     */
    public static void render(StringBuilder buffer, StringBuilder notes, ComplexScriptCleanup t) throws CheckedLoggingException {
        // New buffers for each call, so regions are never carried over from one render to the
        // next.
        Buffers buffers = new Buffers();
        Buffers cb = new Buffers();
        ElementList items = t.getRules();
        // Nothing to render
        if (items == null) {
            return;
        }

        // Render each element in order
        int count = items.count();
        for (int i = 0; i < count; ++i) {
            // Every element gets the same buffer sets, so output from earlier elements can be read
            // by later ones.
            items.get(i).render(buffer, notes, buffers, cb, t);
        }
    }
}
