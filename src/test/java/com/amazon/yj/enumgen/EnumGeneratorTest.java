package com.amazon.yj.enumgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.yj.enumgen.error.EnumGenerationException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnumGeneratorTest
{
    @TempDir
    Path dir;

    @Test
    void mainFillsTheTemplateWithTheDeclarationsOfTheDataFiles() throws Exception
    {
        // The arguments are the output folder, the package and the enum name; main writes
        // <name>.java into that folder.
        EnumGenerator.main(new String[] {dir.toString(), "com.example", "SoftHyphens"});

        final String source = new String(Files.readAllBytes(dir.resolve("SoftHyphens.java")), StandardCharsets.UTF_8);
        // Each declaration becomes NAME("type", "value"), with a comma. A lone ";" follows the
        // last one.
        assertTrue(source.contains("public enum SoftHyphens\n{\nSHY(\"hyphen\", \"shy\"),\n"), source);
        assertTrue(source.contains("ZWNJ(\"hyphen\", \"zwnj\"),\n;\n") && source.contains("    SoftHyphens(final String type"), source);
    }

    @Test
    void onlyDeclarationsBetweenBeginAndEndCount() throws Exception
    {
        // Only the declaration between BEGIN and END counts. BEGIN supplies the type and the
        // upper-cased value gives the constant name. A DECLARE without parentheses is skipped.
        final Path data = Files.write(dir.resolve("x.data"), Arrays.asList("DECLARE( a, \"before\")", "BEGIN \"kind\"",
            "DECLARE( b, \"inside\")", "DECLARE \"no-closing-part\"", "END", "DECLARE( c, \"after\")"));
        assertEquals(Arrays.asList("INSIDE(\"kind\", \"inside\"),"), EnumGenerator.parseEnums(data.toFile()));
    }

    @Test
    void mainWantsThreeArguments()
    {
        // One argument instead of three throws.
        assertThrows(EnumGenerationException.class, () -> EnumGenerator.main(new String[] {dir.toString()}));
    }
}
