/* Stand-in: json-simple's JSONArray under its short name. */
package org.h.a;

import org.json.simple.JSONArray;

public class b_2 extends JSONArray {
}
