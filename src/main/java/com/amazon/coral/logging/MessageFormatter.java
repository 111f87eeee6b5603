/*
 * Renders a log template by replacing each unescaped "{}" with the next argument, and renders each
 * argument as text. countPlaceholders and appendFormatted both scan the template once for runs of
 * backslashes in front of "{}". An odd-length run escapes the placeholder, and half of the run is
 * printed as literal backslashes. Values are tried in this order: scalar types (through
 * ScalarFormatter), then Date, then arrays, maps and collections, then toString(). Container
 * formatting recurses, and each branch carries a set of the containers above it so that
 * self-containing structures end with a marker instead of looping forever.
 */
package com.amazon.coral.logging;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/** Converts the given message formatted with {} to a string containing all values */
final class MessageFormatter
{
    /**
     * DateTimeFormatter is immutable, so one shared instance can serve concurrent callers. Fixing
     * the zone to UTC makes the "Z" field always print "+0000".
     */
    private static final DateTimeFormatter isoFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .withZone(ZoneOffset.UTC);

    /** Count {} entries in a string */
    static int countPlaceholders(final String message)
    {
        // we look care about pairs of braces, ie "{}"
        // we also handle escaped braces (ie "\{}"

        if (message == null)
        {
            return 0;
        }

        int len = message.length();
        int ret = 0;
        // This is true after an odd number of consecutive backslashes. The next character is then
        // escaped and cannot start a placeholder.
        boolean skipCurrent = false;

        // this loop will not ever check the last character of the string
        for (int i = 0; i < len - 1; i++)
        {
            char c = message.charAt(i);

            // Each backslash flips the flag, so a pair cancels out. For example, "\\{}" has two
            // backslashes, the flag ends false, and the "{}" counts.
            if (c == '\\')
            {
                // we only skip the current entry if itself hasn't been skipped
                skipCurrent = !skipCurrent;
            }
            else
            {
                // Some traces: "\{}{}" gives 1, because only the second pair counts. "{{}" gives
                // 1, because the first brace fails the check and the second one matches. A lone
                // "{" at the last index is never examined.
                if (c == '{')
                {
                    // no reason to look at the next char if the current char is being skipped
                    if (!skipCurrent && message.charAt(i + 1) == '}')
                    {
                        ret += 1;
                        // skip the closing bracket
                        i += 1;
                    }

                    // reset our skip logic
                    skipCurrent = false;
                }
                else
                {
                    // they will only escape legit placeholders and braces are the only special
                    // char we care about
                    skipCurrent = false;
                }
            }
        }

        return ret;
    }

    /** Formats the message, replacing each {} with the next argument */
    static String format(final String paramString, final Object... paramArrayOfObject)
    {
        final StringBuilder sb = new StringBuilder();
        // A null varargs array is treated as having no arguments, so the template is appended
        // unchanged.
        int argCount = paramArrayOfObject == null ? 0 : paramArrayOfObject.length;
        appendFormatted(sb, paramString, paramArrayOfObject, argCount);
        return sb.toString();
    }

    /**
     * Appends formatted meesage.
     */
    static void appendFormatted(final StringBuilder sb, final String paramString,
                                final Object[] paramArrayOfObject, final int argCount)
    {
        // With nothing to substitute, the template is copied as-is, including its backslashes, and
        // escape pairs are not collapsed. StringBuilder turns a null template into the text
        // "null".
        if (paramString == null || paramArrayOfObject == null || argCount == 0)
        {
            sb.append(paramString);
            return;
        }

        int i = 0;
        // Index of the next argument to consume. It advances only when an unescaped placeholder is
        // filled.
        int dealtWithIdx = 0;
        // Length of the current run of backslashes. They are held back because their output
        // depends on whether a placeholder follows.
        int backslashCount = 0;
        int l = paramString.length();

        // this loop will not ever check the last character of the string
        for (; i < l - 1; i++)
        {
            char c = paramString.charAt(i);
            if (c == '\\')
            {
                ++backslashCount;
            }
            else
            {
                // Reading index i + 1 stays within the string because the loop stops one short of
                // the last index.
                if (isPlaceholderAt(c, paramString, i))
                {
                    // append backslashes
                    i += 1;
                    // Pairs of backslashes collapse to one. With three backslashes before "{}",
                    // one backslash is printed, and the odd remainder escapes the placeholder.
                    appendEscapeBackslashes(backslashCount, sb);
                    // An odd run means the last backslash escapes the braces, so "{}" is printed
                    // literally and no argument is consumed.
                    if (isEscaped(backslashCount))
                    {
                        appendPlaceholderText(sb);
                    }
                    else
                    {
                        // The argument is taken positionally. Two backslashes before "{}" with
                        // argument x give one backslash followed by x.
                        appendArgument(paramArrayOfObject, argCount, dealtWithIdx, sb);
                        ++dealtWithIdx;
                    }
                }
                else
                {
                    // Before any other character, the pending backslashes are printed in full, not
                    // halved. So "\n" stays as a backslash followed by n.
                    appendWithBackslashes(sb, backslashCount, c);
                }

                // Every character other than a backslash ends the run, whether or not it formed a
                // placeholder.
                backslashCount = 0;
            }
        }

        // After the loop, i is l - 1 if the last character has not been consumed. It is l if a
        // placeholder ended the string, and then nothing remains. An empty template leaves i at 0,
        // which is greater than l - 1, so nothing is appended.
        appendTail(paramString, l, sb, backslashCount, i);
    }

    private static boolean isPlaceholderAt(char c, final String arg, int i)
    {
        return c == '{' && arg.charAt(i + 1) == '}';
    }

    private static void appendTail(final String arg, int l, final StringBuilder sb,
                                   int backslashCount, int i)
    {
        // we expect the last char to not be escaped, so we add a backslash if it looks like we
        // might be escaping it
        if (i == l - 1)
        {
            // Backslashes still pending here are printed in full, together with the last
            // character. A trailing backslash adds one to the run.
            char c = arg.charAt(i);
            appendLiteral(sb, backslashCount, c);
        }
    }

    private static void appendLiteral(StringBuilder sb, int backslashCount, char c)
    {
        if (c == '\\')
        {
            appendBackslashes(backslashCount + 1, sb);
        }
        else
        {
            appendWithBackslashes(sb, backslashCount, c);
        }
    }

    private static void appendWithBackslashes(StringBuilder sb, int backslashCount, char c)
    {
        appendBackslashes(backslashCount, sb);
        sb.append(c);
    }

    private static void appendPlaceholderText(StringBuilder sb)
    {
        sb.append('{');
        sb.append('}');
    }

    private static boolean isEscaped(int backslashCount)
    {
        return (backslashCount & 1) == 1;
    }

    private static void appendEscapeBackslashes(int backslashCount, StringBuilder sb)
    {
        // The right shift halves the count and drops the odd remainder: 3 becomes 1, 4 becomes 2.
        final int escapedBackslashCount = backslashCount >> 1;
        appendBackslashes(escapedBackslashCount, sb);
    }

    private static void appendBackslashes(int c, StringBuilder sb)
    {
        while (c > 0)
        {
            {
                sb.append('\\');
            }
            c--;
        }
    }

    private static void appendArgument(Object[] arguments, int argCount, int dealtWithIdx,
                                       StringBuilder sb)
    {
        // Arguments at or past argCount are treated as missing. Arguments beyond the last
        // placeholder are never appended.
        if (dealtWithIdx < argCount)
        {
            final Object value = arguments[dealtWithIdx];
            appendValue(value, sb);
        }
        else
        {
            // we have more placeholders than args, so fill it with the original text
            appendPlaceholderText(sb);
        }
    }

    /**
     * Appends an object value.
     *
     * @param value    The {@link Object} value.
     */
    static void appendValue(Object value, StringBuilder sb)
    {
        // The identity set starts as null and is created only when the first array, map or
        // collection is reached.
        appendValueTracked(value, sb, null);
    }

    private static void appendValueTracked(Object value, StringBuilder sb, Set<Object> identities)
    {
        // A null value is handled here, by ScalarFormatter appending "null". That must happen
        // before isContainer, which calls getClass() on the value.
        if (tryAppendSimple(value, sb))
        {
            return;
        }

        if (isContainer(value))
        {
            appendContainer(value, sb, identities);
        }
        else
        {
            appendToString(value, sb);
        }
    }

    /** true if we can format this correctly, false otherwise */
    private static boolean tryAppendSimple(Object value, StringBuilder sb)
    {
        // Scalars are tried before Date, so java.sql.Time, a Date subclass, goes through
        // ScalarFormatter and prints with its own toString instead of the ISO pattern.
        return ScalarFormatter.appendSimple(sb, value) || appendDate(value, sb);
    }

    private static boolean appendDate(Object value, StringBuilder sb)
    {
        if (!(value instanceof Date))
        {
            return false;
        }

        sb.append(isoFormatter.format(((Date) value).toInstant()));
        return true;
    }

    /**
     * Checks whether the given object is a container.
     *
     * @param object The object to check.
     * @return {@code true} iff the given {@link Object} is an array, {@link Map}, or
     * {@link Collection}.
     */
    private static boolean isContainer(final Object object)
    {
        // The three cases here must match the branches in appendContainer.
        return object.getClass().isArray() ||
               object instanceof Map ||
               object instanceof Collection;
    }

    /** append Object value formatted as a container */
    private static void appendContainer(Object value, StringBuilder sb, Set<Object> identities)
    {
        final Class<?> valueClass = value.getClass();
        if (valueClass.isArray())
        {
            appendArray(value, sb, identities, valueClass);
        }
        else if (value instanceof Map)
        {
            appendMap(value, sb, identities);
        }
        else if (value instanceof Collection)
        {
            appendCollection(value, sb, identities);
        }
        else
        {
            // This branch is reached only if the checks here and in isContainer stop agreeing.
            throw new IllegalArgumentException("was expecting a container, found " + valueClass);
        }
    }

    private static void appendArray(Object value, StringBuilder sb, Set<Object> identities,
                                    Class<?> valueClass)
    {
        // Primitive arrays cannot hold references, so they need no cycle tracking and go straight
        // to Arrays.toString.
        if (valueClass == byte[].class)
        {
            sb.append(Arrays.toString((byte[]) value));
        }
        else if (valueClass == short[].class)
        {
            sb.append(Arrays.toString((short[]) value));
        }
        else if (valueClass == int[].class)
        {
            sb.append(Arrays.toString((int[]) value));
        }
        else if (valueClass == long[].class)
        {
            sb.append(Arrays.toString((long[]) value));
        }
        else if (valueClass == float[].class)
        {
            sb.append(Arrays.toString((float[]) value));
        }
        else if (valueClass == double[].class)
        {
            sb.append(Arrays.toString((double[]) value));
        }
        else if (valueClass == boolean[].class)
        {
            sb.append(Arrays.toString((boolean[]) value));
        }
        else if (valueClass == char[].class)
        {
            sb.append(Arrays.toString((char[]) value));
        }
        else
        {
            // Object[]
            identities = orNewIdentitySet(identities);
            // add returns false when this same instance (compared by identity, not equals) is
            // already an ancestor on the current path, so the array contains itself.
            if (!identities.add(value))
            {
                // recursion! slap the identity in
                String objString = identityString(value);
                // The output looks like "[...", then the class name, "@", the hex identity hash,
                // then "...]". The element is not expanded again.
                sb.append("[...").append(objString).append("...]");
            }
            else
            {
                // only do this if we don't have another array compatible with Arrays.toString()
                final Object[] array = (Object[]) value;
                sb.append('[');
                boolean first = true;
                for (Object arrayValue : array)
                {
                    if (first)
                    {
                        first = false;
                    }
                    else
                    {
                        sb.append(", ");
                    }
                    // Each element gets its own copy of the ancestor set, so siblings do not
                    // affect one another. The same non-cyclic list appearing twice in one array is
                    // printed in full both times. Each copy costs time proportional to the nesting
                    // depth.
                    appendValueTracked(arrayValue, sb, copyIdentitySet(identities));
                }

                sb.append(']');
            }
        }
    }

    private static void appendMap(Object value, StringBuilder sb, Set<Object> identities)
    {
        identities = orNewIdentitySet(identities);
        if (!identities.add(value))
        {
            // recursion! slap the identity in
            String objString = identityString(value);
            // A cyclic map uses the same square-bracket marker as arrays and collections, not
            // braces.
            sb.append("[...").append(objString).append("...]");
        }
        else
        {
            final Map<?, ?> map = (Map<?, ?>) value;
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : map.entrySet())
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    sb.append(", ");
                }
                final Object key = entry.getKey();
                final Object val = entry.getValue();
                // The key and the value each get a separate copy, so a map used as a key does not
                // hide it from its own value.
                appendValueTracked(key, sb, copyIdentitySet(identities));
                sb.append('=');
                appendValueTracked(val, sb, copyIdentitySet(identities));
            }
            sb.append('}');
        }
    }

    private static void appendCollection(Object value, StringBuilder sb, Set<Object> identities)
    {
        identities = orNewIdentitySet(identities);
        if (!identities.add(value))
        {
            // recursion! slap the identity in
            String objString = identityString(value);
            sb.append("[...").append(objString).append("...]");
        }
        else
        {
            final Collection<?> collection = (Collection<?>) value;
            sb.append('[');
            boolean first = true;
            for (Object colValue : collection)
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    sb.append(", ");
                }
                appendValueTracked(colValue, sb, copyIdentitySet(identities));
            }

            sb.append(']');
        }
    }

    private static Set<Object> orNewIdentitySet(Set<Object> identities)
    {
        return identities == null ? newIdentitySet() : identities;
    }

    private static Set<Object> newIdentitySet()
    {
        return Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    }

    private static Set<Object> copyIdentitySet(Set<Object> identities)
    {
        Set<Object> set = newIdentitySet();
        // The copy is an identity-based set too, so containers that are equal but distinct still
        // count as different ancestors.
        set.addAll(identities);
        return set;
    }

    private static void appendToString(Object value, StringBuilder sb)
    {
        try
        {
            // Catching Throwable means a toString() that fails, even with an Error, writes a
            // marker instead of aborting the whole log line.
            sb.append(value.toString());
        }
        catch (Throwable ex)
        {
            appendToStringFailure(value, sb, ex);
        }
    }

    private static void appendToStringFailure(Object value, StringBuilder sb, Throwable ex)
    {
        // append this is identity=exceptionMessage
        sb.append("[!!!");
        sb.append(identityString(value));
        sb.append("=>");
        String msg = ex.getMessage();
        String className = ex.getClass().getName();
        sb.append(className);

        // The ":message" suffix is skipped when the message equals the exception class name. A
        // null message does not equal it, so ":null" is printed. For example, "[!!!", the class
        // and hash, "=>java.lang.IllegalStateException:boom!!!]".
        if (!className.equals(msg))
        {
            sb.append(":");
            sb.append(msg);
        }

        sb.append("!!!]");
    }

    static String identityString(Object obj)
    {
        if (obj == null)
        {
            return null;
        }
        else
        {
            // The output has the same shape as Object.toString's default, but uses the identity
            // hash, so an overridden hashCode() is never called. A null object yields null, which
            // StringBuilder prints as "null".
            return obj.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(obj));
        }
    }
}
