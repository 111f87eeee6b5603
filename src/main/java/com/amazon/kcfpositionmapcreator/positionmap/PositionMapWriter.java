package com.amazon.kcfpositionmapcreator.positionmap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.Validate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A position mapper consumes pairs of positions and writes a position map.
 * The JSON representation of the position map is written by the save method.
 */
public abstract class PositionMapWriter {

    /*
     * Constants.
     */
    private static final String METADATA_KEY = "metadata";
    /**
     * These keys set the field names in the saved JSON.
     */
    private static final String MAX_POSITION_KEY = "maxPosition";
    private static final String BINDINGS_KEY = "bindings";
    private static final String TYPE_KEY = "type";
    private static final String VERSION_KEY = "version";
    private static final String DATA_KEY = "data";
    private static final String QUALITY_SCORE_KEY = "qualityScore";

    protected final String sourceFormat;
    protected final String destFormat;
    protected final String outputPath;

    /**
     * Stays null until finish runs, so saving before finish writes no usable max position.
     */
    protected JSONArray maxPosition;

    /*
     * Storage for position map.
     */
    protected JSONArray data;

    /*
     * Quality score. By default, 100% quality score is assumed.
     */
    private double qualityScore;

    public PositionMapWriter(String sourceFormat,
            String destFormat, String outputPath) {
        // All three must be non-blank; otherwise construction fails with IllegalArgumentException.
        Validate.notBlank(sourceFormat, "Source format type should not be "
                + "blank");
        Validate.notBlank(destFormat, "Destination format type should not be "
                + "blank");
        Validate.notBlank(outputPath, "Output YJ file path should not be "
                + "blank");

        this.sourceFormat = sourceFormat;
        this.destFormat = destFormat;
        this.outputPath = outputPath;

        this.data = new JSONArray();

        // By default we assume perfect quality score
        this.qualityScore = 100.0;
    }

    /**
     * Adds an entry to the position map.
     *
     * @param srcPos
     *            Position in the source format.
     * @param destPos
     *            Position in the destination format.
     * @throws JSONException 
     */
    public void addEntry(long srcPos, long destPos, boolean isPageBreak, int length) throws JSONException {
        // Each pair is checked against the last stored one before it is appended; a failure aborts
        // with an unchecked exception, not JSONException.
        if (!this.validate(srcPos, destPos, false)) {
            throw new RuntimeException("Position map failed in validation for"
                    + " src:" + srcPos + ", dest:" + destPos);
        }

        this.appendEntry(srcPos, destPos, isPageBreak, length);
    }

    /**
     * Like addEntry, but does not perform any validation. Simply adds the entry
     * to the position map.
     */
    protected abstract void appendEntry(long srcPos, long destPos, boolean isPageBreak, int length) throws JSONException;

    protected abstract void flushPending() throws JSONException;

    /**
     * This method must be called when the position map is finished. It
     * flushes any unwritten entries to the position map and sets the maximum
     * source and destination positions.
     *
     * @param maxSrcPosition
     *            The maximum position in the source format.
     * @param maxDestPosition
     *            The maximum position in the destination format.
     * @throws JSONException 
     */
    public void finish(long maxSrcPosition, long maxDestPosition) throws JSONException {

        // Pending entries must reach the data first so validation compares against the true last
        // entry.
        this.flushPending();

        // With done true, validation also accepts a max equal to the last entry.
        if (!this.validate(maxSrcPosition, maxDestPosition, true)) {
            /*
             * handle range entry
             */
                maxDestPosition += getRunLength()-1;
                if (!this.validate(maxSrcPosition, maxDestPosition, true)) {
                throw new RuntimeException("Position map failed in validation "
                        + "for srcMaxPosition:" + maxSrcPosition +
                        ", destMaxPosition:" + maxDestPosition);
            }
        }

        // The possibly adjusted maximums are what is saved.
        this.maxPosition = new JSONArray();
        this.maxPosition.put(maxSrcPosition);
        this.maxPosition.put(maxDestPosition);

    }

    /**
     * Set the quality score of the position map.
     */
    public void setQualityScore(double qualityScore) {
        this.qualityScore = qualityScore;
    }

    protected abstract boolean validate(long srcPos, long destPos,
            boolean isLast) throws JSONException;

    /**
     * Saves the data in this mapper to the output path.
     *
     * @throws IOException
     */
    @SuppressWarnings("resource")
    public void save() throws JSONException, IOException {

        /*
         * Write out the files.
         */
        JSONObject positionMap = new JSONObject();

        positionMap.put(DATA_KEY, this.data);
        // The version is always written as 1.
        positionMap.put(VERSION_KEY, 1);

        JSONObject bindingMobi = new JSONObject();
        bindingMobi.put(TYPE_KEY, this.sourceFormat);
        JSONObject bindingKPV = new JSONObject();
        bindingKPV.put(TYPE_KEY, this.destFormat);
        JSONArray bindingArray = new JSONArray();
        // The order is fixed: the source binding comes first, then the destination binding.
        bindingArray.put(bindingMobi);
        bindingArray.put(bindingKPV);

        JSONObject metadata = new JSONObject();
        metadata.put(BINDINGS_KEY, bindingArray);

        metadata.put(MAX_POSITION_KEY, this.maxPosition);

        // The score is written only when below 100, so the default stays absent from the output.
        if (this.qualityScore < 100.0) {
            metadata.put(QUALITY_SCORE_KEY, this.qualityScore);
        }

        positionMap.put(METADATA_KEY, metadata);

        String jsonData = positionMap.toString();

        Writer out = null;

        // The JSON is built fully before the file is opened, so a JSON failure leaves any existing
        // file untouched.
        try {
            out = new BufferedWriter(
                    new OutputStreamWriter(
                        new FileOutputStream(new File(this.outputPath)),
                        StandardCharsets.UTF_8));
            out.write(jsonData);
        }
        finally {
            // The writer is closed even if the write fails; closing the BufferedWriter also
            // flushes it.
            if (out != null) out.close();
        }
    }

    /**
     * The builder uses this value to decide whether a pair that lies on the previous line must
     * still be emitted.
     */
    public abstract int getRunLength();
}
