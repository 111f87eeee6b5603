package com.amazon.table;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonValue;

public class RecapsUtil
{
    private RecapsUtil()
    {
    }

    /**
     * Checks the input struct and returns true if the struct has the values which indicate that it is a
     * Recaps Reading Order.
     *
     * @param metadata struct to detect the Recaps Reading Order
     * @return true - if the struct has Recaps Reading Order information. Otherwise false.
     */
    public static boolean isRecapsReadingOrder(final IonStruct metadata)
    {
        if (metadata == null)
        {
            return false;
        }
        // A missing field yields false; only an exact, case-sensitive match on the value's string
        // form counts.
        IonValue isRecaps = metadata.b("reading_order_name");
        return (isRecaps != null) ? isRecaps.toString().equals("recaps_reading_order") : false;
    }
}
