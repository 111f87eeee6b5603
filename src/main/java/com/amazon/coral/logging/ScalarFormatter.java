package com.amazon.coral.logging;

import java.time.temporal.Temporal;

final class ScalarFormatter
{
    /**
     * Looked up reflectively so this class still loads when java.sql is not available. Then
     * sqlTimeClass is null and isSqlTime is always false.
     */
    private static final Class<?> sqlTimeClass = loadSqlTimeClass();

    private static Class<?> loadSqlTimeClass()
    {
        try
        {
            return Class.forName("java.sql.Time");
        }
        catch (Exception e)
        {
            // no need to handle the exception; if it can't be loaded then we always return false
        }
        return null;
    }

    /**
     * Appends simple scalar values.
     * @param sb - Appendable to append the input object to
     * @param value the scalar value to append
     * @return false if this is not one of handled values, true otherwise
     */
    public static boolean appendSimple(final StringBuilder sb, final Object value)
    {
        boolean handled = false;
        // The cast picks append(String), which writes "null" for a null value. String is tested
        // before the wider CharSequence.
        if (value == null || value instanceof String)
        {
            handled = true;
            sb.append((String) value);
        }
        else if (value instanceof CharSequence)
        {
            handled = true;
            sb.append((CharSequence) value);
        }
        else if (value instanceof Integer)
        {
            handled = true;
            sb.append((Integer) value);
        }
        else if (value instanceof Long)
        {
            handled = true;
            sb.append((Long) value);
        }
        else if (value instanceof Double)
        {
            handled = true;
            sb.append((Double) value);
        }
        else if (value instanceof Boolean)
        {
            handled = true;
            sb.append((Boolean) value);
        }
        else if (value instanceof Character)
        {
            handled = true;
            sb.append((Character) value);
        }
        else if (value instanceof Short)
        {
            handled = true;
            sb.append((Short) value);
        }
        else if (value instanceof Float)
        {
            handled = true;
            sb.append((Float) value);
        }
        else if (value instanceof Byte)
        {
            handled = true;
            sb.append((Byte) value);

        }
        else if (isSqlTime(value) || value instanceof Temporal)
        {
            handled = true;
            sb.append(value);
        }

        return handled;
    }

    private static boolean isSqlTime(final Object value)
    {
        // this basically makes us handle java.sql.Time in a sorta-useful way without needing to
        // force a dependency on something we hardly use
        return sqlTimeClass != null && sqlTimeClass.isAssignableFrom(value.getClass());
    }
}
