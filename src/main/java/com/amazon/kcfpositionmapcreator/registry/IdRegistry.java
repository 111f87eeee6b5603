package com.amazon.kcfpositionmapcreator.registry;

import java.util.HashSet;
import java.util.Set;

/*
 * Shared set of ids.
 */
public class IdRegistry {

    /**
     * Mutable static set shared by every caller; HashSet is unsynchronized, so concurrent writers
     * need outside locking.
     */
    public static final Set<Long> ids = new HashSet<>();

}
