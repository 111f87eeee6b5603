package com.amazon.mobi.dump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.mobi.location.LocationMapReader;
import com.g.a.mobi.FilePdbStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The two dumper jobs, each run as the program runs it: a child process told where its tool is. */
class MobiDumpersTest {
    @TempDir
    Path dir;

    private static final String HTML = "<html><head><title>T</title></head><body><p>Caf&eacute; \u00fcber</p>"
            + "<mbp:pagebreak/><p>Next <b>page</b></p></body></html>";

    @Test
    void contentDumperLeavesTheTextRunsAndBreaksOfTheBodyAtTheirBytePositions() throws Exception {
        File book = FilePdbStore.writeBook(dir.toFile(), "b.mobi", "T", HTML);
        File out = Files.createDirectory(dir.resolve("out")).toFile();

        run(MobiContentDumperMain.class, "mobi_content_dumper", "standin.ContentDumper", book.getPath(), "dump_mobi7", out.getPath());

        JSONObject metadata = (JSONObject) JSONValue.parse(Files.readString(out.toPath().resolve("m7_metadata.json")));
        assertEquals("utf-8", metadata.get("encoding"));
        JSONArray data = (JSONArray) ((JSONObject) JSONValue.parse(Files.readString(out.toPath().resolve("m7_0.json")))).get("data");
        byte[] text = HTML.getBytes(StandardCharsets.UTF_8);
        StringBuilder seen = new StringBuilder();
        for (Object o : data) {
            JSONObject entry = (JSONObject) o;
            int position = ((Long) entry.get("position")).intValue();
            String content = (String) entry.get("content");
            seen.append(entry.get("type")).append(content == null ? "" : ":" + content).append(' ');
            if (content != null) {
                assertEquals(content, new String(text, position, content.getBytes(StandardCharsets.UTF_8).length, StandardCharsets.UTF_8));
            } else {
                assertEquals("<mbp:pagebreak", new String(text, position, 14, StandardCharsets.UTF_8));
            }
        }
        assertEquals("1:Caf&eacute; \u00fcber 8 1:Next  1:page ", seen.toString());
    }

    @Test
    void contentDumperPrintsUsageForAWrongArgumentCountAndRefusesAFolderInUse() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            MobiContentDumperMain.main(new String[] {"b.mobi", "dump_mobi7"});
        } finally {
            System.setOut(out);
        }
        assertEquals("Usage: <input-file-path> <file-type> <output-directory>", printed.toString().trim());

        File book = FilePdbStore.writeBook(dir.toFile(), "b.mobi", "T", HTML);
        assertThrows(IllegalArgumentException.class,
                () -> MobiContentDumperMain.main(new String[] {book.getPath(), "dump_mobi7", dir.toString()}));
        assertThrows(NullPointerException.class,
                () -> MobiContentDumperMain.main(new String[] {book.getPath(), "DUMP_MOBI7", dir.resolve("x").toString()}));
    }

    @Test
    void locationDumperWritesTheMapThatLocationMapReaderReads() throws Exception {
        StringBuilder html = new StringBuilder("<html><body>");
        while (html.length() < 400) {
            html.append("<p>Some text</p>");
        }
        File book = FilePdbStore.writeBook(dir.toFile(), "b.azw3", "T", html.append("</body></html>").toString());
        File out = Files.createDirectory(dir.resolve("out")).toFile();

        run(Mobi8LocationDumperMain.class, "mobi8_location_dumper", "standin.LocationDumper", book.getPath(), out.getPath());

        Map<Integer, Integer> locations = new LocationMapReader(out.getPath()).loadLocationMap();
        assertEquals(Map.of(1, 0, 2, 150, 3, 300), locations);
    }

    /** Runs main in a child JVM whose environment names a launcher of the tool's stand-in. */
    private void run(Class<?> main, String toolVariable, String tool, String... args) throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        String classpath = System.getProperty("java.class.path");
        Path launcher = dir.resolve(tool);
        Files.writeString(launcher, "#!/bin/sh\nexec '" + java + "' -cp '" + classpath + "' " + tool + " \"$@\"\n");
        assertTrue(launcher.toFile().setExecutable(true));
        String[] command = new String[args.length + 4];
        command[0] = java;
        command[1] = "-cp";
        command[2] = classpath;
        command[3] = main.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put(toolVariable, launcher.toString());
        Process process = builder.start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
    }
}
