/*
 * Holds the state a rasterization pass shares: the document model, output directory, HTML
 * resources, report settings and metrics. It also carries a dimensionsFixed flag, which
 * SvgRasterizer sets to true when a size comes from the span or exceeds 1920 pixels.
 */
package com.amazon.rasterizer.cache;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.epub2.MetricsRecorderImpl;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.rasterizer.model.RasterScriptReport;
import com.amazon.text.style.HtmlFileInfo;
import com.amazon.yj.optimiser.ContainerRemapper;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

@Getter
public class RasterContext {
    private final DocumentModel resourceManager;
    private final CacheDirectory outputDir;
    private final ContainerRemapper unitConverter;
    @Setter
    private boolean dimensionsFixed;
    private final ArrayList<HtmlFileInfo> resources;
    @Setter
    private RasterScriptReport settings = new RasterScriptReport();
    @Setter
    private MetricsRecorder metrics;
    @Setter
    private boolean textContentEnabled = false;

    public RasterContext(DocumentModel resourceManager, CacheDirectory outputDir, ArrayList<HtmlFileInfo> resources) {
        this.resourceManager = resourceManager;
        this.outputDir = outputDir;
        this.unitConverter = new ContainerRemapper(this.resourceManager);
        this.dimensionsFixed = false;
        this.resources = resources;
    }

    /**
     * Creates a recorder with the adapter prefix on first use, unless one was set earlier.
     */
    public MetricsRecorder getMetrics() {
        if (this.metrics == null) {
            this.metrics = new MetricsRecorderImpl(MetricName.ADAPTER_METRICS_PREFIX);
        }
        return this.metrics;
    }

}
