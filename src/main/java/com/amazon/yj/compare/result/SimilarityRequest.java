package com.amazon.yj.compare.result;

/**
 * The two images to compare and the directory that the comparator writes its result into.
 */
public class SimilarityRequest
{
    private final String firstPath;
    private final String secondPath;
    private final String outputDir;

    /**
     * The paths are stored as given; none is checked for null or existence here.
     */
    public SimilarityRequest(String firstPath, String secondPath, String outputDir)
    {
        this.firstPath = firstPath;
        this.secondPath = secondPath;
        this.outputDir = outputDir;
    }

    public String getFirstPath()
    {
        return firstPath;
    }

    public String getSecondPath()
    {
        return secondPath;
    }

    public String getOutputDir()
    {
        return outputDir;
    }
}
