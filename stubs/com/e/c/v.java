/* Stand-in: Gson's JsonSyntaxException under its short name. */
package com.e.c;

import com.google.gson.JsonParseException;

public class v extends JsonParseException {

    public v(Throwable cause) {
        super(cause);
    }
}
