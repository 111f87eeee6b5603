/*
 * Reads a data file of records, each opened by a "{" line and followed by five "label@value"
 * lines, into static maps. It then copies each file listed by SdlDirectory into the system temp
 * directory, adding element_name, inherit and default lines after each line that names a known
 * key. The first phase fills the maps the second phase reads. The maps keep their contents between
 * calls. unmatchedKeys starts with every parsed key and shrinks as keys are found.
 */
package com.amazon.ion.elementnames;

import com.amazon.sdl.config.SdlDirectory;
import com.amazon.sdl.config.SdlEncoding;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Helper class that annotates the SDL files with element names, inherit flags and defaults read from a data file.
 */
public class ElementNamesModifier {

    /**
     * Entries parsed from the data file, keyed by element key
     **/
    static Map<String, Boolean> inheritFlags = new HashMap<String, Boolean>();
    /**
     * Only records whose type contains "property" get entries here and in inheritFlags; the value
     * is the text after "@", trimmed.
     */
    static Map<String, String> defaultValues = new HashMap<String, String>();
    /**
     * Filled for every record, whatever its type; the name is not trimmed, so spaces after "@"
     * reach the output line.
     */
    static Map<String, String> elementNamesByKey = new HashMap<String, String>();
    /**
     * A list, not a set: a key parsed from two records appears twice, and each match removes only
     * one occurrence.
     */
    static List<String> unmatchedKeys = new ArrayList<String>();

    /**
     * Parses the data file, populates the static Maps and writes annotated copies of the SDL files to the temp
     * directory.
     * @param args
     *          input arguments
     * @throws Exception
     *          thrown when reading or writing fails.
     */
    public static void processDataFile(final String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("Usage ElementNamesModifier <data_file_location>");
        }
        final String dataFile = args[0];
        final FileInputStream fis = org.apache.commons.io.FileUtils.openInputStream(new File(dataFile));
        final BufferedReader bReader = new BufferedReader(new InputStreamReader(fis, SdlEncoding.UTF_8));
        while (bReader.ready()) {
            String line = bReader.readLine();
            // A record starts only at a line exactly equal to "{". The next five lines are read in
            // fixed order as type, element name, inherit flag, default and key, and other lines
            // are skipped.
            if (line != null && line.equals("{")) {
                line = bReader.readLine();
                String[] type = null;
                if (line != null) {
                    type = line.split("@");
                }
                line = bReader.readLine();
                String[] elementName = null;
                if (line != null) {
                    elementName = line.split("@");
                }
                String theElementName = null;
                if (elementName != null && elementName.length >= 2) {
                    theElementName = elementName[1];
                }

                String theType = null;
                // Index 1 is the text between the first and second "@", so "type@ property" gives
                // "property" once trimmed.
                if (type != null && type.length >= 2) {
                    theType = type[1].trim();
                }
                line = bReader.readLine();
                String inheritFlag = null;
                if (line != null) {
                    inheritFlag = line.split("@")[1].trim();
                }
                line = bReader.readLine();
                String defaultFlag = null;
                if (line != null) {
                    defaultFlag = line.split("@")[1].trim();
                }
                line = bReader.readLine();
                String key = null;
                if (line != null) {
                    key = line.split("@")[1].trim();
                }
                System.out.println("Processing " + key);
                // The check is contains, not equals, so any type text holding "property"
                // qualifies. Boolean.valueOf stores true only for "true" in any letter case; other
                // text, and null, give false.
                if (theType != null && theType.contains("property")) {
                    inheritFlags.put(key, Boolean.valueOf(inheritFlag));
                    defaultValues.put(key, defaultFlag);
                    System.out.println("as property with " + defaultFlag + " " + inheritFlag);
                }
                elementNamesByKey.put(key, theElementName);
                unmatchedKeys.add(key);
            }
        }
        IOUtils.closeQuietly(fis);
        IOUtils.closeQuietly(bReader);

        // Read through the input directory
        final SdlDirectory sdlDirectory = new SdlDirectory();
        final List<String> sdlResourcePaths = sdlDirectory.getFiles();
        final String tempDir = FileUtils.getTempDirectory().getAbsolutePath();

        for (final String resource : sdlResourcePaths) {
            final File resourceFile = new File(resource);
            final FileInputStream fInputStream = org.apache.commons.io.FileUtils.openInputStream(resourceFile);
            final BufferedReader fileReader =
                    new BufferedReader(new InputStreamReader(fInputStream, SdlEncoding.UTF_8));
            // The copy keeps only the source file name, so two SDL files with the same name in
            // different folders end up writing the same temp file.
            final File destFile = new File(tempDir, resourceFile.getName());
            final BufferedOutputStream bufferedOutputStream =
                    new BufferedOutputStream(new FileOutputStream(destFile));
            while (fileReader.ready()) {
                final String inputData = fileReader.readLine();
                String searchKey = null;
                String[] nameParts = null;
                if (inputData != null) {
                    nameParts = inputData.split(":");
                }
                // Only a line with exactly one colon whose left part contains "name" yields a key.
                // For example, "name: 'font_size'," gives " 'font_size',", which becomes font_size
                // after cutting at the comma, trimming and removing quotes.
                if (nameParts != null && nameParts.length == 2 && nameParts[0].contains("name")) {
                    searchKey = nameParts[1].split(",")[0].trim().replaceAll("'", "");
                }

                // Each input line is written with a leading newline, so the copy begins with an
                // empty line, and any added lines follow the line that matched.
                bufferedOutputStream.write(("\n" + inputData).getBytes(SdlEncoding.UTF_8));
                if (elementNamesByKey.containsKey(searchKey)) {
                    bufferedOutputStream.write(("\n" + "element_name:" + elementNamesByKey.get(searchKey) + ",")
                            .getBytes(SdlEncoding.UTF_8));
                    final boolean removed = unmatchedKeys.remove(searchKey);
                    System.out.println("Removed " + removed + " " + searchKey);
                } else if (searchKey != null) {
                    System.out.println(searchKey + " missing from map");
                }
                if (inheritFlags.containsKey(searchKey)) {
                    bufferedOutputStream.write(
                            ("\n" + "inherit:" + inheritFlags.get(searchKey) + ",").getBytes(SdlEncoding.UTF_8));
                }
                if (defaultValues.containsKey(searchKey)) {
                    bufferedOutputStream.write(
                            ("\n" + "default:" + defaultValues.get(searchKey) + ",").getBytes(SdlEncoding.UTF_8));
                }
            }
            // Printed after each file, so the last print shows the keys that no SDL line named.
            System.out.println(unmatchedKeys);
            IOUtils.closeQuietly(fInputStream);
            IOUtils.closeQuietly(fileReader);
            IOUtils.closeQuietly(bufferedOutputStream);
        }
    }
}
