/* Stand-in: org.json's JSONTokener under its short name. Its syntax errors come out as g, which
 * AnalyzerResult.load and TableSimplifier (through ValueConverter) catch apart from the other
 * JSONExceptions; the objects and arrays it reads are org.json's own. */
package org.h;

import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class r extends JSONTokener {

    public r(String source) {
        super(source);
    }

    public r(Reader reader) {
        super(reader);
    }

    @Override
    public Object nextValue() {
        char c = nextClean();
        back();
        if (c == '{') {
            return new JSONObject(this);
        }
        if (c == '[') {
            return new JSONArray(this);
        }
        return super.nextValue();
    }

    @Override
    public JSONException syntaxError(String message) {
        return new g(message + toString());
    }
}
