package com.amazon.kfxconverter.requests;

import com.amazon.kfxconverter.config.ToolEnvironment;
import com.amazon.kfxconverter.results.AssetResult;

import java.io.File;

/**
 * Input of the location map step, made from the YJ book, the MOBI and the KF8 position map.
 */
public class LocMapRequest extends ToolEnvironment {

    private final String yjPath;
    private final String mobiPath;
    private final AssetResult positionMap;
    private final String convTmpDir;
    private final boolean outputDirIncluded;

    public LocMapRequest(String yjPath, String mobiPath, AssetResult positionMap, String installDir,
            String convTmpDir, boolean outputDirIncluded) {
        super(installDir);
        this.yjPath = yjPath;
        this.mobiPath = mobiPath;
        this.positionMap = positionMap;
        this.convTmpDir = convTmpDir;
        this.outputDirIncluded = outputDirIncluded;
    }

    public String getInputPath() {
        return yjPath;
    }

    public String getMetadataPath() {
        return mobiPath;
    }

    public String getLocationMapPath() {
        // The map file is the position map result's target, not its source. A null positionMap
        // fails on this call, not at construction.
        return positionMap.getTarget();
    }

    /**
     * Whether the location map is written to a file of its own instead of into the book.
     */
    public boolean isOutputDirIncluded() {
        return outputDirIncluded;
    }

    public String getLogDir() {
        return convTmpDir;
    }

    public String getOutputDir() {
        // The output goes to locmap under the conversion temp folder, which itself holds the logs,
        // e.g. tmp/locmap.
        return convTmpDir + File.separator + "locmap";
    }

    @Override
    public String getMainClass() {
        return "com.amazon.kcflocationmap.creator.KCFLocationMapCreatorApp";
    }
}
