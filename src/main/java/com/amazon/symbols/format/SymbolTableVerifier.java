/*
 * Checks Ion files one top-level value at a time by writing each value with a fixed set of symbol
 * tables and counting what the resulting table yields. verify opens every file listed by the input
 * directory in turn and passes its stream to verifyStream. verifyStream loads two shared tables
 * from resources, builds a shared types table from the given names and walks the file's values. A
 * nonzero count raises a ValidationException for only one specific entry name; values under any
 * other name are just logged.
 */
package com.amazon.symbols.format;

import com.amazon.sdl.config.SdlDirectory;
import com.amazon.E.resource.ResourceReader;
import com.amazon.validation.ValidationException;
import com.amazon.ion.SymbolTable;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonText;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonWriter;

import annotation.Accessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SymbolTableVerifier {
  /** The logger for this class. */
  @Accessor
  private static final Logger logger = LogManager.getLogger(SymbolTableVerifier.class);

    private final IonSystem reader;

    private final ResourceReader sourceLoader;

    private static final String SDL_SYMBOLS_PATH = "symbols/sdl-1.ion";
    private static final String ELEMENT_NAMES_PATH = "symbols/element_names-2.ion";
    private static final int TYPES_VERSION = 1;

    public SymbolTableVerifier(final IonSystem i) {
      this.reader = i;
      this.sourceLoader = new ResourceReader(i);
    }

    public void verify(final SdlDirectory input, final SymbolTable elemTable, final List<String> typeNames) throws ValidationException,
            IOException {
      for(final String fName : input.getFiles()) {
        final File f = new File(fName);
        // The stream is closed quietly in the finally block, so a ValidationException from one
        // file still releases it and ends the loop before later files.
        final InputStream fis = FileUtils.openInputStream(f);
        try {
          verifyStream(fis, reader, elemTable, typeNames);
        } finally {
          IOUtils.closeQuietly(fis);
        }
      }
    }

    /**
     * Writes each Ion value of the stream with the known symbol tables and
     * checks the symbols left in the resulting local symbol table
     *
     * @param is        - input ion stream to be written to output stream
     * @param reader    - the Ion system used to read and write the values
     * @param elemTable - the element table to serialize the object
     * @param typeNames - the symbols of the shared "types" table
     * @throws ValidationException
     */
    private void verifyStream(final InputStream is, final IonSystem reader, final SymbolTable elemTable, final List<String> typeNames) throws ValidationException {
        if (is != null) {
            final SymbolTable sdlNames = this.sourceLoader.loadResource("symbols/sdl-1.ion");
            final SymbolTable tableSdlNames = this.sourceLoader.loadResource("symbols/element_names-2.ion");
            // The supplied names become a shared table named types at version 1, in list order.
            final SymbolTable toTable = reader.newSharedSymbolTable("types", 1, typeNames.iterator());

            IonWriter dest = null;
            try {
                for (final Iterator<IonValue> iter = reader.iterate(is); iter.hasNext(); ) {
                    IonValue value = iter.next();
                    // A new buffer and writer are made for each value, so each count reflects that
                    // value alone.
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    dest = reader.b(os, sdlNames, toTable, elemTable, tableSdlNames);
                    value.writeTo(dest);
                    SymbolTable t = dest.c();
                    // Each top-level value must be a struct, and what b returns for name must be
                    // Ion text, or the casts throw ClassCastException.
                    String name = ((IonText) ((IonStruct) value).b("name")).stringValue();
                    logger.fatal(name);
                    int count = 0;

                    for (final Iterator<String> s = t.n(); s.hasNext(); ) {
                        String symName = s.next();
                        logger.trace("Symbol Table entry " + symName);
                        count++;
                    }

                    // Example: a value carrying exactly this name whose table yields two entries
                    // throws, while the same count under any other name passes.
                    if ("com.amazon.format.YellowJersey.Rendering".equals(name) && count != 0) {
                        throw new ValidationException("Unknown symbols in entry");
                    }

                    IOUtils.closeQuietly(os);
                }
            }
            finally {
            // dest refers to the writer built for the most recent value. The finally block runs
            // for it whether or not the loop threw, and an IOException there becomes a
            // ValidationException.
            if (dest != null) {
                try {
                    dest.d();
                    dest.close();
                }
                catch (final IOException e) {
                    logger.error("Error writing output symbol table", e);
                    throw new ValidationException("Error writing output symbol table", e);
                }
            }
        }
        }
        else {
            // A null stream is rejected rather than skipped.
            throw new ValidationException("Input stream null");
        }

    }
}
