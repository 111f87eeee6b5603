/*
 * Runs the external location dumper on a mobi8 file, passing the input and output paths packed by
 * FilePathPair.
 */
package com.amazon.mobi.dump;

import com.amazon.mobi.config.LocationDumperDefaults;
import com.amazon.process2.FilePathPair;
import com.amazon.yj.process.CommandRunner;

import java.io.File;
import java.util.HashMap;

public class LocationDumperRunner {

    private final CommandRunner executor;
    private final FilePathPair dumpPaths;

    public LocationDumperRunner(File mobi8File, File outputDir)  {
        dumpPaths = new FilePathPair(mobi8File, outputDir);
        executor = new CommandRunner();
    }

    public void run() throws Exception {
        // When the mobi8_location_dumper environment variable is set, it chooses the executable;
        // otherwise the default path from LocationDumperDefaults is used.
        String dumper = System.getenv().get(LocationDumperDefaults.locationDumperEnvName);
        if (dumper == null) {
            dumper = LocationDumperDefaults.locationDumperDefaultPath;
        }

        executor.run(dumper, new HashMap<String, String>(), dumpPaths.toPathArray());
    }

}
