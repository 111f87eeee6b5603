package com.amazon.yj.compare.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComparatorCliTest
{
    @TempDir
    Path dir;

    /**
     * Writes a 40x30 PNG into the temp folder: columns left of split are white, the rest black.
     * Split 0 gives an all-black image and 20 gives a left-white half.
     */
    private Path image(final String name, final int split) throws Exception
    {
        final BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, x < split ? 0xffffff : 0);
            }
        }
        final File file = dir.resolve(name).toFile();
        ImageIO.write(image, "png", file);
        return file.toPath();
    }

    private String compare(final Path first, final Path second) throws Exception
    {
        // The comparator program is looked up as KindleImageComparator under ImageComparator.root.
        final Path bin = Files.createDirectories(dir.resolve("bin"));
        // The script hands its arguments to ImageComparator in a JVM with the same java.home and
        // class path. It needs /bin/sh to run.
        final Path program = Files.write(bin.resolve("KindleImageComparator"), Arrays.asList("#!/bin/sh",
            "exec '" + Path.of(System.getProperty("java.home"), "bin", "java") + "' -cp '" + System.getProperty("java.class.path")
                + "' standin.ImageComparator \"$@\""));
        // Without the executable bit the CLI cannot start the script as a program.
        program.toFile().setExecutable(true);
        // The CLI runs in its own JVM so the ImageComparator.root property reaches it; stderr is
        // merged into stdout.
        final Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-DImageComparator.root=" + bin, "-cp", System.getProperty("java.class.path"), ComparatorCli.class.getName(),
            first.toString(), second.toString(), dir.toString()).redirectErrorStream(true).start();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is drained before waitFor so the child cannot stall on a full pipe.
        try (InputStream in = child.getInputStream()) {
            in.transferTo(out);
        }
        assertEquals(0, child.waitFor(), out.toString(StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void theScoreOfTheComparatorIsPrintedAndItsResultFileRemoved() throws Exception
    {
        // 20 of the 40 columns differ between these two images, and the score printed for that is
        // 50.
        assertTrue(compare(image("half.png", 20), image("inverse.png", 0)).contains("Java Similarity Score :: 50"));
        // The comparator's .json result must be gone from the folder afterwards.
        try (var files = Files.list(dir)) {
            assertTrue(files.noneMatch(f -> f.getFileName().toString().endsWith(".json")));
        }
    }
}
