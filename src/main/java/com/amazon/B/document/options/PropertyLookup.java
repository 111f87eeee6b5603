package com.amazon.B.document.options;

import com.amazon.adapter.epub2.TimingTracker;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentSession;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.document.model.enums.PropertyKey;

/**
 * Looks up the KFX property (as KafRegistry) for a PropertyKey and the reverse, caching the results.
 */
public final class PropertyLookup {

    private PropertyLookup() {
    }

    /**
     * Converts a PropertyKey into its KFX counterpart returned as a KafRegistry object.
     * 
     * @param f
     *            The PropertyFactory used for keys without a namespace
     * @param key
     *            The PropertyKey to convert and use as the key
     * @param session
     *            The DocumentSession used for keys with a namespace
     * @return Either a cached KafRegistry mapped to the PropertyKey or a new instance that is then cached
     * @throws KafException
     *             Thrown if the lookup fails
     */
    public static KafRegistry lookupProperty(PropertyFactory f, PropertyKey key, DocumentSession session) throws KafException {
        TimingTracker timer = TimingTracker.getInstance();

        // On a miss the new entry is stored, so each key is looked up only once; a null result is
        // also stored and returned.
        if (!EnumMappings.typeRegistry.containsKey(key)) {
            // A key with a namespace is created through the session, and one without is looked up
            // by name in the factory.
            if (key.getNamespace() != null) {
                long start = System.nanoTime();
                KafRegistry reg = session.createNode(key.getNamespace(), key.getPropertyName());
                // Only the cost of a cache miss is added to the shared totalTime timer.
                timer.accumulate(System.nanoTime() - start, PropertyLookup.class, "totalTime");
                EnumMappings.typeRegistry.put(key, reg);
            } else {
                long start = System.nanoTime();
                KafRegistry reg = f.findProperty(key.getName());
                timer.accumulate(System.nanoTime() - start, PropertyLookup.class, "totalTime");
                EnumMappings.typeRegistry.put(key, reg);
            }
        }

        return EnumMappings.typeRegistry.get(key);
    }

    public static PropertyKey getPropertyKey(KafRegistry reg) {
        if (!EnumMappings.reverseTypeRegistry.containsKey(reg)) {
            // The reverse mapping goes by the registry's name; the result is cached even when no
            // PropertyKey matches.
            EnumMappings.reverseTypeRegistry.put(reg, PropertyKey.getPropertyKey(reg.getName()));
        }

        return EnumMappings.reverseTypeRegistry.get(reg);
    }
}
