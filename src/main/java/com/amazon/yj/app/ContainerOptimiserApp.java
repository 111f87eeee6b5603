/*
 * Command-line entry point that passes an input path and an output path to a ContainerOptimiser
 * set up for ingestion mode, with HTML_2YJ_SUCCESS metrics and a default activity factory.
 */
package com.amazon.yj.app;

import com.amazon.adapter.activity.ActivityFactory;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorderImpl;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.v.optimiser.ContainerOptimiser;
import com.amazon.yj.view.style.RunMode;

public class ContainerOptimiserApp
{
    public static void main(String[] args) throws CheckedLoggingException
    {
        // Any other argument count prints the usage line and returns normally.
        if (args.length != 2)
        {
            System.out.println("Usage: ContainerOptimiserApp <input> <output>");
            return;
        }

        String infile = args[0];
        String outfile = args[1];

        new ContainerOptimiser(RunMode.MODE_INGESTION, new MetricsRecorderImpl(MetricName.HTML_2YJ_SUCCESS),
                ActivityFactory.createDefault()).setOption(infile, outfile);
    }
}
