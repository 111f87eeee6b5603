/* Stand-in: Gson's JsonIOException under its short name. */
package com.e.c;

import com.google.gson.JsonParseException;

public class m extends JsonParseException {

    public m(Throwable cause) {
        super(cause);
    }
}
