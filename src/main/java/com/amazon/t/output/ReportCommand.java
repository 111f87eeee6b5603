package com.amazon.t.output;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Base class for report generating commands.
 */
abstract class ReportCommand implements Tool.Command {

    private final ReportOutput output;

    ReportCommand(ReportOutput output) {
        this.output = output;
    }

    @Override
    public final int execute() throws Exception {
        // Both writers wrap the caller's streams in UTF-8 and are flushed but never closed, so the
        // underlying streams stay open for the ReportOutput owner.
        PrintWriter outOut = new PrintWriter(new OutputStreamWriter(output.getOutputStream(), StandardCharsets.UTF_8));
        PrintWriter errOut = new PrintWriter(new OutputStreamWriter(output.getErrorStream(), StandardCharsets.UTF_8));
        try {
            return writeReport(outOut, errOut);
        } finally {
            outOut.flush();
            errOut.flush();
        }
    }

    /**
     * Perform the writing of a command. This template hotspot allows all subclasses
     * to avoid having to touch the ReportOutput stream directly.
     */
    abstract int writeReport(PrintWriter out, PrintWriter err) throws Exception;
}
