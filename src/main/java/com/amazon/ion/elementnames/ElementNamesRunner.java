package com.amazon.ion.elementnames;

import com.amazon.sdl.config.SdlDirectory;
import com.amazon.sdl.config.SdlEncoding;
import com.amazon.validation.ValidationException;

import lombok.Generated;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An App to generate element names data file for a given input kfx and an optional SDL location
 */
public class ElementNamesRunner {

    @Generated
    private static final Logger logger = LogManager.getLogger(ElementNamesRunner.class);
    private InputStream input;

    /**
     * Runs the app to write ElementNames.data file
     *
     * @param args
     *            KFX path and optionally SDL path
     * @throws Exception
     *             when the arguments are invalid or generation fails
     */
    public static void run(final String[] args) throws Exception {
        final SdlDirectory sdlDirectory;
        // The first argument is the output directory; with one argument the SDL directory comes
        // from the no-argument SdlDirectory constructor.
        if (args.length == 1) {
            sdlDirectory = new SdlDirectory();
        } else if (args.length == 2) {
            sdlDirectory = new SdlDirectory(args[1]);
        } else {
            throw new ValidationException("Usage kfx_file <optional - input_sdl_dir>");
        }
        if (!sdlDirectory.hasSdls()) {
            throw new ValidationException("No sdls found in the given directory");
        }
        final StringBuilder elementNames = new StringBuilder();
        final StringBuilder propertyKeys = new StringBuilder();
        // A null stream makes the writer load its bundled element names resource.
        final ElementNamesWriter elementNamesWriter = new ElementNamesWriter(null);
        elementNamesWriter.generate(elementNames, propertyKeys, sdlDirectory);
        // Property keys are written before element names; a failure here leaves no
        // ElementNames.data.
        writePropertyKeysFile(args[0], propertyKeys);
        writeElementNamesFile(args[0], elementNames);

        // ElementNames.data is written a second time to the same path, replacing the
        // platform-default-encoded copy from writeElementNamesFile with one in the SDL charset.
        final String dataFileLoc = args[0] + "/" + "ElementNames.data";
        final BufferedWriter writer =
                new BufferedWriter(new FileWriterWithEncoding(dataFileLoc, SdlEncoding.UTF_8));
        writer.append(elementNames.toString());
        writer.append(System.getProperty("line.separator"));
        IOUtils.closeQuietly(writer);

    }

    /**
     * Creates a runner for the given input stream.
     *
     * @param input
     *            Input stream
     */
    public ElementNamesRunner(final InputStream input) {
        super();
        this.input = input;
    }

    /**
     * Helper method used to write data into ElementNames.data file
     *
     * @param location
     *            directory to write into
     * @param elementNames
     *            the element names data
     * @throws IOException
     *             when writing fails
     */
    private static void writeElementNamesFile(final String location, final StringBuilder elementNames)
            throws IOException {
        final String dataFileLoc = location + "/" + "ElementNames.data";

        // FileWriter uses the platform default charset, unlike the final write in run.
        final BufferedWriter writer = new BufferedWriter(new FileWriter(dataFileLoc));
        writer.append(elementNames.toString());
        writer.append(System.getProperty("line.separator"));
        // closeQuietly suppresses errors on flush, so a failed final write is not reported.
        IOUtils.closeQuietly(writer);
    }

    /**
     * Writes Property keys that belongs to the type "Symbol".
     *
     * @param location
     *            directory to write into
     * @param propertyKeys
     *            the property keys
     * @throws IOException
     *             when writing fails
     */
    private static void writePropertyKeysFile(final String location, final StringBuilder propertyKeys)
            throws IOException {
        final String propertyKeysFileLoc = location + "/" + "propertykeys.properties";
        final BufferedWriter writer = new BufferedWriter(new FileWriter(propertyKeysFileLoc));
        // The leading "#" line is a comment in properties format, so loaders skip it.
        writer.append("#This file contains Property Keys for Symbol Type only\n");
        writer.append(propertyKeys.toString());
        writer.append(System.getProperty("line.separator"));
        IOUtils.closeQuietly(writer);
    }
}
