package com.amazon.t.output;

import java.io.OutputStream;

/**
 * Where a report command writes its output and its errors.
 */
interface ReportOutput {
    OutputStream getOutputStream();

    /**
     * Errors go to their own stream, apart from the report output.
     */
    OutputStream getErrorStream();
}
