/*
 * Names JSON keys as string constants; INPUT_FILE_TO_RASTER_KEY and WORK_LIST_KEY carry the same
 * strings as the constants in RasterRequest and WorkList, so renaming one side alone splits them.
 */
package com.amazon.rasterizer.engine;

public final class RasterizerKeys {
    public static final String ERRORS_KEY = "errors";
    public static final String SUCCESS_KEY = "success";
    public static final String INDEX_KEY = "index";
    public static final String STATUS_LIST_KEY = "statusList";
    public static final String FATAL_KEY = "fatal";
    public static final String ERROR_CODE_KEY = "errorCode";
    public static final String WORK_LIST_KEY = "workList";
    public static final String ADDITIONAL_INFO_KEY = "additionalInfo";
    public static final String INPUT_FILE_TO_RASTER_KEY = "inputFileToRaster";

    private RasterizerKeys() {}
}
