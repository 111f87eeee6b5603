/*
 * Fits font-family resolution into the Optimiser interface. Construction wraps the metrics
 * recorder in a StyleContext and keeps the activity context; open stores the document in that
 * StyleContext, then resolves font families through it.
 */
package com.amazon.yj.style.adapter;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.error.CheckedLoggingException;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.style.fontfamily.FontFamilyResolver;
import com.amazon.yj.v.stage.Optimiser;

public class StyleHandler implements Optimiser {

    StyleContext config;
    private ActivityContext context;

    public StyleHandler(MetricsRecorder session, ActivityContext dynamicContext) {
        config = new StyleContext(session);
        context = dynamicContext;
    }

    @Override
    public void setOption(String key, String val) throws CheckedLoggingException {

    }

    @Override
    public void open(DocumentModel document) throws CheckedLoggingException {

        // The document must be stored first, because resolution reads it back from the context.
        config.setDocument(document);
        FontFamilyResolver.resolveFontFamilies(config, context);
    }
}
