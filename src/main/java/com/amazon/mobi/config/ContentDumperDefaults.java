/*
 * Environment variable name, default executable path and output-directory argument prefix for the
 * content dumper tool.
 */
package com.amazon.mobi.config;

public class ContentDumperDefaults {
    public final static String contentDumperEnvName = "mobi_content_dumper";
    public final static String contentDumperDefaultPath = "out/bin/MobiContentDumper";

    public final static String outDirArgPrefix = "-outdir=";
}
