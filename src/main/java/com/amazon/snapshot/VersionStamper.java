package com.amazon.snapshot;

import com.amazon.S.transform.ResourceException;
import com.amazon.kfx.entity.SdlPackage;
import com.amazon.kfx.symbols.source.SnapshotSymbolTableLoader;
import com.amazon.schema.loader.SchemaLoader;
import com.amazon.sdl.config.SdlDirectory;
import com.amazon.sdl.config.SdlEncoding;
import com.amazon.sdl.config.TempFiles;
import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonWriter;
import com.amazon.ion.system.IonTextWriterBuilder;

import lombok.Generated;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Given an ion file, adds the latest snapshot information
 */
public class VersionStamper {
    @Generated
    private static final Logger logger = LogManager.getLogger(VersionStamper.class);
    private final IonSystem ionSystem;
    private final SchemaLoader symbolCatalog;

    public VersionStamper(final IonSystem ionSystem,
                          final SdlDirectory sdlDirectory)
            throws StampException, FileNotFoundException {
        this.ionSystem = ionSystem;
        try {
            this.symbolCatalog = new SnapshotSymbolTableLoader(this.ionSystem, sdlDirectory);
        }catch (ResourceException ex) {
            String eMessage = "Error while loading sdl package";
            logger.error(eMessage);
            throw new StampException(eMessage, ex);
        }
    }

    /**
     * Create a list of all the snapshots, each in the form:
     * {
     *  snapshot_version:  "<package_name>",
     *  EMPTY_KEY:  "<major.minor>"
     * }
     */
    private IonValue buildSnapshotData(List<SdlPackage> packages) {
        IonList sortedSnapshotList = ionSystem.o();

        for (SdlPackage sdlPackage: packages) {
            IonStruct snapshotStruct =  ionSystem.u();
            snapshotStruct.b(SdlEncoding.SNAPSHOT_VERSION, ionSystem.e(sdlPackage.getName()));
            String majorMinor = sdlPackage.getMajor() + "." + sdlPackage.getMinor();
            snapshotStruct.b(SdlEncoding.EMPTY_KEY, ionSystem.e(majorMinor));
            sortedSnapshotList.b(snapshotStruct);
        }
        sortedSnapshotList.e(SdlEncoding.EMPTY_KEY);
        return  sortedSnapshotList;

    }

    /**
     * Write out supplied snapshots to the file, appending at the end of the file.
     */
    private void rewriteFile(List<SdlPackage> packages, String filePath)
            throws StampException {
        // Read the file, write a new temporary file, and move the new file over the old one.
        FileInputStream in = null;
        String tempfilePath = TempFiles.createTempPath("VersionStamper");
        OutputStreamWriter outFile = null;
        IonWriter ionWriter = null;
        boolean written = false;
        try {
            in = new FileInputStream(new File(filePath));
            Iterator<IonValue> inputIterator = ionSystem.a(in);

            outFile = new OutputStreamWriter(new FileOutputStream(tempfilePath), SdlEncoding.UTF_8.newEncoder());

            IonTextWriterBuilder builder = IonTextWriterBuilder.p();
            builder.a(IonTextWriterBuilder.o);
            ionWriter = builder.a(outFile);

            while (inputIterator.hasNext()) {
                IonValue value = inputIterator.next();
                boolean isEmpty = value.w().length == 1 && value.w()[0].equals("") ? true : false;
                if (!isEmpty) {
                    value.a(ionWriter);
                }

            }

            if (!packages.isEmpty()) {
                final IonValue buildStamper = buildSnapshotData(packages);
                buildStamper.a(ionWriter);
            }
            ionWriter.flush();
            written = true;
        } catch (IOException ex) {
            String eMessage = "Error - Exception while reading/writing to file";
            logger.error(eMessage, ex);
            throw new StampException(eMessage, ex);
        }finally {
            IOUtils.closeQuietly(ionWriter);
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(outFile);

            // The file is replaced only once the new file is written in full.
            if (written) {
                try {
                    FileUtils.deleteQuietly(new File(filePath));
                    FileUtils.moveFile(new File(tempfilePath), new File(filePath));
                }catch (IOException ex) {
                    String eMessage = "Error - Exception while moving file";
                    logger.error(eMessage, ex);
                    throw new StampException(eMessage, ex);
                }
            }
        }
    }

    /**
     * Adds snapshot information to the file. Note, this file gets overwritten.
     */
    public void stampFile(String filePath)
            throws StampException {
        final List<SdlPackage> packages = (new SnapshotMatcher(symbolCatalog)).findLatestSnapshots(filePath);
        if (packages.isEmpty()) {
            throw new StampException("Error - no snapshots matched for yj file");
        }
        rewriteFile(packages,filePath);
    }
}
