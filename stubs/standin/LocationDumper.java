/* Stand-in for the MOBI 8 location dumper (Mobi8LocationDumper), an outside program that is not
 * here. Usage: BOOK DIR. It opens the book through the project's MobiBook (a protected book is
 * refused) and writes DIR/m8_0.json: {"data": [{"location": n, "position": p}, ...]}, a location
 * every 150 bytes of the book's text, location 1 at position 0. Run by bin/Mobi8LocationDumper. */
package standin;

import com.amazon.kindlegen.PreviewMetadata;
import com.amazon.mobi.pdb.StubBookSource;
import com.fentalix.reader.cache.MobiBook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class LocationDumper {

    static final int LOCATION_BYTES = 150;

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("Usage: <book> <output-directory>");
            System.exit(2);
        }
        MobiBook book = new MobiBook(args[0], new StubBookSource(), new PreviewMetadata());
        int length = book.header.storyLength;
        book.close();
        JSONArray data = new JSONArray();
        for (int position = 0, location = 1; position < length; position += LOCATION_BYTES, location++) {
            JSONObject entry = new JSONObject();
            entry.put("location", location);
            entry.put("position", position);
            data.add(entry);
        }
        JSONObject map = new JSONObject();
        map.put("data", data);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(args[1], "m8_0.json")), StandardCharsets.UTF_8)) {
            map.writeJSONString(out);
        }
    }
}
