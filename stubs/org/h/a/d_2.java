/* Stand-in: json-simple's JSONObject under its short name. */
package org.h.a;

import org.json.simple.JSONObject;

public class d_2 extends JSONObject {
}
