/*
 * Holds the settings of the source to YJ converter, copied once from a YjRequestBuilder, and
 * derives its folders from convTmpDir: the book goes under yj and the converter's side files under
 * temp. Several switches are fixed to false here. Semantics stamping and chromium, which the
 * builder does not carry, stay false until their setters are called on the built request.
 */
package com.amazon.kfxconverter.requests;

import com.amazon.kfxconverter.config.ToolEnvironment;

import java.io.File;

/**
 * Input of the source to YJ step; made by YjRequestBuilder.
 */
public class YjRequest extends ToolEnvironment {

    private final String inputPath;
    private final String convTmpDir;
    private final boolean failFlForKpr;
    private final boolean failCnConversion;
    private final String coverImagePath;
    private final String overrideLanguage;
    private final String clientType;
    private boolean runYjCoachConversion;
    private boolean runYjBackfillerConversion;
    private boolean stampSemantics;
    private boolean useChromium;

    /**
     * Package-private, so requests are made only through YjRequestBuilder.build inside this
     * package.
     */
    YjRequest(YjRequestBuilder builder) {
        super(builder.libDir);
        this.inputPath = builder.inputPath;
        this.convTmpDir = builder.convTmpDir;
        // The values given to allowFullLayout and allowCNFormat arrive here unchanged as these
        // fail flags.
        this.failFlForKpr = builder.failFullLayout;
        this.failCnConversion = builder.failCnFormat;
        this.coverImagePath = builder.coverImagePath;
        this.overrideLanguage = builder.language;
        this.clientType = builder.clientType;
    }

    public String getInputPath() {
        return inputPath;
    }

    /**
     * Unlike getOutputPath, this is convTmpDir itself, not the yj folder under it.
     */
    public String getOutputDir() {
        return convTmpDir;
    }

    /**
     * The converter writes the book to book/book.kdf under this folder.
     */
    public String getTargetDir() {
        return convTmpDir + File.separator + "yj";
    }

    public String getOutputPath() {
        return getTargetDir();
    }

    public String getKfxPath() {
        // With convTmpDir "/work/conv_tmp" and a "/" separator, this gives
        // "/work/conv_tmp/yj/book", the folder holding book.kdf.
        return getTargetDir() + File.separator + "book";
    }

    /**
     * The converter's temp folder, where it leaves metrics.json, its report and featureInfo.json.
     */
    public String getWorkingDir() {
        return convTmpDir + File.separator + "temp";
    }

    public String getFeatureInfoDir() {
        return getWorkingDir();
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public String getOverrideLanguage() {
        return overrideLanguage;
    }

    public String getClientType() {
        return clientType;
    }

    public boolean isFailFlForKpr() {
        return failFlForKpr;
    }

    public boolean isFailCnConversion() {
        return failCnConversion;
    }

    /**
     * These switches always return false; the request offers no way to turn them on.
     */
    public boolean isFailArConversion() {
        return false;
    }

    public boolean isSkipRemoveDualCoverForReflowable() {
        return false;
    }

    public boolean isSkipRemoveDualCoverForFl() {
        return false;
    }

    public boolean isGracefulErrorHandling() {
        return false;
    }

    public boolean isWriteToDb() {
        return false;
    }

    public boolean isComputeSrl() {
        return false;
    }

    public boolean isPersistYj() {
        return false;
    }

    public boolean isStampSemantics() {
        return stampSemantics;
    }

    /**
     * The builder does not set this, so it must be called after build to have any effect; the same
     * holds for the chromium setter.
     */
    public void setShouldStampSemantics(boolean stampSemantics) {
        this.stampSemantics = stampSemantics;
    }

    public boolean isUseChromium() {
        return useChromium;
    }

    public void setUseChromium(boolean useChromium) {
        this.useChromium = useChromium;
    }

    public void setRunYjCoachConversion(boolean runYjCoachConversion) {
        this.runYjCoachConversion = runYjCoachConversion;
    }

    public void setRunYjBackfillerConversion(boolean runYjBackfillerConversion) {
        this.runYjBackfillerConversion = runYjBackfillerConversion;
    }

    @Override
    public String getMainClass() {
        return "com.amazon.adapter.common.app.EpubAdapterApp";
    }
}
