/*
 * Flushes a document session, then looks up the property node for each key in list order by
 * namespace and property name.
 */
package com.amazon.kfx.serdes.style;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentSession;
import com.amazon.document.model.enums.PropertyKey;

import java.util.List;

/**
 * Loads native style properties into a session
 */
public final class StylePropertyLoader
{
    private StylePropertyLoader()
    {
    }

    public static void resetProperties(List<PropertyKey> propertyKeys, DocumentSession storeProxy) throws KafException
    {
        // flush first
        storeProxy.flush();
        for (PropertyKey key : propertyKeys)
        {
            // The node returned is not kept.
            storeProxy.findNode(key.getNamespace(), key.getPropertyName());
        }
    }
}
