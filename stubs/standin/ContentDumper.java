/* Stand-in for the MOBI content dumper (MobiContentDumper), an outside program that is not here.
 * Usage: dump_mobi7|dump_mobi8 BOOK -outdir=DIR. It reads the book's text through the project's
 * MobiBook (a protected book is refused) and writes into DIR, for dump_mobiN, mN_metadata.json
 * ({"encoding": ...}) and mN_0.json: {"data": [...]}, one entry a text run of the body
 * (type 1, "content" its raw text), image (type 2) or page break (type 8), each at the byte
 * position where it starts in the book's text. Run by bin/MobiContentDumper. */
package standin;

import com.amazon.kindlegen.PreviewMetadata;
import com.amazon.mobi.pdb.StubBookSource;
import com.fentalix.reader.cache.MobiBook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ContentDumper {

    public static void main(String[] args) throws Exception {
        if (args.length != 3 || !args[0].matches("dump_mobi[78]") || !args[2].startsWith("-outdir=")) {
            System.out.println("Usage: dump_mobi7|dump_mobi8 <book> -outdir=<directory>");
            System.exit(2);
        }
        String prefix = "m" + args[0].charAt(args[0].length() - 1);
        File outDir = new File(args[2].substring("-outdir=".length()));
        MobiBook book = new MobiBook(args[1], new StubBookSource(), new PreviewMetadata());
        String encoding = book.header.textEncoding == 65001 ? "utf-8" : "windows-1252";
        JSONArray data = new JSONArray();
        try {
            StringBuilder text = new StringBuilder();
            int[] positions = readText(book, text);
            dump(text.toString(), positions, data);
        } finally {
            book.close();
        }
        JSONObject metadata = new JSONObject();
        metadata.put("encoding", encoding);
        write(new File(outDir, prefix + "_metadata.json"), metadata, "US-ASCII");
        JSONObject dump = new JSONObject();
        dump.put("data", data);
        write(new File(outDir, prefix + "_0.json"), dump, encoding);
    }

    /** The text of the book into text; returns the byte position of each of its chars. */
    static int[] readText(MobiBook book, StringBuilder text) {
        int[] positions = new int[1024];
        int end = book.header.storyLength;
        for (int pos = 0; pos < end;) {
            MobiBook.TextBuffer buffer = book.readBuffer(pos);
            if (buffer == null) {
                break;
            }
            for (int k = 0; k < buffer.charCount && buffer.getEndIndex(k) < end; k++) {
                if (text.length() == positions.length) {
                    positions = java.util.Arrays.copyOf(positions, positions.length * 2);
                }
                positions[text.length()] = buffer.getEndIndex(k);
                text.append(buffer.text[k]);
            }
            int next = book.getBufferEnd(buffer);
            if (next <= pos) {
                break;
            }
            pos = next;
        }
        return positions;
    }

    /** Adds the entries of the body of html to data. */
    static void dump(String html, int[] positions, JSONArray data) {
        int body = html.toLowerCase().indexOf("<body");
        int i = body < 0 ? 0 : html.indexOf('>', body) + 1;
        while (i > 0 && i < html.length()) {
            int tag = html.indexOf('<', i);
            int runEnd = tag < 0 ? html.length() : tag;
            if (html.substring(i, runEnd).trim().length() > 0) {
                add(data, positions[i], 1, html.substring(i, runEnd));
            }
            if (tag < 0) {
                break;
            }
            int tagEnd = html.indexOf('>', tag);
            String name = html.substring(tag + 1, tagEnd < 0 ? html.length() : tagEnd).trim().toLowerCase().split("[\\s/]", 2)[0];
            if (name.equals("img")) {
                add(data, positions[tag], 2, null);
            } else if (name.equals("mbp:pagebreak")) {
                add(data, positions[tag], 8, null);
            }
            i = tagEnd < 0 ? html.length() : tagEnd + 1;
        }
    }

    private static void add(JSONArray data, int position, int type, String content) {
        JSONObject entry = new JSONObject();
        entry.put("position", position);
        entry.put("type", type);
        if (content != null) {
            entry.put("content", content);
        }
        data.add(entry);
    }

    private static void write(File file, JSONObject json, String encoding) throws IOException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), Charset.forName(encoding))) {
            json.writeJSONString(out);
        }
    }
}
