/*
 * Declares resolution of a name against a File or a string location, each returning a String.
 */
package com.amazon.q.a.resource;

import java.io.File;
import java.io.IOException;

public interface ResourceResolver {
   String resolveFile(File location, String name) throws IOException;

   String resolveString(String location, String name);
}
