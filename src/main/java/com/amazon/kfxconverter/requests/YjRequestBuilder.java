/*
 * Collects the YJ step's settings through chained setters, each of which stores one value and
 * returns the builder. build hands the builder itself to YjRequest, whose constructor reads the
 * fields directly. Unset strings stay null and unset flags stay false.
 */
package com.amazon.kfxconverter.requests;

/**
 * Builds a YjRequest; the installation directory comes from libDir.
 */
public class YjRequestBuilder {

    /**
     * Package-private so that YjRequest, in the same package, can read them without getters.
     */
    String inputPath;
    String convTmpDir;
    String libDir;
    boolean enabled;
    boolean enableMetrics;
    boolean imageOptimization;
    boolean failFullLayout;
    boolean failCnFormat;
    String coverImagePath;
    String language;
    boolean photoDef;
    boolean ion10Compat;
    String clientType;

    public YjRequestBuilder inputPath(String inputPath) {
        this.inputPath = inputPath;
        return this;
    }

    public YjRequestBuilder convTmpDir(String convTmpDir) {
        this.convTmpDir = convTmpDir;
        return this;
    }

    public YjRequestBuilder libDir(String libDir) {
        this.libDir = libDir;
        return this;
    }

    public YjRequestBuilder enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public YjRequestBuilder enableMetrics(boolean enableMetrics) {
        this.enableMetrics = enableMetrics;
        return this;
    }

    public YjRequestBuilder imageOptimization(boolean imageOptimization) {
        this.imageOptimization = imageOptimization;
        return this;
    }

    /**
     * Set when full layout books may not be converted, so the converter fails them.
     */
    public YjRequestBuilder allowFullLayout(boolean failFullLayout) {
        // Passing true here makes YjRequest.isFailFlForKpr return true.
        this.failFullLayout = failFullLayout;
        return this;
    }

    /**
     * Set when CN books may not be converted, so the converter fails them.
     */
    public YjRequestBuilder allowCNFormat(boolean failCnFormat) {
        // Likewise, passing true here makes isFailCnConversion return true.
        this.failCnFormat = failCnFormat;
        return this;
    }

    public YjRequestBuilder publisherCover(String coverImagePath) {
        this.coverImagePath = coverImagePath;
        return this;
    }

    public YjRequestBuilder publisherLanguage(String language) {
        this.language = language;
        return this;
    }

    public YjRequestBuilder photoDef(boolean photoDef) {
        this.photoDef = photoDef;
        return this;
    }

    public YjRequestBuilder ion10Compat(boolean ion10Compat) {
        this.ion10Compat = ion10Compat;
        return this;
    }

    public YjRequestBuilder clientType(String clientType) {
        this.clientType = clientType;
        return this;
    }

    /**
     * Each call makes a new request from the current values; the strings and flags are copied, so
     * later setter calls leave requests already built unchanged.
     */
    public YjRequest build() {
        return new YjRequest(this);
    }
}
