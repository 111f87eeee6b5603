/*
 * Builds one Chromium and one PhantomJS rasterizer from the same output directory, flags and
 * metrics recorder, gives both the same work list, and returns them in that order. When rasterize
 * runs later, each one passes the shared requests through its own selectTasks.
 */
package com.amazon.rasterizer;

import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.error.CheckedLoggingException;
import com.amazon.rasterizer.engine.ChromiumRasterizer;
import com.amazon.rasterizer.engine.PhantomJsRasterizer;
import com.amazon.rasterizer.model.WorkList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//Returns both types of raster engines, each set up with the same work list
public final class RasterizerFactory
{
    private RasterizerFactory()
    {

    }

    /**
     * The list always holds two entries, Chromium first; a CheckedLoggingException from either
     * constructor ends the call.
     */
    public static List<AbstractRasterizer> create(WorkList workList, //Contains all the data for the imgs we want to raster
                    File outputDir,
                    boolean useChromiumOnly,
                    boolean extractTextMetaData,
                    boolean bTextScanBook,
                    MetricsRecorder metricsRecorder)
                                    throws CheckedLoggingException
    {
        AbstractRasterizer chromeRasterizer = new ChromiumRasterizer(outputDir, useChromiumOnly, extractTextMetaData, bTextScanBook, metricsRecorder);
        // rasterize rejects a null job, so setJob must come before it.
        chromeRasterizer.setJob(workList);

        AbstractRasterizer pjsRasterizer = new PhantomJsRasterizer(outputDir, useChromiumOnly, extractTextMetaData, bTextScanBook, metricsRecorder);
        pjsRasterizer.setJob(workList);

        List<AbstractRasterizer> rasterizers = new ArrayList<>();

        rasterizers.add(chromeRasterizer);
        rasterizers.add(pjsRasterizer);
        return rasterizers;
    }
}
