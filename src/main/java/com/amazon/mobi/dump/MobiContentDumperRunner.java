/*
 * Runs the external content dumper with arguments that ToolArguments builds from the source file,
 * the Mobi type and the output directory.
 */
package com.amazon.mobi.dump;

import com.amazon.mobi.config.ContentDumperDefaults;
import com.amazon.mobi.config.MobiFileType;
import com.amazon.process2.CommandRunner;
import com.amazon.process2.ToolArguments;

import java.io.File;

public class MobiContentDumperRunner {

    private final ToolArguments dumper;

    public MobiContentDumperRunner(File sourceFile, MobiFileType mobiFileType, File outputDir) {
        this.dumper = new ToolArguments(sourceFile, mobiFileType, outputDir);
    }

    public void run() throws Exception {
        // This local executable path shadows the ToolArguments field of the same name; the
        // mobi_content_dumper environment variable, when set, overrides the default path.
        String dumper = System.getenv().get(ContentDumperDefaults.contentDumperEnvName);
        if (dumper == null) {
            dumper = ContentDumperDefaults.contentDumperDefaultPath;
        }

        CommandRunner executor = new CommandRunner("./");
        executor.run(dumper, this.dumper.toArgs());
    }
}
