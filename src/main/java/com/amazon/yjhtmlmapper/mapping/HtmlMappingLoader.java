/*
 * Converts a semicolon-delimited mapping text file into Ion structs, one per non-comment line, and
 * prints the collected datagram. The constructor opens the file, loadMappings pulls entries from
 * readEntry until it returns null, and readEntry maps positional columns and an optional style
 * section after "___" onto named fields.
 */
package com.amazon.yjhtmlmapper.mapping;

import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.system.IonSystemBuilder;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;

public class HtmlMappingLoader {

    /**
     * Resolved against the process working directory.
     */
    private static final String MAPPING_PATH = "./data/yjhtml_mapping.txt";
    private BufferedReader reader;

    public static void main(String[] args) throws IOException {
        HtmlMappingLoader mappingIo = new HtmlMappingLoader();
        mappingIo.loadMappings();
    }

    /**
     * Throws FileNotFoundException when the path is missing or is a directory, so every instance
     * holds an open reader.
     */
    public HtmlMappingLoader() throws IOException {
        File file = new File(MAPPING_PATH);
        if (file.exists() && file.isFile()) {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        }
        else {
            throw new FileNotFoundException(MAPPING_PATH + " is not found");
        }
    }

    private void loadMappings() throws IOException {

        IonSystem ionSystem = IonSystemBuilder.a().k();
        IonDatagram mapTable = ionSystem.f();
        IonStruct entry;
        // readEntry closes the reader and returns null at end of file, which ends this loop; a
        // second call on the same instance would read from a closed reader.
        while ((entry = readEntry(ionSystem)) != null) {
            mapTable.b(entry);
        }

        System.out.println(mapTable.B());
    }

    private IonStruct readEntry(IonSystem ionSystem) throws IOException {
        String str;
        // Lines beginning with "#" are skipped; any other line, even a blank one, becomes an
        // entry.
        while (true) {
            if ((str = reader.readLine()) == null) {
                reader.close();
                return null;
            }
            if (!str.startsWith("#")) {
                break;
            } // avoid comment line
        }
        IonStruct entry = ionSystem.u();
        entry.a("com.amazon.yj.style.map.entry@1.0");

        // The -1 limit keeps trailing empty fields, so "p;;" gives three tokens rather than one
        // and columns keep their positions.
        String[] tokens = str.split(";", -1);

        String v = tokens[0];
        addIfNotBlank(entry, "html_tag", ionSystem.e(v));
        addIfNotBlank(entry, "html_attribute", ionSystem.e(tokens[1]));
        addIfNotBlank(entry, "html_attribute_value", ionSystem.e(tokens[2]));
        addIfNotBlank(entry, "html_attribute_value_unit", ionSystem.e(tokens[3]));
        addIfNotBlank(entry, "yj_property", ionSystem.e(tokens[4]));
        addIfNotBlank(entry, "yj_value", ionSystem.e(tokens[6]));
        addIfNotBlank(entry, "yj_value_type", ionSystem.e(tokens[5]));
        addIfNotBlank(entry, "yj_unit", ionSystem.e(tokens[7]));
        addIfNotBlank(entry, "conversion_factor", ionSystem.e(tokens[8]));
        addIfNotBlank(entry, "converter_classname", ionSystem.e(tokens[9]));

        // entries with an html tag carry css styles and a display value after the "___" separator
        if (!v.trim().isEmpty()) {
            // For a tail after "___" such as "color,margin;red,0;block", splitting gives three
            // pieces: two style pairs and a display of block. Any other piece count adds neither.
            String[] token2 = str.split("___");
            token2 = token2[1].split(";");
            if (token2.length == 3) {
                addStyles(
                    ionSystem,
                    entry,
                    "css_styles",
                    token2[0].split(","),
                    token2[1].split(","));
                addIfNotBlank(entry, "display", ionSystem.e(token2[2]));
            }
        }

        return entry;
    }

    private void addIfNotBlank(IonStruct entry, String field, IonString value) {
        // Null, empty or whitespace-only text is left out rather than stored.
        if (!StringUtils.isBlank(value.a())) {
            entry.b(field, value);
        }
    }

    private void addStyles(IonSystem ionSystem, IonStruct entry, String field, String[] styleNames,
                           String[] styleValues) {
        IonList list = ionSystem.o();
        IonStruct style;

        // The i-th name is paired with the i-th value.
        for (int i = 0; i < styleNames.length; i++) {
            style = ionSystem.u();
            style.b("style_name", ionSystem.e(styleNames[i]));
            style.b("style_value", ionSystem.e(styleValues[i]));
            list.b(style);
        }
        if (styleValues.length > 0) {
            entry.b(field, list);
        }
    }
}
