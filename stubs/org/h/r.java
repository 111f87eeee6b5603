/* Stand-in: org.json's JSONTokener under its short name. Objects and arrays it reads come out as
 * the short-named j and f, and its syntax errors as g, as the callers expect. */
package org.h;

import java.io.Reader;

import org.json.JSONException;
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
            return new j(this);
        }
        if (c == '[') {
            return new f(this);
        }
        return super.nextValue();
    }

    @Override
    public JSONException syntaxError(String message) {
        return new g(message + toString());
    }
}
