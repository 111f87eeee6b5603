package com.amazon.yj.i.dump;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.adapter.common.app.EpubAdapterApp;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.factory.SerializerFactory;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes books (a one-section reflowable book of text paragraphs with the project's book builder and
 * serializer, an EPUB) and runs the tools on them in their own JVM, as the converter does.
 */
public final class TestBooks
{
    /** A PNG of one red pixel. */
    public static final byte[] RED_PNG = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    /**
     * Shared start of every XHTML page; the caller appends the title and closes it. The epub
     * namespace is declared for epub:type in the nav.
     */
    private static final String XHTML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" "
        + "xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>";

    /**
     * Holds only static helpers.
     */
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

    /**
     * Writes an EPUB 3 in the language nn (one the language groups still name; their other lists are blank literals): each
     * chapter body, under HEAD, as OEBPS/chN.xhtml, listed in a nav document, and FILES, each a name under OEBPS/ followed by
     * its text or bytes (left out when null). cover.png is the cover image; a viewport in HEAD makes the book fixed-layout.
     */
    public static Path epub(final Path epub, final String head, final List<String> chapters, final Object... files) throws Exception
    {
        final StringBuilder manifest = new StringBuilder();
        final StringBuilder spine = new StringBuilder();
        final StringBuilder nav = new StringBuilder();
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(epub))) {
            // The mimetype entry comes first, as EPUB containers expect.
            put(zip, "mimetype", "application/epub+zip");
            // Points reading systems at OEBPS/content.opf.
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // Chapters are numbered from 1: chapters.get(i - 1) becomes chI.xhtml with manifest id
            // cI, and its title is the number.
            for (int i = 1; i <= chapters.size(); i++) {
                manifest.append("<item id=\"c" + i + "\" href=\"ch" + i + ".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c" + i + "\"/>");
                nav.append("<li><a href=\"ch" + i + ".xhtml\">" + i + "</a></li>");
                put(zip, "OEBPS/ch" + i + ".xhtml", XHTML + i + "</title>" + head + "</head><body>" + chapters.get(i - 1) + "</body></html>");
            }
            // files is read as name and content pairs. An odd length throws at files[i + 1]. A
            // null content leaves the entry out of both the zip and the manifest.
            for (int i = 0; i < files.length; i += 2) {
                final String name = (String) files[i];
                if (files[i + 1] != null) {
                    // The id drops any folders and everything from the first dot, so
                    // "img/cover.png" gives "cover". Anything not .png or .css is declared a
                    // TrueType font, and only cover.png is marked as the cover image.
                    manifest.append("<item id=\"" + name.replaceAll("^.*/|\\..*$", "") + "\" href=\"" + name + "\" media-type=\""
                        + (name.endsWith(".png") ? "image/png" : name.endsWith(".css") ? "text/css" : "application/x-font-ttf")
                        + (name.equals("cover.png") ? "\" properties=\"cover-image" : "") + "\"/>");
                    zip.putNextEntry(new ZipEntry("OEBPS/" + name));
                    // byte[] contents are written as they are; any other non-null value must be a
                    // String or the cast fails.
                    zip.write(files[i + 1] instanceof byte[] bytes ? bytes : ((String) files[i + 1]).getBytes(StandardCharsets.UTF_8));
                }
            }
            // The nav comes after the loop because it needs the collected chapter links.
            put(zip, "OEBPS/nav.xhtml", XHTML + "Contents</title></head><body><nav epub:type=\"toc\"><ol>" + nav + "</ol></nav></body></html>");
            // The package comes last because it needs the full manifest and spine. The cover meta
            // names the id "cover", which is what cover.png gets.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "version=\"3.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:title>Small Book</dc:title><dc:language>nn</dc:language><dc:identifier id=\"uid\">urn:uuid:1</dc:identifier>"
                + (head.contains("viewport") ? "<meta property=\"rendition:layout\">pre-paginated</meta>" : "")
                + (manifest.indexOf("cover-image") < 0 ? "" : "<meta name=\"cover\" content=\"cover\"/>")
                + "</metadata><manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                + manifest + "</manifest><spine>" + spine + "</spine></package>");
        }
        return epub;
    }

    /** Adds an entry of the given text to the zip. */
    public static void put(final ZipOutputStream zip, final String name, final String text) throws Exception
    {
        // putNextEntry closes the previous entry, so no closeEntry is needed.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs EpubAdapterApp on epub in a new JVM with the preprocessor and rasterizer stand-ins of stubs/, asserts that it
     * exits 0 (its output the message) and returns the YJ book that it writes, out/book/book.kdf.
     */
    public static Path adapt(final Path epub, final Path out, final Path tmp) throws Exception
    {
        final ProcessBuilder adapter = new ProcessBuilder();
        // Both paths resolve against the working directory of the test run.
        adapter.environment().put("phantomjs_home_dir", new File("stubs").getAbsolutePath());
        adapter.environment().put("js_scripts_home_dir", new File("stubs").getAbsolutePath());
        final List<String> result = run(adapter, EpubAdapterApp.class, epub.toString(), Files.createDirectories(out).toString(),
            Files.createDirectories(tmp).toString());
        assertEquals("0", result.get(0), result.get(1));
        return out.resolve("book/book.kdf");
    }

    /** Runs main in a new JVM (configuration from the class path); returns the exit code followed by the output. */
    public static List<String> run(final Class<?> main, final String... args) throws Exception
    {
        // The builder's command here is a JVM option, not a program; the other run puts java in
        // front of it. The option is one argument, spaces and all.
        return run(new ProcessBuilder("-Denv.BRAZIL_CONFIG=--classpathConfig=true --domain=all --realm=USAmazon"), main, args);
    }

    /** Runs main in a new JVM with the child's environment and, as its command, JVM options; returns the exit code and output. */
    public static List<String> run(final ProcessBuilder child, final Class<?> main, final String... args) throws Exception
    {
        // command() is the builder's own list, so the edits below change what gets started.
        final List<String> command = child.command();
        // java and the library path go before any options already in the list; class path, main
        // class and args go after.
        command.addAll(0, List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Djava.library.path=" + System.getProperty("java.library.path")));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(Arrays.asList(args));
        final Process process = child.redirectErrorStream(true).start();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        // The exit code goes first, as a string, so one list can carry both values.
        return Arrays.asList(String.valueOf(process.waitFor()), out.toString(StandardCharsets.UTF_8));
    }
}
