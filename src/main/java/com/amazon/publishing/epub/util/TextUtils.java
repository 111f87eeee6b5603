/*
 * Provides small text helpers: parsing a "prefix:value" token into a Role, and converting booleans
 * to and from yes/no text.
 */
package com.amazon.publishing.epub.util;

import com.amazon.q.b.model.Role;
import com.amazon.q.b.model.impl.RoleImpl;

public class TextUtils
{
  // Splits a "prefix:value" token; a token without a colon sets only the scheme
  public static Role parseProperty(String tokens)
  {
    Role role = new RoleImpl();
    // "rendition:layout" gives name "rendition" and scheme "layout". A token with two or more
    // colons, such as "a:b:c", leaves the role with neither set.
    String[] parts = tokens.split(":");
    if (parts.length == 2)
    {
      role.setName(parts[0]);
      role.setScheme(parts[1]);
    }
    else if (parts.length == 1)
    {
      role.setScheme(parts[0]);
    }
    return role;
  }
  
  public static String toYesNo(boolean parameter)
  {
    return parameter ? "yes" : "no";
  }
  
  public static boolean parseYesNo(String parameter)
  {
    // Only "no", in any case, gives false. Null, "", "yes" and any other text give true.
    return "no".equalsIgnoreCase(parameter) ? false : true;
  }
}
