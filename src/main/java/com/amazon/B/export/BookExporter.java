package com.amazon.B.export;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.svg.convert.SvgConverter;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.B.c.c.serialization.BookSerializer;

import java.io.IOException;

/**
 * Builds a new book around a converted SVG source and writes it out as a single serialized file.
 */
public class BookExporter {

    public BookExporter() {
    }

    /**
     * Converts the source at the given path and writes the resulting book.
     * 
     * @param sourcePath
     *            The input file
     * @param outputKfxPath
     *            The output file
     * @param toggleSetting
     *            Passed on to the conversion settings
     */
    public void export(String sourcePath, String outputKfxPath, final boolean toggleSetting) throws IOException, CheckedLoggingException {
        // The book must exist before the converter runs, because the converter is given this model
        // to create its elements in.
        DocumentModel dm = BookBuilder.createBook();
        SvgConverter converter = new SvgConverter(sourcePath, dm);
        ChoiceContainer svgContainer = converter.convert();

        writeContainer(dm, svgContainer, outputKfxPath, toggleSetting);
    }

    /**
     * Adds the container to a new storyline of the document and serializes the document to the given path.
     */
    private void writeContainer(final DocumentModel dm, ChoiceContainer container, String outKfxPath, final boolean toggleSetting) throws IOException,
            CheckedLoggingException {
        // The storyline is added under the first section of the first reading order, which
        // createBook sets up; a model built any other way may lack them.
        ContentNode storyline = BookBuilder.createStoryline(dm);
        storyline.addChild(container);

        BookSerializer ser = new BookSerializer();
        ConversionSettings settings = new ConversionSettings();
        // The flag is only copied into the conversion settings and is not read anywhere else in
        // this class.
        settings.setEnabled(toggleSetting);
        ser.resolve(dm, outKfxPath, settings);
    }
}
