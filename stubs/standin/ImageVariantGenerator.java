/* Stand-in for the image processor (YJImageVariantGenerator / KindleImageProcessor), an outside
 * program that is not here. It makes no image variants: it checks that the book named by
 * --input-mkfx-dir and --book-name holds a book.kdf, creates --output-dir and --temp-dir, and exits
 * 0, or 1 when the book is missing. Run by bin/YJImageVariantGenerator. */
package standin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageVariantGenerator {

    public static void main(String[] args) {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        File book = new File(new File(String.valueOf(options.get("--input-mkfx-dir")),
                String.valueOf(options.get("--book-name"))), "book.kdf");
        if (!book.isFile()) {
            System.out.println("Book not found: " + book);
            System.exit(1);
        }
        for (String dir : new String[] {"--output-dir", "--temp-dir"}) {
            if (options.containsKey(dir)) {
                new File(options.get(dir)).mkdirs();
            }
        }
        System.out.println("No image variants made for " + book);
    }
}
