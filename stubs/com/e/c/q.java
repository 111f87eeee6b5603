/* Stand-in: Gson's JsonParser under its short name; hands on to Gson's, its errors as m and v. */
package com.e.c;

import java.io.Reader;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class q {

    public l b(Reader json) {
        try {
            return l.of(JsonParser.parseReader(json));
        } catch (JsonSyntaxException e) {
            throw new v(e);
        } catch (JsonIOException e) {
            throw new m(e);
        }
    }

    public l b(String json) {
        try {
            return l.of(JsonParser.parseString(json));
        } catch (JsonSyntaxException e) {
            throw new v(e);
        }
    }
}
