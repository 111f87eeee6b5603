/*
 * Reads style-mapping rows from a UTF-8 text file and turns each row into triples pairing an
 * HtmlStyleInfo, a StyleMapping and an optional ElementStyle. The path is fixed once per class
 * load from the style_mapping_dir environment variable, and the constructor opens the file. Each
 * readMappings call consumes one data row, so callers loop until an empty list comes back, at
 * which point the reader is closed.
 */
package com.amazon.yjhtmlmapper.style2;

import com.amazon.style2.Triple;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.errors.MappingException2;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileMappingSource
        extends MappingSource
{
    /**
     * Set once by the static block; without style_mapping_dir the relative path resolves against
     * the process working directory.
     */
    private static String mappingPath = null;
    private final BufferedReader reader;

    static
    {
        String mappingDir = System.getenv().get("style_mapping_dir");
        if (mappingDir != null)
        {
            mappingPath = mappingDir + "/data/yjhtml_mapping.txt";
        }
        else
        {
            mappingPath = "data/yjhtml_mapping.txt";
        }
    }

    public FileMappingSource()
            throws IOException
    {
        File mappingFile = new File(mappingPath);
        if ((!mappingFile.exists()) || (!mappingFile.isFile()))
        {
            throw new FileNotFoundException(mappingPath + " is not found");
        }
        // The reader stays open across readMappings calls and is closed only when readMappings
        // reaches end of file.
        this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(mappingFile), "UTF-8"));
    }

    // Returns the mappings of the next non-comment line; an empty list once the file is exhausted
    @Override
    public List<Triple<HtmlStyleInfo, StyleMapping, ElementStyle>> readMappings()
            throws MappingException, IOException
    {
        String line = null;
        List mappings = new ArrayList();
        // Only lines starting with '#' are skipped; a blank line is parsed as a row.
        do
        {
            if ((line = this.reader.readLine()) == null)
            {
                this.reader.close();
                return Collections.emptyList();
            }
        }
        while (line.startsWith("#"));
        // The -1 limit keeps trailing empty fields, so a row ending in ";;;" still yields the
        // fields up to index 9.
        String[] parts = line.split(";", -1);
        String tagName = parts[0];
        String[] propNameList = parts[1].split(",");
        String propValue = parts[2];
        String unit = parts[3];
        String styleName = parts[4];
        String valueType = parts[5];
        List valList = new ArrayList();
        String firstVal = parts[6];
        // An empty seventh field leaves valList empty rather than holding "".
        if (!firstVal.isEmpty())
        {
            valList.add(firstVal);
        }
        String secondVal = parts[7];
        String conversionFactor = parts[8];
        String specialMappingKlazz = parts[9];

        StyleMapping mapping = new StyleMapping(styleName, valueType, valList, secondVal, conversionFactor, specialMappingKlazz);
        ElementStyle elementSpec = null;
        // Rows with a blank tag get no ElementStyle; otherwise the text after the first "___" in
        // the raw line is parsed.
        if (!tagName.trim().isEmpty())
        {
            elementSpec = parseStyleSpec(tagName, line.split("___")[1]);
        }
        // Each comma-separated property name gets its own HtmlStyleInfo, all sharing one
        // StyleMapping and ElementStyle; "margin-top, margin-bottom" gives two triples. Splitting
        // always yields at least one name, so a data row never returns an empty list, and an empty
        // list reliably means end of file.
        for (String propName : propNameList)
        {
            HtmlStyleInfo propInfo = new HtmlStyleInfo(tagName, propName.trim(), propValue, unit);
            mappings.add(new Triple(propInfo, mapping, elementSpec));
        }
        return mappings;
    }

    private ElementStyle parseStyleSpec(String tagName, String specType)
    {
        // Expects "mandatory;optional;display": "width,height;auto,0;block" gives {display=block,
        // width=auto, height=0}, pairing names and values by position with display first. Any
        // other field count returns null.
        String[] tokens = specType.split(";");
        if (tokens.length != 3)
        {
            return null;
        }
        String[] mandatoryProps = tokens[0].split(",");
        String[] optionalProps = tokens[1].split(",");
        String display = tokens[2];

        Map map = new LinkedHashMap();
        map.put("display", display);
        for (int i = 0; i < mandatoryProps.length; i++)
        {
            map.put(mandatoryProps[i], optionalProps[i]);
        }
        return new ElementStyle(tagName, Collections.emptyMap(), map);
    }

    public static void printMappings(String[] args)
            throws IOException, MappingException, MappingException2
    {
        // Drains the configured source and prints each triple's toString until the empty list that
        // marks the end.
        MappingSource source = MappingSource.create();
        List combinedSpecList = null;
        while (!(combinedSpecList = source.readMappings()).isEmpty())
        {
            for (Triple combinedSpec : (List<Triple>)combinedSpecList)
            {
                System.out.println(combinedSpec);
            }
        }
    }
}
