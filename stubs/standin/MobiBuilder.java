/* Stand-in for the native MOBI builder (kindlegen), an outside program that is not here. It builds
 * a plain master MOBI from an EPUB, a ZIP holding one, or an HTML file: the text of the spine
 * through the project's own MobiWriter, no images, and the source itself as a SRCS record, which
 * the strip tool stand-in extracts again. The MOBI is written next to the input as BASE.mobi (or
 * the -o name). Messages go to stdout as "Level:CODE: text". Run by bin/kindlegen. */
package standin;

import com.g.a.mobi.MobiWriter;
import com.g.a.mobi.PdbStore;
import com.g.a.mobi.RecordSource;
import com.g.a.mobi.RecordWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MobiBuilder {

    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*)</body>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern ROOTFILE = Pattern.compile("full-path=\"([^\"]+)\"");
    private static final Pattern ITEM = Pattern.compile("<(?:\\w+:)?item\\s[^>]*>");
    private static final Pattern ITEMREF = Pattern.compile("<(?:\\w+:)?itemref\\s[^>]*idref=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        String input = null;
        String outputName = null;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("-o ")) {
                outputName = arg.substring(3).trim();
            } else if (arg.equals("-o") || arg.equals("-locale") || arg.equals("-tempfolder") || arg.equals("-amzncreator")) {
                // The value after -locale, -tempfolder or -amzncreator is read and dropped, so
                // only -o has any effect here; the builder this imitates uses -locale to choose
                // the language of its messages, which in this stub always stay English.
                String value = args[++i];
                if (arg.equals("-o")) {
                    outputName = value;
                }
            } else if (!arg.startsWith("-")) {
                input = arg;
            }
        }
        if (input == null || !new File(input).isFile()) {
            System.out.println("Error:E1001: Input file not found: " + input);
            System.exit(1);
        }
        File source = new File(input).getAbsoluteFile();
        String base = source.getName().replaceFirst("\\.[^.]*$", "");
        System.out.println("Info:I1001: Building master MOBI from " + source.getName());
        String html;
        String lower = source.getName().toLowerCase();
        if (lower.endsWith(".epub") || lower.endsWith(".zip")) {
            html = readBook(source);
        } else if (lower.endsWith(".html") || lower.endsWith(".htm") || lower.endsWith(".xhtml") || lower.endsWith(".xht")) {
            html = body(new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8));
        } else {
            System.out.println("Error:E1002: Input type not supported: " + source.getName());
            System.exit(1);
            return;
        }
        if (html == null) {
            System.out.println("Error:E1003: No content found in " + source.getName());
            System.exit(1);
        }
        File output = new File(source.getParentFile(), outputName != null ? outputName : base + ".mobi");
        MobiWriter writer = new MobiWriter(new FileStore(output, Files.readAllBytes(source.toPath())));
        writer.writeText("<html><body>" + html + "</body></html>");
        writer.write(base, base);
        System.out.println("Info:I1002: MOBI file built: " + output.getName());
    }

    /** The bodies of the spine documents of an EPUB, in spine order, each on a new page; warns of each image left out. */
    private static String readBook(File book) throws IOException {
        try (ZipFile zip = new ZipFile(book)) {
            String container = read(zip, "META-INF/container.xml");
            Matcher rootfile = container == null ? null : ROOTFILE.matcher(container);
            if (rootfile == null || !rootfile.find()) {
                return null;
            }
            String opfPath = rootfile.group(1);
            String opf = read(zip, opfPath);
            if (opf == null) {
                return null;
            }
            String dir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            Map<String, String> hrefs = new HashMap<>();
            Matcher item = ITEM.matcher(opf);
            while (item.find()) {
                String id = attribute(item.group(), "id");
                String href = attribute(item.group(), "href");
                hrefs.put(id, href);
                String mediaType = attribute(item.group(), "media-type");
                if (mediaType != null && mediaType.startsWith("image/")) {
                    // Images are only reported and never stored in the book, whereas the builder
                    // this imitates embeds them as image records.
                    System.out.println("Warning:W1001: Image not embedded: " + href);
                }
            }
            StringBuilder html = new StringBuilder();
            Matcher itemref = ITEMREF.matcher(opf);
            while (itemref.find()) {
                String document = read(zip, dir + hrefs.get(itemref.group(1)));
                if (document == null) {
                    System.out.println("Warning:W1002: Spine item missing: " + itemref.group(1));
                } else {
                    html.append("<mbp:pagebreak/>").append(body(document));
                }
            }
            return html.toString();
        }
    }

    private static String attribute(String tag, String name) {
        Matcher value = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag);
        return value.find() ? value.group(1) : null;
    }

    private static String body(String document) {
        Matcher body = BODY.matcher(document);
        return body.find() ? body.group(1) : document;
    }

    private static String read(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Writes the database MobiWriter saves to one file and adds the source as a last SRCS record:
     * the record list of the header gets one more entry, and every offset moves by its 8 bytes.
     */
    private static class FileStore implements PdbStore {

        private final File file;
        private final byte[] source;

        FileStore(File file, byte[] source) {
            this.file = file;
            this.source = source;
        }

        public RecordSource openReader(String name) {
            return null;
        }

        public RecordWriter openWriter(String name, byte[] header) {
            final List<byte[]> records = new ArrayList<>();
            return new RecordWriter() {
                public boolean writeRecord(byte[] record) {
                    records.add(record);
                    return true;
                }

                public void finish() {
                    ByteArrayOutputStream srcs = new ByteArrayOutputStream();
                    srcs.writeBytes(new byte[] {'S', 'R', 'C', 'S', 0, 0, 0, 16, 0, 0, 0, 0, 0, 0, 0, 1});
                    srcs.writeBytes(source);
                    records.add(srcs.toByteArray());
                    int count = records.size();
                    int listEnd = 78 + count * 8;
                    byte[] head = new byte[listEnd + 2];
                    System.arraycopy(header, 0, head, 0, 76);
                    head[76] = (byte) (count >> 8);
                    head[77] = (byte) count;
                    int offset = head.length;
                    for (int k = 0; k < count; k++) {
                        int at = 78 + k * 8;
                        head[at] = (byte) (offset >> 24);
                        head[at + 1] = (byte) (offset >> 16);
                        head[at + 2] = (byte) (offset >> 8);
                        head[at + 3] = (byte) offset;
                        head[at + 7] = (byte) k;
                        offset += records.get(k).length;
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(head);
                        for (byte[] record : records) {
                            out.write(record);
                        }
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
        }

        public boolean exists(String name) {
            return false;
        }

        public Vector listEntries() {
            return new Vector();
        }

        public String getRootPath() {
            return file.getParent();
        }

        public long getModifiedTime(String name) {
            return 0;
        }

        public String getCreator(String name) {
            return "MOBI";
        }

        public String getType(String name) {
            return "BOOK";
        }

        public boolean isLocked(String name) {
            return false;
        }
    }
}
