package com.amazon.yj.i.f.normalizer.cli;

import com.a.a.r;

public class NormalizerArgs {
    @r(a = "-input" , b = "Input YJ file path")
    public String inputPath;

    @r(a = "-output" , b = "Output YJ file path")
    public String outputPath;

    @r(a = "-tmpdir", b = "Temporary working directory. (This needs to be cleaned up after this application has finished execution)")
    public String tmpDir;

    public boolean isValid() {
        return (inputPath != null && outputPath != null && tmpDir != null);
    }
}
