/*
 * Decides whether a plain name can serve as a class, id or element selector name. A name passes
 * only when it is not blank and, once lowercased, contains none of the reserved strings as a
 * substring. ClassSelector, ElementSelector and IdSelector call isValid in their constructors and
 * throw IllegalArgumentException when it returns false.
 */
package com.amazon.l.e.a;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SelectorValidator {

    // Selector syntax characters and pseudo-class names a plain name must not contain
    static final Set<String> RESERVED_WORDS = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add(",");
            add(" ");

            add(":");
            add("[");
            add("]");
            add("^");
            add("$");
            add("=");
            add("`");
            add("*");
            add("<");
            add(">");
            add("+");
            add("]");
            add("~");
            add("(");
            add(")");
            add("|");

            add("selection");
            add("not");
            add("target");
            add("enabled");
            add("disabled");
            add("checked");
            add("empty");
            add("root");
            add("link");
            add("visited");
            add("active");
            add("hover");
            add("focus");
            add("first-letter");
            add("first-line");
            add("first-child");
            add("before");
            add("after");
            add("lang");
            add("first-of-type");
            add("last-of-type");
            add("only-of-type");
            add("only-child");
            add("nth-child");
            add("nth-last-child");
            add("nth-of-type");
            add("nth-last-of-type");
            add("last-child");

        }
    });

    public static boolean isValid(String name) {

        // StringUtils.isBlank is true for null as well, so the loop below never calls toLowerCase
        // on null.
        if (StringUtils.isBlank(name)) {
            return false;
        }

        // HashSet iteration order is unspecified, but the result does not depend on it, because
        // any match returns false; btn-primary matches nothing and passes.
        for (String reservedWord : RESERVED_WORDS) {
            // Lowercasing the name makes the check case-insensitive, so HoverCard fails just as
            // hovercard does.
            if (name.toLowerCase().contains(reservedWord.toLowerCase())) {
                return false;
            }
        }

        return true;
    }

}
