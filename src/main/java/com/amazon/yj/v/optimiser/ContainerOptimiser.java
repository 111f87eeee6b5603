/*
 * Optimiser stage that runs the document layout pass over a whole document model. open stores the
 * document, hands it to the shared LayoutContext and runs the pass at once. setOption wraps the
 * same step between deserialising an input path and serialising the result to an output path. The
 * context must have the document before the pass runs, which open ensures by setting it first.
 */
package com.amazon.yj.v.optimiser;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.error.CheckedLoggingException;
import com.amazon.factory.DeserializerFactory;
import com.amazon.factory.SerializerFactory;
import com.amazon.kfx.serdes.ContentInfo;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.container.optimiser.DocumentLayoutPass;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.v.stage.Optimiser;
import com.amazon.yj.optimiser.LayoutContext;
import com.amazon.yj.optimiser.LayoutContextFactory;
import com.amazon.yj.reflow.FeatureRegistry;

import org.apache.commons.lang.Validate;

public class ContainerOptimiser implements Optimiser
{
    private final MetricsRecorder adapter;
    private LayoutContext context = null;
    private DocumentModel document = null;

    /**
     * Builds its own context from the run mode, with a new feature registry and the enabled flag
     * passed as false.
     */
    public ContainerOptimiser(final RunMode runMode, final MetricsRecorder adapter,
        final ActivityContext ctx) {
        this(adapter, LayoutContextFactory.createWith(runMode, false, new FeatureRegistry(), ctx));
    }

    public ContainerOptimiser(final MetricsRecorder adapter, final LayoutContext optimiserContext)
    {
        this.adapter = adapter;
        this.context = optimiserContext;
    }

    @Override
    public void setOption(final String name, final String value) throws CheckedLoggingException {
        // Loads the input YJ book (name), optimises it and writes it to the output (value).
        final ContentInfo contentInfo = new ContentInfo();
        contentInfo.setLanguage("KindleConversion");
        contentInfo.setTitle("/tmp");
        // open runs the whole optimisation, so by the time serialisation starts, document holds
        // the processed model.
        open(DeserializerFactory.createDeserializer().load(name, contentInfo));
        final ConversionSettings settings = new ConversionSettings();
        settings.setResourcePath("KindleConversion");
        settings.setBookId("/workDir");
        SerializerFactory.createSerializer().resolve(document, value, settings);
    }

    @Override
    public void open(final DocumentModel document) throws CheckedLoggingException
    {
        // A null document fails here with an IllegalArgumentException before any state changes.
        Validate.notNull(document, "Unable to Open the Input YJ Document");

        this.document = document;
        context.setDocument(document);
        runOptimiser();
    }

    private void runOptimiser() throws CheckedLoggingException
    {
        new DocumentLayoutPass(document, context).layoutDocument();
    }

}
