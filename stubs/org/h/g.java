/* Stand-in: org.json's JSONException under its short name. */
package org.h;

import org.json.JSONException;

public class g extends JSONException {

    public g(String message) {
        super(message);
    }

    public g(Throwable cause) {
        super(cause);
    }
}
