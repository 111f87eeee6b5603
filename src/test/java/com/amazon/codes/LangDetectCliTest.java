/*
 * Checks the language detector two ways: through LangDetectCli.main, whose standard output is
 * captured and read line by line in argument order, and through best(), which calls the detector
 * directly on a string. Files are written as UTF-8 to a per-test temporary directory.
 */
package com.amazon.codes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LangDetectCliTest {
    @TempDir
    Path dir;

    private Path write(String name, String text) throws IOException {
        Path file = dir.resolve(name);
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Feeds the text to the detector from getLanguage() and returns the language of matches[0], or
     * null when recognize() returns null; a non-null array is taken to hold at least one match.
     */
    private static String best(String text) {
        LanguageDetector detector = LanguageDetector.getLanguage();
        detector.setText(new StringReader(text));
        LanguageDetector.Match[] matches = detector.recognize();
        return matches == null ? null : matches[0].language;
    }

    @Test
    void printsTheLanguageOfEachFileAndReportsMissingOnes() throws IOException {
        Path french = write("fr.txt", "Le chat est dans la maison et il ne veut pas sortir avec les enfants.");
        Path empty = write("empty.txt", "");
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Output goes to a UTF-8 buffer with auto-flush, and the finally block puts the original
        // stream back so a failing main cannot leave later tests printing into the buffer.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            LangDetectCli.main(new String[] {french.toString(), empty.toString(), dir.resolve("none.txt").toString()});
        } finally {
            System.setOut(out);
        }
        // \R splits on any line break, so the checks hold for \n or \r\n endings; only the prefix
        // of the first line is compared, leaving the confidence figure unchecked.
        String[] lines = buffer.toString("UTF-8").split("\\R");
        assertTrue(lines[0].startsWith(french + " was recognized as fr with confidence "), lines[0]);
        assertEquals(empty + " was not recognized", lines[1]);
        assertEquals("file not found:" + dir.resolve("none.txt"), lines[2]);
    }

    @Test
    void tellsLanguagesOfOneScriptApartByTheirWords() {
        assertEquals("en", best("The weather was cold and the people of the town stayed at home with their books."));
        assertEquals("es", best("El perro no quiere salir de la casa porque hace frío y los niños están en el colegio."));
        assertEquals("pt", best("O cão não quer sair da casa porque está frio e as crianças estão na escola."));
        assertEquals("de", best("Der Hund will nicht aus dem Haus, weil es kalt ist und die Kinder in der Schule sind."));
    }

    @Test
    void tellsScriptsAndChineseFormsApart() {
        assertEquals("ru", best("Собака не хочет выходить из дома, потому что холодно."));
        assertEquals("ja", best("犬は寒いので家から出たくないです。"));
        // Both Chinese sentences say the same thing and differ only in simplified versus
        // traditional characters, so the form of the characters decides the tag.
        assertEquals("zh-Hans", best("这个国家的人们说时间过得很快。"));
        assertEquals("zh-Hant", best("這個國家的人們說時間過得很快。"));
    }

    @Test
    void findsNothingInTextWithoutLetters() {
        assertNull(best("12345 67 -- 89 !!"));
    }
}
