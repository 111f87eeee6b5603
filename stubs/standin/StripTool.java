/* Stand-in for the source strip tool, an outside program that is not here. It takes a MOBI and
 * -outdir=DIR and writes the source embedded in the book's SRCS record to DIR, as BASE.epub when it
 * is an EPUB and BASE.zip otherwise. A book without one, or with encrypted text, is refused with
 * exit code 1. Run by bin/striptool. */
package standin;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class StripTool {

    private static final byte[] EPUB_MIMETYPE = "mimetypeapplication/epub+zip".getBytes(StandardCharsets.US_ASCII);

    public static void main(String[] args) throws Exception {
        String input = null;
        File outDir = null;
        for (String arg : args) {
            if (arg.startsWith("-outdir=")) {
                outDir = new File(arg.substring("-outdir=".length()));
            } else if (!arg.startsWith("-")) {
                input = arg;
            }
        }
        if (input == null || outDir == null || !new File(input).isFile()) {
            System.out.println("Usage: striptool BOOK -outdir=DIR");
            System.exit(1);
        }
        ByteBuffer book = ByteBuffer.wrap(Files.readAllBytes(new File(input).toPath()));
        int count = book.getShort(76) & 0xFFFF;
        int first = book.getInt(78);
        if (book.getShort(first + 12) != 0) {
            System.out.println("The book is encrypted; its source is not extracted.");
            System.exit(1);
        }
        for (int k = 0; k < count; k++) {
            int start = book.getInt(78 + k * 8);
            int end = k + 1 < count ? book.getInt(78 + (k + 1) * 8) : book.capacity();
            if (end - start > 16 && book.getInt(start) == 0x53524353) {
                byte[] source = Arrays.copyOfRange(book.array(), start + 16, end);
                boolean epub = source.length > 30 + EPUB_MIMETYPE.length
                        && Arrays.equals(Arrays.copyOfRange(source, 30, 30 + EPUB_MIMETYPE.length), EPUB_MIMETYPE);
                String base = new File(input).getName().replaceFirst("\\.[^.]*$", "");
                outDir.mkdirs();
                File output = new File(outDir, base + (epub ? ".epub" : ".zip"));
                Files.write(output.toPath(), source);
                System.out.println("Source written to " + output);
                return;
            }
        }
        System.out.println("The book holds no source.");
        System.exit(1);
    }
}
