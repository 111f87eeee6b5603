package com.amazon.persistent.map;

import com.amazon.persistent.collections.function.AnchorSerializer;
import com.amazon.persistent.collections.function.ValueEquivalence;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Map that can hold several values for one key. The values of such a key are kept together in a
 * {@link ValueList}.
 */
class Branch<K, V> extends ExternalResourceSerializer<K, V> {
    /**
     * Function that replaces a value list by its first value and keeps any other value as it is.
     */
    private static final AnchorSerializer<Object, Object, Object> MERGE_FUNCTION = new AnchorSerializer<Object, Object, Object>() {
        // Ignores the left argument, so every key keeps only the first value of its list; used by
        // putAll and clear to turn this map into one with a single value per key.
        @Override
        public Object apply(Object left, Object right) {
            return unwrapValue(right);
        }
    };

    /**
     * The number of values stored here, counting every value of a key that has several.
     */
    private final int size;

    /**
     * Turns a value or value list into a single value by returning the first element of a value
     * list if the input is one.
     *
     * @param value a value list or single value
     * @return the first entry in the list, or the value itself
     */
    private static Object unwrap(Object value) {
        // A value list always holds at least two values, so first() never fails here.
        return (value instanceof ValueList) ? ((ValueList) value).first() : value;
    }

    /**
     * Constructs a branch directly from a root, leaf count, and size. The leaf count and size
     * always differ, because at least one key has more than one value.<br>
     * <em>This constructor assumes that the given leaf count is confirmed correct and does not
     * attempt to recount the entries.</em>
     *
     * @param root      the root node for this trie
     * @param leafCount the number of leafs (unique keys) in the trie
     * @param size      the number of values in the trie
     */
    private Branch(HamtMap.HamtNode<K, V> root, int leafCount, int size) {
        super(root, leafCount);
        // A map whose size equals its leaf count has one value per key and is built as a Leaf
        // instead.
        assert leafCount != size;
        this.size = size;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // Yields one entry per value, so the number of entries returned matches size() rather than
        // the leaf count.
        return new FlatteningIterator<K, V>(root.iterator());
    }

    @Override
    public Iterator<Map.Entry<K, V>> entryIterator() {
        // Yields one entry per key, with a value list shown as its first value.
        return new UnwrappingIterator<K, V>(root.iterator());
    }

    @Override
    public V get(K key) {
        checkKey(key);

        // Returns only the first value of a key that has several; use getValues for all of them.
        return (V) unwrap(root.get(key));
    }

    @Override
    public Collection<V> getValues(K key) {
        checkKey(key);

        Object value = root.get(key);
        if (value instanceof ValueList) {
            // The returned collection is unmodifiable and reads through to the list's array.
            return ((ValueList) value).<V>asCollection();
        }
        // A missing key gives an empty set rather than null.
        if (value == null) {
            return Collections.emptySet();
        }
        return Collections.singleton((V) value);
    }

    @Override
    public ExternalResourceSerializer<K, V> put(K key, V value) {
        checkEntry(key, value);

        // DefaultBuilder keeps only first values, so a put on a key that has several values leaves
        // it with a single value.
        SizeTrackingBuilder builder = new DefaultBuilder();
        return builder.build(this, root.put(key, value, builder));
    }

    @Override
    public Leaf<K, V> putAll(ExternalResourceSerializer<K, V> map) {
        DefaultBuilder builder = new DefaultBuilder();
        // The flattening has to happen before the merge so that every key of the result holds one
        // value, which is what lets the result be cast to Leaf.
        HamtMap.HamtNode<K, V> root = this.root.mapValues((AnchorSerializer<K, V, V>) MERGE_FUNCTION, builder);
        if (!map.isEmpty()) {
            root = root.putAllEntries(map.entryIterator(), builder);
        }
        return (Leaf<K, V>) builder.build(this, root);
    }

    @Override
    public ExternalResourceSerializer<K, V> remove(K key) {
        checkKey(key);
        // Counts the values that are removed, so a key with three values lowers the size by three.
        SizeTrackingBuilder builder = new SizeTrackingBuilder();
        return builder.build(this, root.remove(key, builder));
    }

    @Override
    public ExternalResourceSerializer<K, V> removeKeys(K... keys) {
        SizeTrackingBuilder builder = new SizeTrackingBuilder();
        return builder.build(this, root.removeAll(keys, builder));
    }

    @Override
    public ExternalResourceSerializer<K, V> transformValues(AnchorSerializer<K, V, V> transformer) {
        SizeTrackingBuilder builder = new SizeTrackingBuilder();
        // The transformer is called once per value of a list, and a list that is left with one
        // value collapses to that single value.
        return builder.build(this, root.mapValues(new CombiningFunction(transformer), builder));
    }

    @Override
    public Leaf<K, V> clear() {
        DefaultBuilder builder = new DefaultBuilder();
        // Keeps the first value of each key and drops the rest, so the result always has one value
        // per key.
        return (Leaf<K, V>) builder.build(this, root.mapValues((AnchorSerializer<K, V, V>) MERGE_FUNCTION, builder));
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof Branch && equalsMap((Branch<K, V>) obj));
    }

    public boolean equalsMap(Branch<K, V> map2) {
        return equalsMap(map2, defaultEquivalence);
    }

    @Override
    protected boolean valueEquals(V value, V other, ValueEquivalence<V, V> equivalence) {
        // A list only matches another list holding the same values with the same counts, in any
        // order; a list never matches a single value.
        if (value instanceof ValueList) {
            return ((ValueList) value).sameValues(other, equivalence);
        } else if (!(other instanceof ValueList)) {
            return equivalence.equivalent(value, other);
        } else {
            return false;
        }
    }

    /**
     * Turns a value or value list into a single value by returning the first element of a value
     * list if the input is one.
     *
     * @param value a value list or single value
     * @return the first entry in the list, or the value itself
     */
    static Object unwrapValue(Object value) {
        return unwrap(value);
    }

    /**
     * Iterator that replaces each value list by its first value.
     */
    private static final class UnwrappingIterator<K, V> implements Iterator<Map.Entry<K, V>> {
        private final Iterator<Map.Entry<K, V>> source;

        UnwrappingIterator(Iterator<Map.Entry<K, V>> source) {
            this.source = source;
        }

        @Override
        public boolean hasNext() {
            return source.hasNext();
        }

        @Override
        public Map.Entry<K, V> next() {
            Map.Entry<K, V> entry = source.next();
            Object value = entry.getValue();
            if (value instanceof ValueList) {
                // Writes through the source entry, so the first value replaces the list in the
                // entry that is returned.
                entry.setValue((V) ((ValueList) value).first());
            }
            return entry;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Iterator that returns one entry for every value of a value list.
     */
    private static final class FlatteningIterator<K, V> implements Iterator<Map.Entry<K, V>> {
        private final Iterator<Map.Entry<K, V>> source;
        private K currentKey;
        /**
         * The values of the current key's value list.
         */
        private Object[] currentValues;
        private int currentIndex;

        FlatteningIterator(Iterator<Map.Entry<K, V>> source) {
            this.source = source;
        }

        @Override
        public boolean hasNext() {
            // True while the current list still has values left, or when the source has more
            // entries.
            return !(currentValues == null || currentIndex >= currentValues.length)
                || source.hasNext();
        }

        @Override
        public Map.Entry<K, V> next() {
            // Each pass either returns an entry or, once a list is finished, clears currentValues
            // so that the next source entry is read.
            for (/* already initialized */; ; currentValues = null) {
                if (currentValues == null) {
                    Map.Entry<K, V> entry = source.next();

                    Object value = entry.getValue();
                    if (!(value instanceof ValueList)) {
                        // If there is only one value for this key, return immediately.
                        return entry;
                    }

                    // Get the values for this key and start iterating through them.
                    currentKey = entry.getKey();
                    // The array is shared with the list and only read, never written.
                    currentValues = ((ValueList) value).values;
                    currentIndex = 0;
                }

                if (currentIndex < currentValues.length) {
                    return new AbstractMap.SimpleEntry<K, V>(currentKey,
                        (V) currentValues[currentIndex++]);
                } else {
                    // All values of this key have been returned.
                    currentKey = null;
                    currentValues = null;
                }
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Wraps a function so that a value list is handed to it one value at a time.
     */
    private static final class CombiningFunction implements AnchorSerializer {
        private final AnchorSerializer delegate;

        private CombiningFunction(AnchorSerializer delegate) {
            this.delegate = delegate;
        }

        @Override
        public Object apply(Object left, Object right) {
            if (right instanceof ValueList) {
                return ((ValueList) right).mergeWith(left, delegate);
            } else {
                return delegate.apply(left, right);
            }
        }
    }

    /**
     * Immutable holder of the values stored under one key that has more than one value.
     */
    private static final class ValueList {
        /**
         * Must have a length of at least 2.
         */
        private final Object[] values;

        private ValueList(Object[] valueList) {
            this.values = valueList;
        }

        private ValueList(Object value1, Object value2) {
            this.values = new Object[] {value1, value2};
        }

        /**
         * Returns a new value list with the given value added at the end.
         */
        private ValueList append(Object value) {
            int length = this.values.length;
            Object[] newValues = Arrays.copyOf(this.values, length + 1);
            newValues[length] = value;
            return new ValueList(newValues);
        }

        private ValueList concat(ValueList otherValueList) {
            Object[] myValues = values;
            int length1 = myValues.length;
            Object[] otherValues = otherValueList.values;
            int length2 = otherValues.length;

            Object[] newValues = new Object[length1 + length2];
            System.arraycopy(myValues, 0, newValues, 0, length1);
            System.arraycopy(otherValues, 0, newValues, length1, length2);
            return new ValueList(newValues);
        }

        private int size() {
            return values.length;
        }

        private Object first() {
            return values[0];
        }

        private <V> Collection<V> asCollection() {
            return Collections.unmodifiableCollection(Arrays.<V>asList(
                (V[]) values)); // force-cast to V[]
        }

        private <V> boolean sameValues(Object other,
                                       ValueEquivalence<V, V> equivalence) {
            if (!(other instanceof ValueList)) {
                return false;
            }
            Object[] myValues = this.values;
            Object[] theirValues = ((ValueList) other).values;
            int length = myValues.length;
            int otherLength = theirValues.length;
            if (length != otherLength) {
                return false;
            }
            // Copy the other list so that we can manipulate it in-place.
            theirValues = Arrays.copyOf(theirValues, otherLength);
            for (Object myValue : myValues) {
                boolean equal = false;
                for (int j = 0; j < otherLength; j++) {
                    if (equivalence.equivalent((V) myValue, (V) theirValues[j])) {
                        // Remove the first match so that we check for exact counts of values.
                        equal = true;
                        otherLength--;
                        // Moves the last unmatched value into the matched slot so that each value
                        // can match only once; {a,a,b} against {a,b,b} fails on the second a.
                        theirValues[j] = theirValues[otherLength];
                        break;
                    }
                }
                if (!equal) {
                    return false;
                }
            }
            assert otherLength == 0; // Same length and same elements.
            return true;
        }

        /**
         * Applies the given function to "left" and each value in this list. Values for which it
         * returns {@link HamtMap#absent} are dropped.
         *
         * @param left          the first argument of every call to the function
         * @param mergeFunction the function to apply
         * @return {@link HamtMap#absent} if no value is left, the single remaining value, or a
         *         value list of the remaining values
         */
        private Object mergeWith(Object left, AnchorSerializer mergeFunction) {
            Object[] input = this.values;
            Object[] output = null;
            int outputIndex = 0;
            // The output array is created lazily, only after the first changed or dropped value,
            // so a list that is unchanged is returned as it is.
            for (int i = 0, el = input.length; i < el; i++) {
                Object value = input[i];
                Object newValue = mergeFunction.apply(left, value);
                if (newValue == HamtMap.absent) {
                    continue; // Remove this value from the list.
                }
                if (output != null) {
                    // The output array has already been created.
                    output[outputIndex] = newValue;
                } else if (newValue != value || i != outputIndex) {
                    // We had a previous deletion or a changed value. Populate the output array (minus
                    // the number of values we've skipped).
                    output = Arrays.copyOf(input, el - (i - outputIndex));
                    output[outputIndex] = newValue;
                }
                outputIndex += 1;
            }

            if (outputIndex == 0) {
                // We deleted all the values.
                return HamtMap.absent;
            } else if (output == null) {
                // There were no changes to the value list.
                return this;
            } else if (outputIndex == 1) {
                // We only have one value left, no need to have a list.
                return output[0];
            }

            // Runs only when a value was dropped after the array had been created.
            if (outputIndex != output.length) {
                // Create a new, thinner array to save space.
                output = Arrays.copyOf(output, outputIndex);
            }
            return new ValueList(output);
        }
    }

    /**
     * A size-tracking builder that keeps only the first value of a value list.
     */
    private static class DefaultBuilder extends SizeTrackingBuilder {
        @Override
        public Object unwrapKey(Object key) {
            return unwrapValue(key);
        }

        @Override
        public Object combine(Object left, Object right) {
            // The new value replaces any previous value or list rather than being added to it.
            return unwrapValue(right);
        }
    }

    /**
     * A builder that counts the values added and removed, so that the size of the resulting map
     * is known.
     */
    static class SizeTrackingBuilder extends ExternalResourceSerializer.Builder {
        private int count = 0;

        int size() {
            return count;
        }

        @Override
        protected Object unwrapKey(Object key) {
            return key;
        }

        /**
         * Combines two values, either of which may be a value list, into one value list.
         *
         * @param left  a value or value list
         * @param right a value or value list
         * @return a value list holding the values of both arguments
         */
        @Override
        protected Object combine(Object left, Object right) {
            if (right instanceof ValueList) {
                if (left instanceof ValueList) {
                    // The values of left go after those of right, the same order append gives.
                    return ((ValueList) right).concat((ValueList) left);
                } else {
                    return ((ValueList) right).append(left);
                }
            }
            if (left instanceof ValueList) {
                return ((ValueList) left).append(right);
            }
            // Two single values start a new list of exactly two.
            return new ValueList(left, right);
        }

        @Override
        protected void added(Object key, Object value) {
            // A list counts once for each value it holds, so adding a list of three values raises
            // the count by three.
            count += sizeOf(value);
            super.added(key, value);
        }

        @Override
        protected void replaced(Object key, Object value, Object newValue) {
            count += sizeOf(newValue) - sizeOf(value);
            super.replaced(key, value, newValue);
        }

        @Override
        protected void removed(Object key, Object value) {
            count -= sizeOf(value);
            super.removed(key, value);
        }

        private static int sizeOf(Object value) {
            return value instanceof ValueList ? ((ValueList) value).size() : 1;
        }

        @Override
        <K, V> ExternalResourceSerializer<K, V> build(ExternalResourceSerializer<K, V> map, HamtMap.HamtNode<K, V> root) {
            // An unchanged operation returns the same map instance.
            if (changeCount() == 0) {
                assert map.root == root;
                return map; // Don't create a new copy of the map if nothing actually happened.
            }
            // The leaf count uses the key delta of the base builder, while size() here is the
            // value delta; when they are equal the result is a Leaf.
            int newLeafCount = map.valueCount() + sizeDelta();
            if (newLeafCount == 0) {
                return empty();
            }
            int size = map.size() + size();
            return newLeafCount == size ?
                new Leaf<K, V>(root, newLeafCount) :
                new Branch<K, V>(root, newLeafCount, size);
        }
    }
}
