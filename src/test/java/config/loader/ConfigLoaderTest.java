/*
 * Tests the configuration loader on a temp tree of .cfg files in global, app-group and app stages,
 * with keys of the form domain.realm.name and * as a wildcard. AppEnvironment holds static state,
 * so every test starts and ends with reset. The tests cover precedence, appended lists, $ROOT and
 * ^ escapes, nested maps, parse errors and the shipped configuration. They also run the dump and
 * checker programs as child JVMs.
 */
package config.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigLoaderTest {
    @TempDir
    Path root;

    @BeforeEach
    void writeTree() throws IOException {
        // Clears any state a previous test left before the files are written.
        AppEnvironment.reset();
        // Sets a generic and a prod greeting, a two-item list, a path under $ROOT and a dollar
        // escaped with ^.
        write("global/base.cfg",
                "# shared\n"
                + "*.*.greeting = \"hello\";\n"
                + "prod.*.greeting = \"prod hello\";\n"
                + "*.*.tools = (a, b);\n"
                + "*.*.bin = $ROOT/bin;\n"
                + "*.*.price = ^$5;\n");
        // tools+ appends c to the inherited list, and level is set here so the app stage can
        // override it.
        write("appgroup/grp.cfg", "*.*.tools+ = (c);\n*.*.level = group;\n");
        write("app/myapp.cfg",
                "*.EU.greeting = \"eu hello\";\n"
                + "*.*.level = app;\n"
                + "*.*.section = { flag = true; name = \"a \\\"b\\\"\"; };\n");
    }

    @AfterEach
    void reset() {
        AppEnvironment.reset();
    }

    private void write(String name, String text) throws IOException {
        Path file = root.resolve("brazil-config").resolve(name);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private String[] args(String... more) {
        // Every call names root, app myapp and group grp; each test adds a domain and realm, and
        // sometimes overrides.
        List<String> all = new ArrayList<>(Arrays.asList("--root=" + root, "--app=myapp", "--appgroup=grp"));
        all.addAll(Arrays.asList(more));
        return all.toArray(new String[0]);
    }

    @Test
    void conformanceDumperPrintsTheMergedKeysSorted() {
        StringWriter out = new StringWriter();
        // dump returns 0 and writes the merged keys in file syntax, with the boolean quoted and
        // inner quotes escaped.
        assertEquals(0, ConformanceDumper.dump(args("--domain=test", "--realm=US"), new PrintWriter(out)));
        String dump = out.toString();
        assertTrue(dump.contains("*.*.greeting = \"hello\";\n"), dump);
        assertTrue(dump.contains("*.*.section = { flag = \"true\"; name = \"a \\\"b\\\"\"; };\n"), dump);
        assertTrue(dump.indexOf("*.*.bin =") < dump.indexOf("*.*.greeting ="), dump);

        AppEnvironment.reset();
        // Without an app and group, dump fails with status 1.
        assertEquals(1, ConformanceDumper.dump(new String[] {"--root=" + root, "--domain=test", "--realm=US"},
                new PrintWriter(new StringWriter())));
    }

    @Test
    void laterStagesAndMoreSpecificScopesWin() {
        AppEnvironment.initialize("myapp", "grp", args("--domain=prod", "--realm=EU"));
        // app (stage 4) beats global even though global has a domain-specific value
        assertEquals("eu hello", AppEnvironment.getString("greeting"));
        assertEquals("app", AppEnvironment.getString("level"));
        // The group's tools+ extends the global list, keeping its order.
        assertEquals(Arrays.asList("a", "b", "c"), AppEnvironment.getVector("tools"));
        assertEquals(root + "/bin", AppEnvironment.getString("bin"));
        // ^ escapes the dollar, so $5 is kept as text.
        assertEquals("$5", AppEnvironment.getString("price"));
        // The nested flag arrives as a string and needs converting.
        assertEquals(Boolean.TRUE, TypeConverters.asBoolean(((Map) AppEnvironment.getObject("section")).get("flag")));

        AppEnvironment.reset();
        AppEnvironment.initialize("myapp", "grp", args("--domain=prod", "--realm=US", "--level=cli"));
        // within global, prod.* beats *.* whatever the order; the command line beats every file
        assertEquals("prod hello", AppEnvironment.getString("greeting"));
        assertEquals("cli", AppEnvironment.getString("level"));
        // defaults loaded by the program stay under the files' values
        AppEnvironment.setStringValue("*.*.level = default; *.*.fresh = yes;", "defaults");
        assertEquals("cli", AppEnvironment.getString("level"));
        // fresh appears in no file, so it comes from the defaults, and yes reads as true.
        assertEquals(Boolean.TRUE, AppEnvironment.getBoolean("fresh"));
        assertNull(AppEnvironment.getString("missing"));
    }

    @Test
    void aDollarSignEndingAValueIsKeptAsItIs() throws IOException {
        // A $ that ends a value has no name after it and stays literal.
        write("global/cost.cfg", "*.*.cost = \"5 $\";\n");
        AppEnvironment.initialize("myapp", "grp", args("--domain=test", "--realm=US"));
        assertEquals("5 $", AppEnvironment.getString("cost"));
    }

    @Test
    void malformedFilesAndArgumentsAreRejected() {
        ConfigException unterminated = assertThrows(ConfigException.class,
                () -> ConfigFileParser.read(new StringReader("*.*.a = b;\n*.*.c = \"open;\n"), "f.cfg"));
        assertTrue(unterminated.getMessage().contains("f.cfg, line 3"), unterminated.getMessage());
        // An unclosed list and a key without domain and realm parts are also errors.
        assertThrows(ConfigException.class, () -> ConfigFileParser.read(new StringReader("*.*.a = (x, y;"), "f"));
        assertThrows(ConfigException.class, () -> ConfigFileParser.read(new StringReader("nodomain = x;"), "f"));
        assertThrows(ConfigException.class, () -> AppEnvironment.initialize("a", "b", new String[] {"--domain=x"}));
    }

    @Test
    void theProgramsConfigurationHasWhatTheConverterReads() throws Exception {
        // Finds the shipped app configuration on the class path; three steps up from that file is
        // the install folder, used as root.
        File app = new File(getClass().getResource("/brazil-config/app/YJConversion.cfg").toURI());
        String installDir = app.getParentFile().getParentFile().getParent();
        AppEnvironment.initialize("YJConversion", "kindle-conv",
                new String[] {"--realm=USAmazon", "--domain=all", "--machine=localhost", "--root=" + installDir});
        assertEquals(installDir + "/bin/kindlegen", AppEnvironment.getVector("KindlegenCommand").get(0));
        assertEquals(installDir + "/bin/striptool", AppEnvironment.getVector("StripSourceCommand").get(0));
        assertEquals(installDir + "/bin/phantomjs", AppEnvironment.getString("path_phantomjs"));
        for (String type : new String[] {"EditingConversion-cyborg-v1", "Reflowable-conversion-Ingestion",
                "FixedLayout-conversion-Ingestion"}) {
            // Each conversion type's map must turn on failing for non-validated styles.
            assertEquals("true", AppEnvironment.getMap(type).get("Fail-For-Non-Validated-Styles"), type);
        }
    }

    private static Process run(String main, String... args) throws IOException {
        // Starts a main class in a new JVM with the same java home and class path, discarding
        // stderr so only stdout is read.
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), main));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    }

    @Test
    void configDumperPrintsTheMergedConfiguration() throws Exception {
        Process dumper = run("config.loader.ConfigDumper", args("--domain=test", "--realm=US"));
        // Stdout is read to the end before waitFor, so the child cannot block on a full pipe.
        String out = new String(dumper.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, dumper.waitFor());
        assertTrue(out.startsWith("Domain = test\nRealm = US\nApplication Group = grp\nApplication Name = myapp\n"), out);
        assertTrue(out.contains("*.*.tools+ = (\"a\", \"b\", \"c\");"), out);
    }

    @Test
    void configFileCheckerListsTheBrokenFiles() throws Exception {
        // The brace is never closed, so this file cannot be parsed.
        write("global/broken.cfg", "*.*.a = {x = 1;\n");
        Path good = root.resolve("brazil-config/global/base.cfg");
        Path bad = root.resolve("brazil-config/global/broken.cfg");
        Process checker = run("config.loader.ConfigFileChecker", good.toString(), bad.toString());
        String out = new String(checker.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Exit status 1, and a report naming only the broken file.
        assertEquals(1, checker.waitFor());
        assertEquals("The following 1 file(s) failed\n" + bad + "\n", out);
    }
}
