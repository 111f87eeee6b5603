package com.amazon.yj.i.dump;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.factory.SerializerFactory;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes a one-section reflowable book of text paragraphs with the project's book builder and
 * serializer, and runs the tools on it in their own JVM, as the converter does.
 */
public final class TestBooks
{
    private TestBooks()
    {
    }

    /** Returns the path of the book.kdf that the book serializer writes under dir. */
    public static Path write(final Path dir, final String... paragraphs) throws Exception
    {
        final DocumentModel book = BookBuilder.createBook();
        final ContentNode storyline = BookBuilder.createStoryline(book);
        for (final String text : paragraphs) {
            final ScrollableContainer paragraph = book.getModelFactory().createScrollableContainer();
            paragraph.setText(text);
            storyline.addChild(paragraph);
        }
        return write(dir, book);
    }

    /** Writes the given book as dir/book.kdf with the book serializer and returns its path. */
    public static Path write(final Path dir, final DocumentModel book) throws Exception
    {
        final Path file = Files.createDirectories(dir).resolve("book.kdf");
        final ConversionSettings settings = new ConversionSettings();
        settings.setResourcePath("KindleConversion");
        SerializerFactory.createSerializer().resolve(book, file.toString(), settings);
        return file;
    }

    /** Runs main in a new JVM (configuration from the class path); returns the exit code followed by the output. */
    public static List<String> run(final Class<?> main, final String... args) throws Exception
    {
        final List<String> command = new ArrayList<String>(Arrays.asList(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-Denv.BRAZIL_CONFIG=--classpathConfig=true --domain=all --realm=USAmazon",
            "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(Arrays.asList(args));
        final Process child = new ProcessBuilder(command).redirectErrorStream(true).start();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = child.getInputStream()) {
            in.transferTo(out);
        }
        return Arrays.asList(String.valueOf(child.waitFor()), out.toString(StandardCharsets.UTF_8));
    }
}
