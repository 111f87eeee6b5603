package com.amazon.yj.ion.tool;

import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonSystem;
import com.amazon.ion.system.IonSystemBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole Ion data file: from the file system when the path was resolved against a data
 * folder, else from the class path, where the data files ship with the program.
 */
public final class IonFileReader {
    private static final IonSystem SYSTEM = IonSystemBuilder.standard().build();

    private IonFileReader() {
    }

    public static IonDatagram readIonFile(String path, boolean fromFileSystem) throws IOException {
        if (fromFileSystem) {
            // A missing file fails in the loader; only the class-path branch reports it as
            // FileNotFoundException.
            return SYSTEM.getLoader().load(new File(path));
        }
        // The path is looked up from the class-path root, with no leading slash; the stream is
        // closed after reading.
        try (InputStream in = IonFileReader.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new FileNotFoundException(path);
            }
            // Reads the whole resource into memory before parsing.
            return SYSTEM.getLoader().load(in.readAllBytes());
        }
    }
}
