/*
 * Implements a map as a hash array mapped trie whose root HamtNode stands for the whole map;
 * static factories build roots, and HamtNode's public methods hash a key once and walk down five
 * hash bits per level. Each level is a FlatNode of a few unordered pairs, a BitmapIndexedNode
 * whose pairs follow the set bits of its bitmap, a 32-slot ArrayNode, or a CollisionNode for keys
 * whose full hashes are equal, and nodes switch shape at fixed size thresholds. The copying writes
 * return a new root and share every unchanged node, while the in-place writes change nodes that
 * the given root reaches, so their effect is seen through every root sharing those nodes. A
 * MutationTracker passed to every write counts additions, changes and removals and can transform
 * the values being stored.
 */
package com.amazon.persistent.map;

import com.amazon.persistent.collections.function.AnchorSerializer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * The HAMT Map is a hash array mapped trie Map implementation.
 * The non-in-place write operations return a new copy of the HAMT Map with the mutation applied;
 * the in-place variants may modify the existing nodes.
 * <p>
 * The in-memory structure is a tree of 32-branches. Each position in
 * the 32-array is either null, a leaf node, or another tree node. Sparse tree nodes are stored as
 * bitmap indexed nodes: for example, a tree node may only have children in positions 0, 3, and 4 of its
 * child slot. This maps to an entry in the bitmap bits 0, 3, and 4.
 * <p>
 * The number of bits per step is 5.
 */
@SuppressWarnings("unchecked")
public final class HamtMap {
    /**
     * Random per-process seed mixed into every key hash, so the trie layout of a given key set,
     * and which keys share a full hash, differs from one run to the next.
     */
    private static final int hashSeed = new Random().nextInt();
    // sentinel object serializers can return to have an object removed
    public static final Object absent = new Sentinel();

    /**
     * Not instantiable; every entry point is static and returns a HamtNode root.
     */
    private HamtMap() {}

    /**
     * Construct an empty map
     */
    @SuppressWarnings({"rawtypes"})
    public static <K, V> HamtNode<K, V> emptyMap() {
        // The single EmptyNode is shared for every key and value type; because of erasure the cast
        // has no runtime effect, and the node stores nothing of either type.
        return (HamtNode<K, V>)EmptyNode.instance;
    }

    /**
     * Construct a single pair map
     *
     */
    public static <K, V> HamtNode<K, V> singleton(K key, V value) {
        // No hash is computed and no tracker is involved, so nothing is counted for this pair.
        return new FlatNode<>(key, value);
    }

    /**
     * Collects the entries of a Map into a HamtMap
     *
     */
    public static <K, V> HamtNode<K, V> fromMap(Map<K, V> input, MutationTracker tracker) {
        // Entries are added in the input map's iteration order through the in-place path, each
        // counted by the tracker as an addition.
        return fromEntries(input.entrySet().iterator(), tracker);
    }

    /**
     * Produces a HamtMap from an iterator of Map.Entry<K, V> objects
     *
     */
    public static <K, V> HamtNode<K, V> fromEntries(Iterator<Map.Entry<K, V>> input, MutationTracker tracker) {
        // Starts from the shared empty node, whose in-place put returns a fresh FlatNode, so the
        // in-place writes that follow change only nodes created for this result and never the
        // shared empty instance. A key seen again goes through resolveReplacement, which by
        // default keeps the later value.
        return HamtMap.<K, V>emptyMap().putAllInPlace(input, tracker);
    }

    /**
     * Produces a HamtMap from arrays of key-value pairs
     *
     */
    public static <K, V> HamtNode<K, V> fromArrays(K[] keys, V[] values, MutationTracker tracker) {
        // putAll throws IllegalArgumentException when the arrays differ in length; a key repeated
        // in keys ends with its last value under the default tracker.
        return HamtMap.<K,V>emptyMap().putAll(keys, values, tracker);
    }

    /**
     * Builds a hamt map from the given keys and their non-null values in an existing map.
     *
     */
    public static <K, V> HamtNode<K, V> fromMapKeys(HamtNode<K, V> map, K[] keys, MutationTracker tracker) {
        // Keys absent from map, or mapped to null, are skipped because get returns null for both;
        // lookups and inserts follow array order.
        return HamtMap.<K, V>emptyMap().copyKeysFrom(map, keys, tracker);
    }

    // Mixes the key's hash code with the per-process seed
    static int spreadHash(Object key) {
        // A null key throws NullPointerException here, so every public lookup or write that hashes
        // its key rejects null; only EmptyNode.get skips this call.
        return key.hashCode() ^ hashSeed;
    }

    /**
     * Basic pointer-or-equals check.
     *
     */
    private static <K> boolean keysEqual(K a, K b) {
        // The reference test comes first and saves an equals call; a may be null only when b is
        // the same reference, since a.equals is invoked otherwise.
        return a == b || a.equals(b);
    }
    // array helpers
    private static Object[] appendPair(Object[] members, Object k, Object v) {
        // Grows by exactly one pair at the end; used by flat and collision nodes, where the
        // position of a pair carries no meaning.
        int N = members.length;
        Object[] copy = Arrays.copyOf(members, N + 2, Object[].class);
        copy[N] = k;
        copy[N + 1] = v;
        return copy;
    }

    /**
     * Copies the pairs into a new array of the given size and inserts a key/value pair at the
     * insertion point, shifting the following pairs up by one pair.
     *
     * @param members the key/value pairs
     * @param membersLength the number of pairs in use in {@code members}
     * @param size the length of the new array
     * @param insertionPoint the index into the {@code members} array that is the destination for insert
     * @param k the key object
     * @param v the value object
     */
    @SuppressWarnings({"unchecked"})
    private static Object[] insertPairAt(Object[] members, int membersLength, int size, int insertionPoint, Object k, Object v) {
        // When size is larger than members the copy ends in null pairs, which is how in-place
        // bitmap nodes keep spare capacity; when smaller, the spare slots of members are cut off.
        Object[] inserted = Arrays.copyOf(members, size, Object[].class);
        inserted[insertionPoint] = k;
        inserted[insertionPoint + 1] = v;
        // Shifts the in-use pairs from insertionPoint up by two; e.g. members [a,1,b,2],
        // membersLength 2, size 6 and insertionPoint 2 give [a,1,b,2,null,null], then
        // [a,1,k,v,null,null], and copying 2*2-2 = 2 elements from index 2 to index 4 gives
        // [a,1,k,v,b,2].
        System.arraycopy(members, insertionPoint, inserted, insertionPoint + 2, 2 * membersLength - insertionPoint);
        return inserted;
    }

    /**
     * Copy-on-write replacement of one child; a null childNode clears the slot, and the old array
     * stays as it was for roots that still share it.
     */
    private static <K, V> HamtNode<K, V>[] copyWithChild(HamtNode<K, V>[] oldChildren, int insert, HamtNode<K, V> childNode) {
        HamtNode<K, V>[] newChildren = oldChildren.clone();
        newChildren[insert] = childNode;
        return newChildren;
    }

    /**
     * At an odd position this replaces a value or sub node while keeping the key before it, which
     * is how both replaceValueAt methods use it.
     */
    private static Object[] copyWithSlot(Object[] members, int memberPosition, Object value) {
        Object[] found = members.clone();
        found[memberPosition] = value;
        return found;
    }

    /**
     * BitmapIndexedNode.replacePair uses this to turn a leaf into a null-key sub node entry with a
     * single copy.
     */
    private static Object[] copyWithTwoSlots(Object[] members, int leftPosition, Object left, int rightPosition, Object right) {
        Object[] found = members.clone();
        found[leftPosition] = left;
        found[rightPosition] = right;
        return found;
    }

    private static Object[] removePair(Object[] members, int pairPosition) {
        Object[] removeMembers = Arrays.copyOf(members, members.length - 2, Object[].class);
        // Moves the pairs after the removed one down by two; e.g. [a,1,b,2,c,3] with pairPosition
        // 2 first copies to [a,1,b,2], then moves 4-2 = 2 elements from index 4 to index 2, giving
        // [a,1,c,3]. Trailing null spare slots are kept.
        System.arraycopy(members, pairPosition + 2, removeMembers, pairPosition, removeMembers.length - pairPosition);
        return removeMembers;
    }

    /**
     * A full-width level: children are indexed directly by this level's five hash bits, and count
     * tracks how many slots are non-null so the node can pack back into a BitmapIndexedNode once
     * few children remain.
     */
    static class ArrayNode<K, V> extends HamtNode<K, V> {
        static final int SIZE = 32;
        final HamtNode<K, V>[] children;
        /**
         * Number of non-null children, not of entries, which is why size() walks the children
         * instead; the no-argument constructor leaves it 0 with an all-null array.
         */
        private int count = 0;

        ArrayNode(int count, HamtNode<K, V>[] children) {
            this.count = count;
            this.children = children;
            assert(children.length == SIZE);
        }

        ArrayNode() {
            this.children = new HamtNode[SIZE];
        }

        public String toString() {
            return "HamNode::" + Arrays.toString(children);
        }

        @Override
        public int size() {
            // Recomputed on every call by walking all children recursively, so the cost grows with
            // the number of nodes reached.
            int result = 0;
            for (HamtNode child: children) {
                if (child != null)
                    result += child.size();
            }
            return result;
        }

        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return new NodeIterator<>(children);
        }

        @Override
        public V findValue(int hash, int shift, K key) {
            // Example: hash 100 at shift 0 selects slot 100 & 31 = 4; one level down, at shift 5,
            // it selects (100 >>> 5) & 31 = 3.
            int n = fragment(hash, shift);
            HamtNode<K, V> child = children[n];
            if (child == null)
                return null;
            return child.findValue(hash, shift + SHIFT, key);
        }

        @Override
        public HamtNode<K, V> assoc(int hash, int shift, K key, V value, MutationTracker tracker) {
            int n = fragment(hash, shift);
            HamtNode<K, V> child = children[n];
            if (child == null) {
                // An empty slot takes the new key directly as a one-pair FlatNode; prepareValue
                // runs before onAdded so the tracker sees the value that is actually stored.
                final V newValue = (V) tracker.prepareValue(value);
                tracker.onAdded(key, newValue);
                FlatNode<K, V> replacement = new FlatNode<>(key, newValue);
                return withChildAt(count + 1, n, replacement);
            } else {
                HamtNode<K, V> replacement = child.assoc(hash, shift + SHIFT, key, value, tracker);
                // Identity of the returned child is the no-change signal used at every level, so a
                // put that changes nothing returns the very same root.
                if (replacement == child)
                    return this;
                return withChildAt(count, n, replacement);
            }
        }

        @Override
        HamtNode<K, V> assocInPlace(int hash, int shift, K key, V value, MutationTracker tracker) {
            int n = fragment(hash, shift);
            HamtNode<K, V> child = children[n];
            if (child == null) {
                final V newValue = (V) tracker.prepareValue(value);
                tracker.onAdded(key, newValue);
                FlatNode<K, V> replacement = new FlatNode<>(key, newValue);
                // Writes into this node's own children array, so the change is visible through
                // every root that reaches this node.
                children[n] = replacement;
                count++;
            } else {
                HamtNode<K, V> replacement = child.assocInPlace(hash, shift + SHIFT, key, value, tracker);
                // A child may come back as a different node after growing, e.g. a FlatNode rebuilt
                // as a BitmapIndexedNode, so the slot must take the returned node.
                if (replacement != child)
                    children[n] = replacement;
            }
            return this;
        }


        @Override
        public HamtNode<K, V> withoutAt(int hash, int shift, K key, MutationTracker tracker) {
            int n = fragment(hash, shift);
            HamtNode<K, V> child = children[n];
            if (child == null)
                return this;
            HamtNode<K, V> newChild = child.withoutAt(hash, shift + SHIFT, key, tracker);
            if (newChild == child)
                return this;
            // A non-empty result only needs its slot replaced; count stays the same because the
            // slot is still occupied.
            if (newChild != EmptyNode.instance)
                return withChildAt(count, n, newChild);

            //This child node is now empty, and we must clear the child reference.
            if (count <= ArrayNode.SIZE / 4) { // pack
                // count still includes the emptied child: count 8 packs the 7 remaining children
                // into a bitmap node, while count 9 keeps an ArrayNode holding 8.
                return packToBitmap(count - 1, children, n);
            } else {
                return withChildAt(count - 1, n, null);
            }
        }

        @Override
        public HamtNode<K, V> mapValues(AnchorSerializer<K, V, V> serializer, MutationTracker tracker) {
            // Copy on first change: children is cloned only when some child first comes back
            // different, so an unchanged pass returns this without allocating.
            HamtNode<K, V>[] newChildren = null;
            int newChildCount = count;

            for (int n = 0; n < children.length; ++n) {
                HamtNode<K,V> child = children[n];
                if (child == null) {
                    continue;
                }
                final HamtNode<K, V> newChild = child.mapValues(serializer, tracker);
                if (newChild != child) {
                    if (newChildren == null) {
                        newChildren = children.clone();
                    }
                    if (newChild == EmptyNode.instance) {
                        newChildren[n] = null;
                        --newChildCount;
                    } else {
                        newChildren[n] = newChild;
                    }
                }
            }
            if (newChildren == null) {
                return this; // no changes
            }

            if (newChildCount == 0) {
                return emptyMap();
            }

            // Fewer than 8 remaining children pack into a bitmap node, matching the threshold in
            // withoutAt; -1 skips no slot, since emptied slots are already null in newChildren.
            if (newChildCount < SIZE / 4) {
                return packToBitmap(newChildCount, newChildren, -1);
            }
            return new ArrayNode<>(newChildCount, newChildren);
        }

        private HamtNode<K, V> withChildAt(int newCount, int n, HamtNode<K, V> replacement) {
            HamtNode<K, V>[] chAr = copyWithChild(children, n, replacement);
            return new ArrayNode<>(newCount, chAr);
        }

        /**
         * Every surviving child becomes a null-key sub node entry, even a one-pair FlatNode,
         * stored in ascending slot order so the pairs line up with the set bits; skippedChild
         * leaves one slot out without copying the array first.
         */
        private BitmapIndexedNode<K, V> packToBitmap(int packedChildCount, HamtNode<K, V>[] packedChildren, int skippedChild) {
            int bitmap = 0;
            int idx = 0;
            final Object[] pairs = new Object[2 * packedChildCount];
            for (int n = 0; n < packedChildren.length; ++n) {
                if (n == skippedChild)
                    continue;
                if (packedChildren[n] != null) {
                    pairs[idx++] = null; // we have a sub node
                    pairs[idx++] = packedChildren[n];
                    bitmap |= bitFor(n);
                }
            }
            assert(Integer.bitCount(bitmap) == packedChildCount);
            return new BitmapIndexedNode<>(bitmap, pairs);

        }
    }


    /**
     * A sparse level: bit i of bitmap is set when hash fragment i is present, and the entries for
     * the set bits lie in ascending bit order in pairs, each either a key and value or a null key
     * and a sub node. Nodes grown in place may carry trailing null/null slots as spare capacity
     * beyond the 2 * bitCount(bitmap) slots in use.
     */
    static class BitmapIndexedNode<K, V> extends PairArrayNode<K, V> {
        int bitmap = 0;

        BitmapIndexedNode(int bitmap, Object[] members) {
            super(members);
            this.bitmap = bitmap;
        }

        BitmapIndexedNode() {
            super();
        }

        BitmapIndexedNode<K, V> createNode(int bitmap, Object[] members) {
            // Used through withPairs so mapValues can rebuild this node with a changed bitmap.
            return new BitmapIndexedNode<>(bitmap, members);
        }

        public String toString() {
            return "BitMappedNode::" + Arrays.toString(pairs);
        }

        @Override
        int bitmapMask() {
            return bitmap;
        }

        // number of set bits below n
        private int countBitsBelow(int n) {
            // n is a single bit, not a slot number: with bitmap 0b11001 (slots 0, 3, 4) and n = 8
            // for slot 3, bitCount(0b11001 & 0b111) = 1, so that slot's pair starts at index 2.
            return Integer.bitCount(bitmap & (n - 1));
        }

        private boolean hasBit(int candidate) {
            return ((bitmap & candidate) != 0);
        }

        @Override
        V findValue(int hash, int shift, K key) {
            int bit = bitFor(fragment(hash, shift));
            if (!hasBit(bit))
                return null;
            int index = 2 * countBitsBelow(bit);
            Object k = pairs[index];
            Object v = pairs[index + 1];
            if (k == null)
                return ((HamtNode<K, V>) v).findValue(hash, shift + SHIFT, key);
            // Each slot holds one leaf, so a different key in the matching slot means the key is
            // absent.
            if (keysEqual((K) k, key))
                return (V) v;
            return null;
        }

        @Override
        HamtNode<K, V> assoc(int hash, int shift, K key, V value, MutationTracker tracker) {
            int n = fragment(hash, shift);
            int bit = bitFor(n);
            // Computed before the bit test because, when the bit is absent, the same index is the
            // insertion point that keeps the pairs in bit order.
            int index = 2 * countBitsBelow(bit);
            if (hasBit(bit)) {
                Object k = pairs[index];
                Object v = pairs[index + 1];
                if (k == null) { // we are at a child
                    HamtNode<K, V> child = (HamtNode<K, V>) v;
                    HamtNode<K, V> newChild = child.assoc(hash, shift + SHIFT, key, value, tracker);
                    if (newChild == child)
                        return this;
                    return replaceValueAt(index, newChild);
                } else {
                    if (keysEqual((K) k, key)) { //we already have this key
                        final V newValue = (V) tracker.resolveReplacement((V) v, value);
                        // Only the very same object counts as unchanged; an equal but distinct
                        // value still copies the node and is reported as a change.
                        if (v == newValue)
                            return this;
                        tracker.onChanged(k, v, newValue);
                        return replaceValueAt(index, newValue);
                    }
                    final V newValue = (V) tracker.prepareValue(value);
                    tracker.onAdded(key, newValue);
                    // Two keys now share this slot: a FlatNode holds both unless their full hashes
                    // are equal, in which case they form a CollisionNode. Leaves keep no hash, so
                    // the old key is hashed again here.
                    FlatNode<K, V> newLeaf = makeLeafPair(spreadHash(k), (K) k, (V) v, hash, key, newValue);
                    return replacePair(index, null, newLeaf);
                }
            } else { // we do not have this bit yet, we want to add it and expand our children
                final V newValue = (V) tracker.prepareValue(value);
                tracker.onAdded(key, newValue);
                int childCount = Integer.bitCount(this.bitmap);
                // With 16 slots already in use, a 17th expands the level into a 32-slot ArrayNode
                // instead of growing pairs further.
                if (childCount >= ArrayNode.SIZE / 2) {
                    return expandToFull(key, newValue, n, childCount);
                }
                // Sized exactly, so the copying path never leaves spare capacity behind.
                int length = 2 * (childCount + 1);
                Object[] newEntries = insertPairAt(this.pairs, childCount, length, index, key, newValue);
                return new BitmapIndexedNode<>(bitmap | bit, newEntries);
            }
        }

        @Override
        HamtNode<K, V> assocInPlace(int hash, int shift, K key, V value, MutationTracker tracker) {
            int n = fragment(hash, shift);
            int bit = bitFor(n);
            int index = 2 * countBitsBelow(bit);
            if (hasBit(bit)) {
                Object k = pairs[index];
                Object v = pairs[index + 1];
                // The child is changed in place; only a different returned node needs storing into
                // the value slot.
                if (k == null) { // we are at a child, we do not expand
                    HamtNode<K, V> child = (HamtNode<K, V>) v;
                    HamtNode<K, V> replacement = child.assocInPlace(hash, shift + SHIFT, key, value, tracker);
                    if (replacement != child) {
                        pairs[index + 1] = replacement;
                    }
                } else if (keysEqual((K) k, key)) { // is this leaf our key?
                    final V newValue = (V) tracker.resolveReplacement((V) v, value);
                    if (v != newValue) {
                        tracker.onChanged(k, v, newValue);
                        pairs[index + 1] = newValue;
                    }
                } else { // we have a leaf, but its key is not ours (the intended k/v of assocInPlace)
                    final V newValue = (V) tracker.prepareValue(value);
                    tracker.onAdded(key, newValue);
                    HamtNode<K, V> newLeaf = makeLeafPair(spreadHash(k), (K) k, (V) v, hash, key, newValue);
                    // The leaf is turned into a sub node entry inside this same array: a null key,
                    // then the new two-key node.
                    pairs[index] = null;
                    pairs[index + 1] = newLeaf;
                }
            } else { // we do not have this bit yet, we want to add it and expand our children
                final V newValue = (V) tracker.prepareValue(value);
                tracker.onAdded(key, newValue);
                int childCount = Integer.bitCount(this.bitmap);
                if (childCount >= ArrayNode.SIZE / 2) {
                    // Expansion builds a new ArrayNode, so callers must store the returned node
                    // rather than assume this.
                    return expandToFull(key, newValue, n , childCount);
                } else {
                    if (childCount * 2 < this.pairs.length) {
                        // Spare capacity at the end lets the pairs shift up within the same array;
                        // e.g. length 8 with 2 pairs in use and index 0 moves slots 0 to 3 up to 2
                        // to 5 before the new pair goes in at 0.
                        System.arraycopy(this.pairs, index, this.pairs, index + 2, 2 * childCount - index);
                        this.pairs[index] = key;
                        this.pairs[index + 1] = newValue;
                        this.bitmap |= bit;
                    } else {
                        // No room left: reallocate with one spare pair beyond the new entry, so 2
                        // pairs in use become an array of 8 slots holding 3.
                        int length = 2 * (childCount + 2);
                        this.pairs = insertPairAt(this.pairs, childCount, length, index, key, newValue);
                        this.bitmap |= bit;
                    }
                }
            }
            return this;
        }

        @Override
        HamtNode<K, V> withoutAt(int hash, int shift, K key, MutationTracker tracker) {
            int n = fragment(hash, shift);
            int bit = bitFor(n);
            // A missing bit means the key is absent; the same node is returned and nothing is
            // recorded.
            if (!hasBit(bit))
                return this;

            int index = 2 * countBitsBelow(bit);
            Object k = pairs[index];
            Object v = pairs[index + 1];
            if (k == null) {
                HamtNode<K, V> child = (HamtNode<K, V>) v;
                HamtNode<K, V> newChild = child.withoutAt(hash, shift + SHIFT, key, tracker);
                if (newChild == child)
                    return this;
                if (newChild != EmptyNode.instance)
                    return replaceValueAt(index, newChild);
                // An emptied sub node drops its whole slot; onRemoved is not called here because
                // the sub node already reported the removal.
                return removeSlot(bit, index);
            } else if (!keysEqual((K) k, key)) {
                return this;
            } else {
                tracker.onRemoved((K) k, (V) v);
                return removeSlot(bit, index);
            }
        }

        private HamtNode<K, V> removeSlot(int bit, int idx) {
            // the slot is the last one in use, so the node becomes empty
            if (bitmap == bit) {
                return emptyMap();
            } else { // drop the slot's pair and clear its bit
                Object[] newMembers = removePair(pairs, idx);
                // bitmap ^ bit clears the bit, which is known to be set, and removePair keeps the
                // following pairs aligned with the remaining set bits.
                return new BitmapIndexedNode<>(bitmap ^ bit, newMembers);
            }
        }

        private BitmapIndexedNode<K, V> replaceValueAt(int valIdx, Object newValue) {
            Object[] replaced = copyWithSlot(pairs, valIdx + 1, newValue);
            return new BitmapIndexedNode<>(bitmap, replaced);
        }

        private BitmapIndexedNode<K, V> replacePair(int keyIdx, Object newKey, Object newValue) {
            Object[] replaced = copyWithTwoSlots(pairs, keyIdx, newKey, keyIdx + 1, newValue);
            return new BitmapIndexedNode<>(bitmap, replaced);
        }

        /**
         * Pairs are read in ascending bit order, childrenIndex moving by 2 per set bit, matching
         * how they are stored; leaves become one-pair FlatNodes and sub nodes are reused as they
         * are. Bit n is not set, so the loop never overwrites the new leaf placed at slot n, and
         * the count becomes childCount + 1.
         */
        private ArrayNode<K, V> expandToFull(K key, Object value, int n, int childCount) {
            HamtNode<K, V>[] children = new HamtNode[ArrayNode.SIZE];
            children[n] = new FlatNode<>(key, value);
            int childrenIndex = 0;
            for (int bit = 0; bit < ArrayNode.SIZE; ++bit) {
                int hasBit = 1 << bit;
                if (!hasBit(hasBit))
                    continue;
                Object k = pairs[childrenIndex];
                Object v = pairs[childrenIndex + 1];
                if (k == null) {
                    children[bit] = (HamtNode<K, V>) v;
                } else {
                    children[bit] = new FlatNode<>(k, v);
                }
                childrenIndex += 2;
            }
            return new ArrayNode<>(childCount + 1, children);
        }

        private FlatNode<K, V> makeLeafPair(int leftHash, K leftKey, V leftValue, int rightHash, K rightKey, V rightValue) {
            // Keys with equal full hashes cannot be told apart by any later fragment, so they go
            // into a CollisionNode; otherwise a FlatNode holds both, and it splits them by
            // fragment once a ninth distinct key arrives.
            if (leftHash == rightHash) {
                return new CollisionNode<>( leftHash, new Object[]{leftKey, leftValue, rightKey, rightValue});
            } else {
                return new FlatNode<>(leftKey, leftValue, rightKey, rightValue);
            }
        }

        @Override
        PairArrayNode<K, V> withPairs(int newmap, Object[] pairs) {
            // Called by mapValues to rebuild this level with the cleared bits of removed slots.
            return createNode(newmap, pairs);
        }
    }

    /**
     * CollisionNode represents the unlikely scenario where 2 or more keys in a map have
     * the same hash. The hash code is preserved for the node.
     */
    final static class CollisionNode<K, V> extends FlatNode<K, V> {
        /**
         * The full spread hash shared by every key in pairs; FlatNode.indexOfKey finds a collision
         * entry by comparing with this value.
         */
        private final int hash;

        CollisionNode(int hash, Object[] members) {
            super(members);
            this.hash = hash;
        }

        FlatNode<K, V> createNode(Object[] members) {
            // Keeps the stored hash, so inherited FlatNode paths such as replaceValueAt,
            // removeSlot and withPairs produce CollisionNodes again.
            return new CollisionNode<>(hash, members);
        }

        public String toString() {
            return "CollisionNode::{hash:" + hash + ", kvPairs:" + Arrays.toString(pairs) + "}";
        }

        @Override
        public int size() {
            // Every entry here is a leaf, so the size is half the array length.
            return pairs.length / 2;
        }

        @Override
        int indexOfKey(int hash, Object k) {
            // Linear scan by equals alone; the hash argument is not needed because all keys here
            // share it.
            for (int i = 0; i < pairs.length; i += 2) {
                if (keysEqual(pairs[i], k)) {
                    //0 index is the key
                    return i;
                }
            }
            return -1;
        }

        @Override
        HamtNode<K, V>  assoc(int hash, int shift, K key, V value, MutationTracker tracker) {
            // The shift is not advanced: this node sits as an entry of its parent, and only the
            // full hash decides whether a key belongs here.
            if (hash == this.hash) {
                int index = this.indexOfKey(hash, key);
                if (index != -1) { //replace key
                    V prevValue = (V)pairs[index + 1];
                    final V newValue = (V) tracker.resolveReplacement(prevValue, value);
                    if (prevValue == newValue)
                        return this;
                    tracker.onChanged(pairs[index], prevValue, newValue);
                    return replaceValueAt(index, newValue);
                }
                final V newValue = (V) tracker.prepareValue(value);
                tracker.onAdded(key, newValue);
                // No size limit applies: keys with equal hashes cannot be split, so pairs only
                // grow.
                Object[] newPairs = appendPair(pairs, key, newValue);
                return createNode(newPairs);
            } else { // the hash differs, so this node goes under a flat node
                final V newValue = (V) tracker.prepareValue(value);
                tracker.onAdded(key, newValue);
                // A two-entry FlatNode: the null key marks this collision node, found again
                // through its stored hash, next to the new leaf.
                return new FlatNode<>(null, this, key, newValue);
            }
        }

        @Override
        HamtNode<K, V> assocInPlace(int hash, int shift, K key, V value, MutationTracker tracker) {
            if (hash == this.hash) {
                int index = this.indexOfKey(hash, key);
                if (index != -1) { //replace key
                    final Object prevValue = pairs[index + 1];
                    final V newValue = (V) tracker.resolveReplacement((V)prevValue, value);
                    if (prevValue != newValue) {
                        tracker.onChanged(pairs[index], prevValue, newValue);
                        pairs[index + 1] = newValue;
                    }
                } else {
                    final V newValue = (V) tracker.prepareValue(value);
                    tracker.onAdded(key, newValue);
                    // appendPair allocates a new array, but this node keeps its identity, so
                    // returning this leaves the parent's reference valid.
                    pairs = appendPair(pairs, key, newValue);
                }
                return this;
            } else { // the hash differs, so this node goes under a flat node
                final V newValue = (V) tracker.prepareValue(value);
                tracker.onAdded(key, newValue);
                return new FlatNode<>(null, this, key, newValue);
            }
        }
    }

    /**
     * An unordered list of pairs scanned linearly, used for small levels; a null key marks a
     * CollisionNode entry. Lookups ignore shift, so the same node works at any depth, and it is
     * rebuilt as a BitmapIndexedNode at its current shift when a new key would exceed eight pairs.
     */
    static class FlatNode<K, V> extends PairArrayNode<K, V> {
        FlatNode(Object... pairs) {
           super(pairs);
        }

        FlatNode() {
            super();
        }

        FlatNode<K, V> createNode(Object[] pairs) {
            return new FlatNode<>(pairs);
        }

        /**
         * The bitmap is ignored because flat nodes keep no mask.
         */
        FlatNode<K, V> createNode(int bitmap, Object[] pairs) { return createNode(pairs); }

        public String toString() {
           return "FlatNode::" + Arrays.toString(pairs);
        }

        /**
         * A zero mask makes mapValues see bit 0 for every slot, so the mask it passes to withPairs
         * stays 0.
         */
        final int bitmapMask() { return 0; }

        /**
         * Returns the even index of the matching pair, or of the collision entry whose stored hash
         * equals hash even when the key itself is not in it, so callers delegate to that collision
         * node; -1 when neither is found.
         */
        int indexOfKey(int hash, K key) {
            for (int i = 0; i < pairs.length; i += 2) {
                Object leftKey = pairs[i];
                if (leftKey == null) {
                    CollisionNode<K, V> collision = (CollisionNode<K, V>)pairs[i + 1];
                    if (collision.hash == hash)
                        return i;
                } else if (keysEqual((K) leftKey, key)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        V findValue(int hash, int shift, K key) {
            int index = indexOfKey(hash, key);
            if (index == -1)
                return null;
            Object k = pairs[index];
            Object v = pairs[index + 1];
            if (k == null) {
                CollisionNode<K, V> collision = (CollisionNode<K, V>)v;
                // The same shift is passed on, since the collision node resolves keys by equality.
                return collision.findValue(hash, shift, key);
            }
            return (V) v;
        }

        @Override
        HamtNode<K, V> assoc(int hash, int shift, K key, V value, MutationTracker tracker) {
            int index = indexOfKey(hash, key);
            if (index != -1) {
                Object k = pairs[index];
                Object v = pairs[index + 1];
                if (k == null) {
                    CollisionNode<K, V> collision = (CollisionNode<K, V>)v;
                    HamtNode<K, V> node = collision.assoc(hash, shift, key, value, tracker);
                    if (node == collision)
                        return this;
                    return replaceValueAt(index, node);
                } else {
                    final V prevValue = (V)v;
                    final V newValue = (V) tracker.resolveReplacement(prevValue, value);
                    if (prevValue == newValue)
                        return this; //prevent copies of the unchanged.
                    tracker.onChanged(k, prevValue, newValue);
                    return replaceValueAt(index, newValue);
                }
            } else {
                if (pairs.length >= 16) {
                    // Sixteen slots are eight pairs, so a ninth distinct key rebuilds this level
                    // as a bitmap node. The rebuilt node is new, so inserting into it in place
                    // leaves this FlatNode untouched for other roots even on the copying path.
                    return toHamtNode(shift).assocInPlace(hash, shift, key, value, tracker);
                }
                final V newValue = (V) tracker.prepareValue(value);
                tracker.onAdded(key, newValue);
                Object[] newPairs = appendPair(pairs, key, newValue);
                // A new node with the longer array; the old node still serves roots that share it.
                return new FlatNode<>(newPairs);
            }
        }

        @Override
        HamtNode<K, V> assocInPlace(int hash, int shift, K key, V value, MutationTracker tracker) {
            int index = indexOfKey(hash, key);
            if (index != -1) {
                Object k = pairs[index];
                Object v = pairs[index + 1];
                if (k == null) {
                    CollisionNode<K, V> collision = (CollisionNode<K, V>)v;
                    HamtNode<K, V> node = collision.assocInPlace(hash, shift, key, value, tracker);
                    // A collision node that grows in place keeps its identity; only a different
                    // returned node replaces the entry.
                    if (node != collision)
                        pairs[index + 1] = node;
                } else {
                    final V prevValue = (V)v;
                    final V newValue = (V) tracker.resolveReplacement(prevValue, value);
                    if (prevValue != newValue) {
                        tracker.onChanged(k, prevValue, newValue);
                        pairs[index + 1] = newValue;
                    }
                }
            } else {
                if (pairs.length >= 16){
                    return toHamtNode(shift).assocInPlace(hash, shift, key, value, tracker);
                }
                final V newValue = (V) tracker.prepareValue(value);
                tracker.onAdded(key, newValue);
                // The array is replaced, but this node keeps its identity for its parent.
                pairs = appendPair(pairs, key, newValue);
            }
            return this;
        }

        @Override
        HamtNode<K, V> withoutAt(int hash, int shift, K key, MutationTracker tracker) {
            int index = indexOfKey(hash, key);
            if (index == -1) {
                return this;
            } else {
                Object k = pairs[index];
                Object v = pairs[index + 1];
                if (k == null) {
                    CollisionNode<K, V> collision = (CollisionNode<K, V>)v;
                    HamtNode<K, V> node = collision.withoutAt(hash, shift, key, tracker);
                    if (node == collision)
                        return this;
                    if (node != EmptyNode.instance)
                        return replaceValueAt(index, node);
                    // The collision node lost its last key, so its entry is dropped like a removed
                    // leaf, without another onRemoved.
                    return removeSlot(index);
                } else {
                    tracker.onRemoved((K) k, (V) v);
                    return removeSlot(index);
                }
            }
        }

        FlatNode<K, V> replaceValueAt(int index, Object value) {
            return createNode(copyWithSlot(pairs, index + 1, value));
        }

        HamtNode<K, V> removeSlot(int index) {
            // The last pair is going, so the result is the shared empty node instead of a node
            // with an empty array.
            if (pairs.length == 2) {
                return emptyMap();
            } else {
                return createNode(removePair(pairs, index));
            }
        }

        private HamtNode<K, V> toHamtNode(int shift) {
            // A fresh tracker so re-inserting entries already in the map neither counts them again
            // nor passes them through the caller's prepareValue; its default hooks keep values
            // unchanged.
            MutationTracker tempTracker = new MutationTracker();
            // Starts empty with room for four pairs, so the first inserts shift inside the array
            // instead of reallocating.
            HamtNode<K, V> valuesAsHamtNode = new BitmapIndexedNode(0, new Object[8]);
            for (int i = 0; i < pairs.length; i += 2) {
                Object k = pairs[i];
                Object v = pairs[i + 1];
                if (k == null) { // a collision node, which has the hash code
                    // A collision entry is reinserted by its stored hash with a null key and
                    // itself as the value, which a free bitmap slot stores as a sub node entry.
                    valuesAsHamtNode = valuesAsHamtNode.assocInPlace(((CollisionNode<K,V>)v).hash, shift, null, (V)v, tempTracker);
                } else {
                    valuesAsHamtNode = valuesAsHamtNode.assocInPlace(spreadHash(k), shift, (K)k, (V)v, tempTracker);
                }
            }
            return valuesAsHamtNode;
        }

        @Override
        PairArrayNode<K, V> withPairs(int newmap, Object[] pairs) {
            // Dispatches to createNode(int, Object[]), which drops the mask and, through
            // createNode(Object[]), rebuilds a CollisionNode as a CollisionNode.
            return createNode(newmap, pairs);
        }
    }

    /**
     * Utility base class for FlatNode and BitmapIndexedNode. ArrayNode goes it alone.
     */
    private abstract static class PairArrayNode<K, V> extends HamtNode<K, V> {
        /**
         * Builds a node of the same kind from a new mask and pairs, so each subclass decides
         * whether the mask matters.
         */
        abstract PairArrayNode<K, V> withPairs(int newmap, Object[] pairs);
        // key/value pairs; a null key marks a sub node in the value slot
        Object[] pairs = {};
        PairArrayNode(Object[] pairs) {
            this.pairs = pairs;
        }
        PairArrayNode() {}

        // contains 1s only for the indices of stored items in bitmap indexed node
        // is 0 in flat node
        abstract int bitmapMask();

        @Override
        public int size() {
            int result = 0;
            for (int n = 0; n < pairs.length; n += 2) {
                if (pairs[n] == null) {
                    // we have a hash node
                    Object child = pairs[n + 1];
                    // Spare slots of in-place bitmap nodes have both a null key and a null value,
                    // so they are skipped here rather than treated as sub nodes.
                    if (child != null) {
                        result += ((HamtNode<K, V>) child).size();
                    }
                } else {
                    ++result;
                }
            }
            return result;
        }

        @Override
        public final Iterator<Map.Entry<K, V>> iterator() {
            return new PairIterator<>(pairs);
        }

        @Override
        public final HamtNode<K, V> mapValues(AnchorSerializer<K, V, V> serializer, MutationTracker tracker) {
            // Starts as the current mask; the bit of each removed slot is cleared from it, e.g.
            // bitmap 0b1010 with the slot-1 leaf mapped to absent gives 0b1000, and the slot-3
            // pair moves to index 0.
            int newmask = bitmapMask();
            int i = 0;
            int insert = 0;
            // bits of the slots not yet visited
            int remainingBits = bitmapMask();
            Object[] newpairs = null;
            while (i < pairs.length) {
                // bit of the current slot; 0 in flat node
                final int bit = Integer.lowestOneBit(remainingBits);
                remainingBits ^= bit;
                final Object k = pairs[i];
                final Object v = pairs[i + 1];
                // Slots with both a null key and a null value are the spare capacity of in-place
                // bitmap nodes. They are skipped without advancing insert, so any copy made here
                // leaves them out.
                if (k != null || v != null) {
                    Object newval;
                    if (k == null) { // it is a subnode
                        HamtNode<K, V> child = (HamtNode<K, V>)v;
                        // An emptied sub node is removed like a leaf, but onRemoved is not called
                        // for it because the child already reported its own removals.
                        newval = child.mapValues(serializer, tracker);
                        if (newval == EmptyNode.instance) {
                            newval = absent;        // remove the node
                        }
                    } else {
                        newval = serializer.apply((K)k, (V)v);
                    }

                    if (newval == absent) {
                        newmask ^=  bit;
                        if (newpairs == null) {
                            // Sized for one removal; further removals only leave the tail unused,
                            // and it is trimmed at the end. The kept pairs before i are copied as
                            // they are.
                            newpairs = new Object[pairs.length - 2];
                            System.arraycopy(pairs, 0, newpairs, 0, insert);
                        }
                        if (k != null)      // k == null is a subnode
                            tracker.onRemoved(k, v);

                    } else {
                        if (newpairs == null) {
                            // Changes are detected by identity, so a serializer returning the same
                            // object leaves the node shared and unreported.
                            if (newval != v) {      // we have a change
                                if (k != null)      // k == null is a subnode
                                    tracker.onChanged(k, v, newval);
                                // The full clone is then overwritten from position insert onward,
                                // which equals i until a later removal starts shifting pairs down.
                                newpairs = copyWithSlot(pairs, i + 1, newval);
                            }
                            insert += 2; // keep going
                        } else {
                            if (newval != v && k != null) {      // we have a change
                                tracker.onChanged(k, v, newval);
                            }
                            newpairs[insert++] = k;
                            newpairs[insert++] = newval;
                        }
                    }
                }
                i += 2;
            }

            if (newpairs == null) {
                return this;    // no changes
            }

            if (insert == 0) {
                // Every slot was removed, so the shared empty node replaces this level.
                return emptyMap();  // no slots in use
            }

            if (insert != newpairs.length) {
                // Trims both the slack left by removals and any spare slots that were skipped.
                newpairs = Arrays.copyOf(newpairs, insert, Object[].class);
            }

            return withPairs(newmask, newpairs);
        }
    }

    /**
     * The empty map, shared as a single instance for all key and value types.
     */
    private final static class EmptyNode<K, V> extends HamtNode<K, V> {
        /**
         * The single instance behind emptyMap(); every emptied node is replaced by it, and
         * withoutAt and mapValues callers detect emptiness by comparing with it.
         */
        private final static EmptyNode<Object, Object> instance = new EmptyNode<>();

        private EmptyNode() {}

        public V get(K key) {
            // Overrides get without hashing, so a null key on the empty map returns null instead
            // of throwing.
            return null;
        }

        @Override
        public int size() {
            return 0;
        }

        public Iterator<Map.Entry<K, V>> iterator() {
            return Collections.<Map.Entry<K, V>>emptyIterator();
        }

        @Override
        V findValue(int hash, int shift, K key) {
            return null;
        }

        @Override
        HamtNode<K, V> assoc(int hash, int shift, K key, V value, MutationTracker tracker) {
            final V newValue = (V) tracker.prepareValue(value);
            tracker.onAdded(key, newValue);
            // prepareValue runs before onAdded, as on every other insertion path.
            return new FlatNode<>(key, newValue);
        }

        @Override
        HamtNode<K, V> assocInPlace(int hash, int shift, K key, V value, MutationTracker tracker) {
          // The shared instance is never modified; the caller receives a new FlatNode and must
          // keep it.
          return assoc(hash, shift, key, value, tracker);
        }

        @Override
        HamtNode<K, V> withoutAt(int hash, int shift, K key, MutationTracker tracker) {
            // Nothing is recorded when removing from the empty map.
            return this; // already not present
        }

        @Override
        public HamtNode<K, V> mapValues(AnchorSerializer<K, V, V> serializer, MutationTracker tracker) {
            return this;
        }
    }

    /**
     * A node of the HAMT map; the root node stands for the whole map.
     * <p/>
     *  NOTE: the mutation methods return the updated map, which is not necessarily the same root node.
     */
    public static abstract class HamtNode<K, V> implements Iterable<Map.Entry<K, V>>  {
        /**
         * A private constructor limits subclasses to node classes declared inside HamtMap.
         */
        private HamtNode() {}

        public abstract int size();

        @Override
        public abstract Iterator<Map.Entry<K,V>> iterator();

        public V get(K key) {
            // Every lookup starts at shift 0 with the seeded hash, and each level then consumes
            // the next five bits.
            return findValue(spreadHash(key), 0, key);
        }

        public HamtNode<K, V> put(K key, V value, MutationTracker tracker) {
            // Copying write; returns the same root when nothing changed, e.g. when
            // resolveReplacement hands back the stored value object.
            return assoc(spreadHash(key), 0, key, value, tracker);
        }

        public HamtNode<K, V> putEntry(Map.Entry<K, V> entry, MutationTracker tracker) {
            return put(entry.getKey(), entry.getValue(), tracker);
        }


        public HamtNode<K, V> putAllEntries(Iterator<Map.Entry<K, V>> entries, MutationTracker tracker) {
            // Each put may return a new root, so the loop threads the latest root through; earlier
            // roots remain valid maps.
            HamtNode<K, V> newRoot = this;
            while (entries.hasNext()) {
               newRoot = newRoot.putEntry(entries.next(), tracker);
            }
            return newRoot;
        }


        public HamtNode<K, V> putInPlace(K key, V value, MutationTracker tracker) {
            // May change nodes reachable from this root and may return a different node, so
            // callers must keep the returned root.
            return assocInPlace(spreadHash(key), 0, key, value, tracker);
        }
        public HamtNode<K, V> putEntryInPlace(Map.Entry<K, V> entry, MutationTracker tracker) {
            return putInPlace(entry.getKey(), entry.getValue(), tracker);
        }

        public HamtNode<K, V> putAllInPlace(Iterator<Map.Entry<K, V>> entries, MutationTracker tracker) {
            HamtNode<K, V> newRoot = this;
            while (entries.hasNext()) {
               newRoot = newRoot.putEntryInPlace(entries.next(), tracker);
            }
            return newRoot;
        }

        public HamtNode<K, V> putAll(K[] keys, V[] values, MutationTracker tracker) {
            if (keys.length != values.length)
                throw new IllegalArgumentException("keys and values have unequal length");
           HamtNode<K, V> newRoot = this;
            for (int i = 0; i < keys.length; i++) {
                // Uses the in-place path, so nodes reachable from this root can change; a repeated
                // key ends with its last value under the default tracker.
                newRoot = newRoot.putInPlace(keys[i], values[i], tracker);
            }
            return newRoot;
        }

        public HamtNode<K, V> copyKeysFrom(HamtNode<K, V> copyFrom, K[] keys, MutationTracker tracker) {
            HamtNode<K, V> newRoot = this;
            for (K key: keys) {
                // Looks up in copyFrom and inserts into the root being built; a null value is
                // taken as the key being absent.
                V value = copyFrom.get(key);
                if (value != null)
                    newRoot = newRoot.putInPlace(key, value, tracker);
            }
            return newRoot;
        }


        public HamtNode<K, V> remove(K key, MutationTracker tracker) {
            // An absent key returns this unchanged with nothing recorded.
            return withoutAt(spreadHash(key), 0, key, tracker);
        }

        public HamtNode<K, V> removeAll(K[] keys, MutationTracker tracker) {
            HamtNode<K, V> result = this;
            for (K key : keys) {
                result = result.remove(key, tracker);
            }
            return result;
        }

        static int fragment(int hash, int shift) {
            // Shifts run 0, 5, ..., 30; at 30 only the top two hash bits remain, so fragments
            // there range from 0 to 3.
            assert(shift <= 30);
            // The unsigned shift keeps negative hashes from filling in sign bits, so fragments
            // always lie between 0 and 31.
            return (hash >>> shift) & MASK;
        }

        static int bitFor(int fragment) {
            return 1 << fragment;
        }

        abstract V findValue(int hash, int shift, K key);
        abstract HamtNode<K, V> assoc(int hash, int shift, K key, V value, MutationTracker tracker);
        abstract HamtNode<K, V> assocInPlace(int hash, int shift, K key, V value, MutationTracker tracker);
        abstract HamtNode<K, V> withoutAt(int hash, int shift, K key, MutationTracker tracker);
        public abstract HamtNode<K, V> mapValues(AnchorSerializer<K, V, V> serializer, MutationTracker tracker);


    }

    /**
     * A convenient bookkeeper for modifications to a map.
     * It also allows a consumer to modify object values to be stored in the map
     * entries, such as serialization.
     *
     * @see AnchorSerializer
     */
    static class MutationTracker {
        /**
         * Counters for the three hooks below; a subclass that overrides a hook without calling it
         * stops that count.
         */
        private int added = 0;
        private int changed = 0;
        private int removed = 0;

        public MutationTracker() { }

        /**
         * Counts events, not distinct keys: a key added and later changed through the same tracker
         * counts twice.
         */
        public int changeCount() { return added + changed + removed; }
        /**
         * Net change in entry count, from additions minus removals; value changes do not affect
         * it.
         */
        public int netSizeChange() { return added - removed; }

        /**
         * Called once for each new key, before onAdded, and its result is what gets stored; it is
         * not called when an existing key is replaced.
         */
        protected Object prepareValue(Object value) {
            return value;
        }
        protected void onAdded(Object key, Object value) {
            ++added;
        }

        protected void onRemoved(Object key, Object value) {
            ++removed;
        }

        /**
         * Decides the stored value for an existing key; returning orig itself makes the write a
         * no-op, with no onChanged call and no copied nodes.
         */
        protected Object resolveReplacement(Object orig, Object value) {
            return value;
        }

        /**
         * Called only when the resolved value differs by identity, and also by mapValues for
         * leaves whose serializer returned a different object.
         */
        protected void onChanged(Object key, Object orig, Object value) {
            ++changed;
        }
    }

    // Assorted constants for HAMT
    private static final int SHIFT = 5;
    /**
     * MASK is 31, keeping the low five bits of the shifted hash.
     */
    private static final int MASK = (1 << SHIFT) - 1;

    // type of the removal sentinel
    private static final class Sentinel {
    }
}
