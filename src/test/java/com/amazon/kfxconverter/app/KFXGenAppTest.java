/*
 * Each test calls convert(), which starts a separate java process from the installation that
 * install() builds once. It then reads the JSON report the run leaves under conv_metrics in the
 * output folder, or the shared log. The static temp folder dir is shared by the whole class:
 * install() fills dir/install, each test uses its own subfolder as both -tmpdir and -outdir, and
 * run() sends every child's output to dir/log.txt. Tests judge a run only by the files it leaves,
 * never by its exit code.
 */
package com.amazon.kfxconverter.app;

import static com.amazon.yj.i.dump.TestBooks.put;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the converter as a user does, in a JVM of its own, from an installation folder made by
 * build/install.sh from this build. The steps that stop (process EPUB at EpubProcessor's blank
 * output formats, and the YJ steps after it) are reported as failed or not run.
 */
class KFXGenAppTest
{
    @TempDir
    static Path dir;

    /**
     * Set by install() and read by convert().
     */
    static Path install;

    private static final String MAIN = "com.amazon.kfxconverter.app.KFXGenApp";

    @BeforeAll
    static void install() throws Exception
    {
        // The parent of the location the test classes were loaded from, handed to the script as
        // the build to install.
        Path build = Paths.get(KFXGenAppTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        install = dir.resolve("install");
        // The script path is relative, so the tests must run from the project root; a nonzero exit
        // fails the @BeforeAll method and with it every test.
        assertEquals(0, run(new ProcessBuilder("sh", "build/install.sh", build.toString(), install.toString())));
    }

    @Test
    void convertsAnEpubThroughEachStep() throws Exception
    {
        Path out = dir.resolve("epub");
        Path epub = writeEpub(Files.createDirectories(out).resolve("book.epub"));
        // No extra JVM options are passed; convert() adds the folders, the classpath and the main
        // class.
        convert(List.of(), out, "-input", epub.toString());

        JSONObject metrics = report(out).getJSONObject("CONV_MET");
        JSONObject steps = metrics.getJSONObject("PROCESS_STATUS");
        // Only the presence of each step's status is required here, since later steps may stop; CM
        // alone must report 1 and leave a master MOBI on disk.
        for (String step : new String[] {"PEPUB", "CM", "CY"}) {
            assertTrue(steps.has(step), steps.toString());
        }
        assertEquals("1", steps.getString("CM"));
        assertTrue(new File(metrics.getString("PATH_TO_MASTERMOBI")).isFile(), metrics.toString());
    }

    @Test
    void reportsAnInputTypeItCannotConvert() throws Exception
    {
        Path out = Files.createDirectories(dir.resolve("txt"));
        // A plain-text input, a type the converter is expected to turn away.
        Path text = Files.write(out.resolve("notes.txt"), "notes".getBytes(StandardCharsets.UTF_8));
        convert(List.of(), out, "-input", text.toString());

        // The error list must be exactly ["5"], with no other codes.
        assertEquals("[\"5\"]", report(out).getJSONObject("CONV_MET").getJSONArray("KPR_ERRORS").toString());
    }

    @Test
    void reportsASourceItCannotCopyToItsWorkFolder() throws Exception
    {
        Path out = Files.createDirectories(dir.resolve("nocopy"));
        Path epub = writeEpub(out.resolve("book.epub"));
        // A plain file named conv_tmp sits where the converter derives its work folder (tmpdir
        // plus conv_tmp), so copying the source into that folder cannot succeed.
        Files.write(out.resolve("conv_tmp"), new byte[] {0});
        convert(List.of(), out, "-input", epub.toString());

        assertEquals("[\"1\"]", report(out).getJSONObject("CONV_MET").getJSONArray("KPR_ERRORS").toString());
    }

    @Test
    void stopsAWordDocumentAtTheLicenceCheck() throws Exception
    {
        Path out = Files.createDirectories(dir.resolve("docx"));
        Path docx = out.resolve("letter.docx");
        // A minimal Word package of two parts: the content-types part, which declares
        // word/document.xml as the main document, and that document holding one paragraph.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx.toFile()))) {
            put(zip, "[Content_Types].xml", "<?xml version=\"1.0\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                + "<Default Extension=\"xml\" ContentType=\"application/xml\"/><Override PartName=\"/word/document.xml\" "
                + "ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>");
            put(zip, "word/document.xml", "<?xml version=\"1.0\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
                + "<w:body><w:p><w:r><w:t>Dear reader.</w:t></w:r></w:p></w:body></w:document>");
        }
        convert(List.of(), out, "-input", docx.toString());

        JSONObject metrics = report(out).getJSONObject("CONV_MET");
        // The stopped step WC must report 0, unlike the 1 that CM reports in the EPUB test, and
        // the MOBI status must be 0 as well.
        assertEquals("0", metrics.getJSONObject("PROCESS_STATUS").getString("WC"), metrics.toString());
        assertEquals("0", metrics.getString("MOBI_CONVERSION_STATUS"));
    }

    @Test
    void makesTheLocationMapOfAYjBookAndAMobi() throws Exception
    {
        Path out = Files.createDirectories(dir.resolve("locmap"));
        // One-byte placeholder files: the test only requires that a CPL step was recorded with
        // both a status and a latency, not that it succeeded.
        Path book = Files.write(out.resolve("book.kdf"), new byte[] {0});
        Path mobi = Files.write(out.resolve("book.mobi"), new byte[] {0});
        convert(List.of(), out, "-locmap", "-yj", book.toString(), "-mobi", mobi.toString());

        JSONObject metrics = report(out).getJSONObject("CONV_MET");
        assertTrue(metrics.getJSONObject("PROCESS_STATUS").has("CPL"), metrics.toString());
        assertTrue(metrics.getJSONObject("LATENCIES").has("CPL"), metrics.toString());
    }

    @Test
    void aPreviewRunsTheFontAnalyzerOfTheInstallation() throws Exception
    {
        Path out = dir.resolve("preview");
        Path epub = writeEpub(Files.createDirectories(out).resolve("book.epub"));
        // The JVM options go in before the classpath and main class. They open java.nio.charset to
        // unnamed modules, point epub_utilities_home_dir at the installation's EpubUtilities, and
        // set the log level to INFO, the level at which the checked line is expected to appear.
        convert(List.of("--add-opens", "java.base/java.nio.charset=ALL-UNNAMED", "-Depub_utilities_home_dir="
            + install.resolve("EpubUtilities"), "-Dorg.apache.logging.log4j.level=INFO"), out, "-client", "preview", "-input", epub.toString());

        // run() sent this child's output to dir/log.txt, so the search covers this run's log
        // alone.
        String log = new String(Files.readAllBytes(dir.resolve("log.txt")), StandardCharsets.UTF_8);
        assertTrue(log.contains("fonts left unchanged"), log);
    }

    /** Runs the installation's converter with the JVM options and args, its folders out. */
    private static void convert(List<String> options, Path out, String... args) throws Exception
    {
        // The installation's bundled JDK, not the JVM running the tests.
        List<String> command = new ArrayList<>(List.of(install.resolve("jdk/bin/java").toString()));
        command.addAll(options);
        command.addAll(List.of("-Djava.library.path=" + install.resolve("lib"), "-cp", install.resolve("lib") + File.separator + "*",
            MAIN, "-libdir", install.toString(), "-tmpdir", out.toString(), "-outdir", out.toString()));
        command.addAll(Arrays.asList(args));
        // The exit code is dropped; callers inspect the report or log instead.
        run(new ProcessBuilder(command));
    }

    private static JSONObject report(Path out) throws Exception
    {
        // Throws if the run wrote no report, which fails the calling test.
        return new JSONObject(new String(Files.readAllBytes(out.resolve("conv_metrics/conv_metrics.json")), StandardCharsets.UTF_8));
    }

    private static int run(ProcessBuilder process) throws Exception
    {
        // stdout and stderr are merged and written to dir/log.txt, replacing the previous run's
        // log.
        Process started = process.redirectErrorStream(true).redirectOutput(dir.resolve("log.txt").toFile()).start();
        // A process still running after five minutes fails the test.
        assertTrue(started.waitFor(5, TimeUnit.MINUTES));
        // Reached only after waitFor returned true, so the process has ended and exitValue() does
        // not throw.
        return started.exitValue();
    }

    /** An EPUB of two chapters and an image. */
    static Path writeEpub(Path epub) throws Exception
    {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub.toFile()))) {
            // EPUB requires mimetype as the first entry, stored uncompressed; a STORED entry needs
            // its size and CRC-32 set before putNextEntry, or the zip stream rejects it.
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry stored = new ZipEntry("mimetype");
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            stored.setCrc(crc.getValue());
            zip.putNextEntry(stored);
            zip.write(mimetype);
            // container.xml names OEBPS/content.opf as the package document.
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // The manifest lists both chapters, the image and the NCX; the spine orders ch1 before
            // ch2 and names ncx as its table of contents.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Two Chapters</dc:title><dc:language>en</dc:language><dc:identifier id=\"id\">two-chapters</dc:identifier></metadata>"
                + "<manifest><item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"img\" href=\"images/dot.png\" media-type=\"image/png\"/><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/><docTitle><text>Two Chapters</text></docTitle><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>One</text></navLabel><content src=\"ch1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Two</text></navLabel><content src=\"ch2.xhtml\"/></navPoint></navMap></ncx>");
            // Only chapter one carries the image, referenced relative to OEBPS.
            put(zip, "OEBPS/ch1.xhtml", chapter("One", "<img src=\"images/dot.png\" alt=\"dot\"/>"));
            put(zip, "OEBPS/ch2.xhtml", chapter("Two", ""));
            zip.putNextEntry(new ZipEntry("OEBPS/images/dot.png"));
            // The image bytes, written with the default deflate method like the other entries.
            zip.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        }
        return epub;
    }

    private static String chapter(String name, String image)
    {
        // For example, chapter("Two", "") gives the title Two, the heading Chapter Two and one
        // paragraph, with no image.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + name
            + "</title></head><body><h1>Chapter " + name + "</h1><p>The text of chapter " + name + ".</p>" + image + "</body></html>";
    }
}
