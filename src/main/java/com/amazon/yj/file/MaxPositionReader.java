/*
 * Loads a whole JSON file into a string, parses it, and returns the first two entries of its
 * metadata.maxPosition array as a two-element array: page number, then position within that page.
 */
package com.amazon.yj.file;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class MaxPositionReader {

    private static final String MAX_POSITION_KEY = "maxPosition";
    private static final String METADATA_KEY = "metadata";
	
	public static Integer[] readMaxPosition(String filePath) throws IOException, ParseException {
		String rawStringContent = FileUtils.readFileToString(new File(filePath));
        JSONObject jsonObject = (JSONObject) JSONValue.parseWithException(rawStringContent);
        JSONObject metadata = (JSONObject) jsonObject.get(METADATA_KEY);
        JSONArray maxPositionArray = (JSONArray) metadata.get(MAX_POSITION_KEY);
        // json-simple yields whole numbers as Long, so the int casts below keep only the low 32
        // bits of each value.
        long pageNumber = (Long) maxPositionArray.get(0);
        long positionInPage = (Long) maxPositionArray.get(1);
        return new Integer[] {(int) pageNumber, (int) positionInPage};
	}
}
