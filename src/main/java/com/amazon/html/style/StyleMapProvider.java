/*
 * Declares one method through which an implementer exposes its attributes as a map of strings.
 */
package com.amazon.html.style;

import java.util.Map;

public interface StyleMapProvider {

	public Map<String, String> getAttributes();
}
