/*
 * Reads m8_0.json from a directory and turns its data array of location/position objects into a
 * map from location to position, kept in file order. The constructor parses the file once, so a
 * missing or malformed file fails at construction. Each later loadLocationMap call reads the file
 * again and returns a new map.
 */
package com.amazon.mobi.location;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Reads the Location map in m8_0.json file and provides a map between location
 * and position
 */
public class LocationMapReader {


    private static final String positionKey = "position";
    private static final String locationKey = "location";
    private static final String dataKey = "data";
    private final String directory;

    public LocationMapReader(String parentDirectory) throws Exception {
        this.directory = parentDirectory;

        loadLocationMap();
    }

    public Map<Integer, Integer> loadLocationMap() throws Exception {
        File m8File = new File(directory, "m8_0.json");
        JSONObject jsonMap = readJson(m8File, "utf-8");

        JSONArray locations = (JSONArray) jsonMap.get(dataKey);

        Map<Integer, Integer> locationMap = new LinkedHashMap<Integer, Integer>();

        // Example: {"data":[{"location":3,"position":1200}]} gives {3=1200}. json-simple parses
        // whole numbers as Long, which is why the values are cast, and a repeated location keeps
        // the last position.
        for (JSONObject section : (Iterable<JSONObject>) locations) {
            long location = (Long) section.get(locationKey);
            long position = (Long) section.get(positionKey);

            locationMap.put((int) location, (int) position);
        }
        return locationMap;
    }

    private JSONObject readJson(File filePath, String encoding) throws Exception {
        String template = FileUtils.readFileToString(filePath, encoding);
        return (JSONObject) JSONValue.parseWithException(template);
    }


}
