/*
 * Static helpers shared by the transform code: lowercase labels for Ion kinds and schema types,
 * defaults for missing components and cardinalities chosen by an open flag, indexing of components
 * by name, lookup of a path inside Ion containers, and conversion of Java values into Ion values.
 * The nested iterables pair up two collections. MatchingIterable matches right items against a
 * shrinking copy of the left list, and SortedMergeIterable steps through two sorted sets like a
 * merge. NullableKey, ReverseNullableKey and the comparators give null-aware orderings, and
 * TypePair compares two schema types by identity.
 */
package com.amazon.S.transform;

import com.amazon.schema.Cardinality;
import com.amazon.schema.Component;
import com.amazon.schema.Path3;
import com.amazon.schema.Relationship;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.S.builder.TypeBuilder;
import com.amazon.ion.IonSequence;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonInt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class TypeHelpers {
    /**
     * Null in, null out; otherwise the result of value.p() is lowercased, in the same style as
     * enumName and typeLabel.
     */
    public static String kindName(IonValue value) {
        if(value == null) {
            return null;
        } else {
            return value.p().toString().toLowerCase();
        }
    }

    /**
     * Lowercased enum name, so IonType.STRUCT gives "struct"; a null type gives null.
     */
    public static String enumName(IonType type) {
        if(type == null) {
            return null;
        } else {
            return type.toString().toLowerCase();
        }
    }

    /**
     * The checks run in order, so a type that reports both union and intersection is labelled
     * "union". Only a type matching none of the four falls through to its lowercased Ion type, for
     * example "list". A null type gives "no-type" rather than null, so the result can always go
     * into a message.
     */
    public static String typeLabel(SchemaType type) {
        if(type == null) {
            return "no-type";
        }

        if(type.isUnion()) {
            return "union";
        } else if(type.isIntersection()) {
            return "intersection";
        } else if(type.isAny()) {
            return "any";
        } else if(type.isVoid()) {
            return "void";
        } else {
            return type.getIonType().toString().toLowerCase();
        }
    }

    /**
     * Integer.MAX_VALUE marks the absence of an upper limit (propertyOfType uses it for
     * maxOccurs), so it is shown as "unbounded". Any other value, negatives included, is returned
     * unchanged, and null stays null.
     */
    public static Object intBound(Integer value) {
        if(value == null) {
            return null;
        } else if(value == Integer.MAX_VALUE) {
            return "unbounded";
        } else {
            return value;
        }
    }

    /**
     * Long counterpart of intBound, with Long.MAX_VALUE shown as "unbounded".
     */
    public static Object longBound(Long value) {
        if(value == null) {
            return null;
        } else if(value == Long.MAX_VALUE) {
            return "unbounded";
        } else {
            return value;
        }
    }

    /**
     * Prefers the alias, so a named type is referenced by its name and only an anonymous type is
     * wrapped directly; t must not be null.
     */
    public static TypeReference toTypeRef(SchemaType t) {
        if(t.getAlias() != null) {
            return new TypeReference(t.getAlias());
        } else {
            return new TypeReference(t);
        }
    }

    /**
     * Fills a missing component: an open type accepts anything there (Component.ANY) and a closed
     * one allows nothing (Component.EMPTY). A component that is present is returned as is,
     * whatever the flag.
     */
    public static Component orDefaultProperty(Component p, boolean open) {
        if(p != null) {
            return p;
        } else if(open) {
            return Component.ANY;
        } else {
            return Component.EMPTY;
        }
    }

    /**
     * A name absent from ps, or mapped to null, falls back to the open or closed default, so
     * callers never receive null; ps itself must be non-null.
     */
    public static Component lookupProperty(Map<String, Component> ps, String name, boolean open) {
        return orDefaultProperty(ps.get(name), open);
    }

    /**
     * Positional counterpart of lookupProperty. Once iter is exhausted, each further call returns
     * the default, so reading past the end of an open type's components keeps yielding ANY.
     */
    public static Component nextProperty(Iterator<Component> iter, boolean open) {
        Component next = null;
        if(iter.hasNext()) {
            next = iter.next();
        }

        return orDefaultProperty(next, open);
    }

    /**
     * Indexes components by name; a component without a name is keyed by a running number.
     */
    public static SortedMap<String, Component> indexProperties(List<Component> components) {
        SortedMap<String, Component> output = new TreeMap<>();

        // x counts only unnamed components. Components [a, unnamed, b, unnamed] get the keys "0",
        // "1", "a" and "b", and the TreeMap orders them as strings, so the generated numbers sort
        // before letters.
        int x = 0;
        for( Component c : Values.nonNullList(components) ) {
            String name = c.getName();
            if(name == null) {
                name = "" + x++;
            }
            // A later component with the same name, or with a name equal to a generated number,
            // replaces the earlier entry.
            output.put(name, c);
        }

        return output;
    }

    /**
     * Builds a component that may occur any number of times, from zero to the unbounded marker,
     * and is nullable exactly when the referenced type allows null. The reference is resolved
     * here, so it must already be resolvable. It is used to describe each element of a list
     * through one element type.
     */
    public static Component propertyOfType(TypeReference type) {
        return new TypeBuilder().setType(type)
                .setMinOccurs(0)
                .setMaxOccurs(Integer.MAX_VALUE)
                .setNullable(type.resolveRef().allowsNull())
                .buildAndReset();
    }


    /**
     * Default cardinality when none is given: ZERO_OR_MORE for an open type, ONE_OR_MORE for a
     * closed one.
     */
    public static Cardinality orDefaultInfo(Cardinality p, boolean open) {
        if(p != null) {
            return p;
        } else if(open) {
            return Cardinality.ZERO_OR_MORE;
        } else {
            return Cardinality.ONE_OR_MORE;
        }
    }

    /**
     * Default relationship when none is given: RIGHT_DEFAULT for an open type, LEFT_DEFAULT for a
     * closed one; a given relationship is returned unchanged.
     */
    public static Relationship orDefaultCardinality(Relationship rel, boolean open) {
        if(rel != null) {
            return rel;
        } else if(open) {
            return Relationship.RIGHT_DEFAULT;
        } else {
            return Relationship.LEFT_DEFAULT;
        }
    }

    /**
     * Null when key.d() holds. Otherwise IonInt and IonText keys are converted through their a(),
     * and any other Ion kind is rejected with a RuntimeException.
     */
    @Deprecated
    public static Object pathKeyOf(IonValue key) {
        if(key.d()) {
            return null;
        } else if(key instanceof IonInt) {
            return ((IonInt) key).a();
        } else if(key instanceof IonText) {
            return ((IonText) key).a();
        } else {
            throw new RuntimeException("illegal path key " + key);
        }
    }

    /**
     * Each segment must fit the container it is applied to, a String for a struct and an Integer
     * for a sequence, or the cast throws ClassCastException. An empty path returns container
     * itself.
     */
    @Deprecated
    public static IonValue resolvePath(Path3 key, IonValue container) {
        for(Object segment : key.getSegments()) {
            // If container.d() holds at any step, the lookup ends with null instead of throwing.
            if(container.d()) {
                return null;
            } else if(container instanceof IonStruct) {
                container = ((IonStruct) container).b((String) segment);
            } else if(container instanceof IonSequence) {
                container = ((IonSequence) container).b((Integer) segment);
            } else {
                // Reaching a scalar before the segments run out is an error, not a miss.
                throw new RuntimeException("Value is not containter: " + container);
            }

            // A missing field or index ends the lookup with null, and the remaining segments are
            // not examined.
            if(container == null) {
                return null;
            }
        }

        return container;
    }

    /**
     * Only IonValue, Boolean, Long, BigDecimal and String are converted. Any other Java type,
     * Integer and Double included, yields null, so callers must widen to Long or BigDecimal first.
     * An IonValue is returned as the same object, and Java null goes through parser.p() rather
     * than coming back as null.
     */
    public static IonValue toValue(Object value, IonSystem parser) {
        if(value == null) {
            return parser.p();
        } else if(value instanceof IonValue) {
            return (IonValue) value;
        } else if(value instanceof Boolean) {
            return parser.a((Boolean) value);
        } else if(value instanceof Long) {
            return parser.a((Long) value);
        } else if(value instanceof BigDecimal) {
            return parser.a((BigDecimal) value);
        } else if(value instanceof String) {
            return parser.e((String) value);
        } else {
            return null;
        }
    }


    /**
     * Pairs each right item, in right-list order, with the first left item the matcher accepts,
     * then emits the unmatched left items. With equals, left [A, B] and right [B, C] give (B, B),
     * (null, C), (A, null). The left copy and the right iterator are consumed as pairs are
     * produced, so the iterable can be walked once.
     */
    public static class MatchingIterable<T> implements Iterable<MatchingIterable.Pair2<T>> {
        private List<T> left;
        private Iterator<T> right;
        private Equalizer<T> matcher;

        public MatchingIterable(List<T> left, List<T> right) {
            this(left, right, new EqualsEqualizer<>());
        }

        public MatchingIterable(List<T> left, List<T> right, Equalizer<T> matcher) {
            // Copied so that removing matched items leaves the caller's list untouched.
            this.left = new ArrayList<>(left);
            this.right = right.iterator();
            this.matcher = matcher;
        }

        @Override
        public Iterator<Pair2<T>> iterator() {
            return new Iterator<Pair2<T>>() {
                @Override
                public boolean hasNext() {
                    return right.hasNext() || !left.isEmpty();
                }

                @Override
                public Pair2<T> next() {
                    return nextPair();
                }

                @Override
                public void remove() {}

                public Pair2<T> nextPair() {
                    if(right.hasNext()) {
                        T r = right.next();

                        // Linear scan over the remaining left items. The first match wins, so
                        // duplicates on the left are used up in their list order.
                        Iterator<T> iter = left.iterator();
                        while(iter.hasNext()) {
                            T l = iter.next();

                            if(matcher.matches(l, r)) {
                                // Removing the match means each left item appears in at most one
                                // pair.
                                iter.remove();
                                return new Pair2<>(l, r);
                            }
                        }

                        return new Pair2<>(null, r);
                    } else {
                        // Reached only after the right side is exhausted. If hasNext returned true
                        // first, left is non-empty here.
                        T l = left.remove(0);
                        return new Pair2<>(l, null);
                    }
                }
            };
        }

        /** A matched pair; a and b are the left and right values under their short names. */
        public static class Pair2<T> {
            public final T left;
            public final T right;
            public final T a;
            public final T b;

            public Pair2(T left, T right) {
                this.left = left;
                this.right = right;
                this.a = left;
                this.b = right;
            }
        }
    }


    /**
     * Null-safe equality and the default matcher for MatchingIterable: two nulls match, a null
     * never matches a non-null, and otherwise equals decides.
     */
    public static class EqualsEqualizer<T> implements Equalizer<T> {
        @Override
        public boolean matches(T left, T right) {
            if(left == null && right == null) {
                return true;
            } else if(left == null || right == null) {
                return false;
            } else {
                return left.equals(right);
            }
        }
    }
    /**
     * Decides whether a left and a right item form a pair in MatchingIterable; it need not agree
     * with equals.
     */
    public static interface Equalizer<T> {
        boolean matches(T left, T right);
    }

    /**
     * Merges two sorted sets in one ascending pass and pairs the items the comparator calls equal.
     * Left {1, 3} and right {2, 3} give (1, null), (null, 2), (3, 3). Heads are loaded only in
     * hasNext, so hasNext must be called before each next. The heads and source iterators belong
     * to the iterable, so it can be traversed once.
     */
    public static class SortedMergeIterable<T> implements Iterable<SortedMergeIterable.MergePair<T>> {
        private Iterator<T> left;
        private Iterator<T> right;
        private Comparator<T> comparator;

        /**
         * Lookahead items, where null means not yet loaded or already emitted; every iterator this
         * iterable returns shares them.
         */
        private T leftHead = null;
        private T rightHead = null;

        public SortedMergeIterable(SortedSet<T> left, SortedSet<T> right) {
            this.left = left.iterator();
            this.right = right.iterator();
            // Uses the left set's own ordering, so the merge walks both sets in stored order; a
            // naturally ordered set falls back to natural order with nulls first. The right set
            // must be sorted the same way.
            Comparator<? super T> setComparator = left.comparator();
            if(setComparator != null) {
                this.comparator = setComparator::compare;
            } else {
                this.comparator = new NullsFirstComparator<>();
            }
        }

        public SortedMergeIterable(Collection<? extends T> left, Collection<? extends T> right) {
            this(left, right, new NullsFirstComparator());
        }

        public SortedMergeIterable(Collection<? extends T> left, Collection<? extends T> right, Comparator<T> comparator) {
            // Copying into TreeSets sorts both inputs and collapses items the comparator treats as
            // equal, so duplicates within one side become one.
            SortedSet<T> l = new TreeSet<>(comparator);
            SortedSet<T> r = new TreeSet<>(comparator);
            l.addAll(left);
            r.addAll(right);

            this.left = l.iterator();
            this.right = r.iterator();
            this.comparator = comparator;
        }

        @Override
        public Iterator<MergePair<T>> iterator() {
            return new Iterator<MergePair<T>>() {
                @Override
                public boolean hasNext() {
                    // Only an empty head is refilled. A head left over from the previous step is
                    // kept, which is how the side that lost a comparison waits for the next round.
                    if(leftHead == null && left.hasNext()) {
                        leftHead = left.next();
                    }

                    if(rightHead == null && right.hasNext()) {
                        rightHead = right.next();
                    }

                    return leftHead != null || rightHead != null;
                }

                @Override
                public MergePair<T> next() {
                    return nextPair();
                }

                @Override
                public void remove() {}

                public MergePair<T> nextPair() {
                    // if one iterator is exhausted, the other produces unit pairs
                    if(leftHead == null || rightHead == null) {
                        MergePair<T> pair = new MergePair<>(leftHead, rightHead);
                        leftHead = null;
                        rightHead = null;
                        return pair;
                    } else {
                        // Only the emitted head is cleared, so the other one is compared again on
                        // the next call against the following item from the opposite side.
                        int comparison = comparator.compare(leftHead, rightHead);
                        if(comparison < 0) {
                            MergePair<T> pair = new MergePair<>(leftHead, null);
                            leftHead = null;
                            return pair;
                        } else if(comparison > 0) {
                            MergePair<T> pair = new MergePair<>(null, rightHead);
                            rightHead = null;
                            return pair;
                        } else {
                            MergePair<T> pair = new MergePair<>(leftHead, rightHead);
                            leftHead = null;
                            rightHead = null;
                            return pair;
                        }
                    }
                }
            };
        }


        /** A merged pair; a and b are the left and right values under their short names. */
        public static class MergePair<T> {
            public final T left;
            public final T right;
            public final T a;
            public final T b;

            public MergePair(T left, T right) {
                this.left = left;
                this.right = right;
                this.a = left;
                this.b = right;
            }
        }
    }

    /**
     * A NullableKey is a nullable value plus which side it came from for the sake of ordering and comparison.
     */
    public static class NullableKey<T> implements Comparable {
        public final T key;
        public final boolean fromSecond;
        public final Comparator<T> comparator;

        public NullableKey(T key, boolean fromSecond) {
            this(key, fromSecond, new NullsFirstComparator());
        }

        public NullableKey(T key, boolean fromSecond, Comparator<T> comparator) {
            this.key = key;
            this.fromSecond = fromSecond;
            this.comparator = comparator;
        }

        public NullableKey(T left, T right) {
            this(left, right, new NullsFirstComparator());
        }

        /**
         * Takes the left value when present, else the right, and records which side supplied it;
         * two nulls give a null key marked as first.
         */
        public NullableKey(T left, T right, Comparator<T> comparator) {
            if(left != null) {
                this.key = left;
                this.fromSecond = false;
            } else if(right != null) {
                this.key = right;
                this.fromSecond = true;
            } else {
                this.key = null;
                this.fromSecond = false;
            }

            this.comparator = comparator;
        }

        /**
         * Orders keys with nulls last, and breaks ties between equal non-null keys so the one from
         * the second side sorts first. Example: 5 from the second side < 5 from the first < 7 from
         * either < null.
         */
        public int compareKey(NullableKey<T> other) {
            NullableKey<T> left = this;
            NullableKey<T> right = other;

            if(left.key == null && right.key == null) {
                return 0;
            } else if(left.key == null) {
                return 1;
            } else if(right.key == null) {
                return -1;
            }

            // The comparator sees only non-null keys, since null keys were handled above.
            int comparison = comparator.compare(left.key, right.key);
            if(comparison != 0) {
                return comparison;
            }

            if(left.fromSecond == right.fromSecond) {
                return 0;
            } else if(left.fromSecond) {
                return -1;
            } else {
                return 1;
            }
        }

        @Override
        public int compareTo(Object arg0) {
            return compareKey((NullableKey) arg0);
        }
    }


    /**
     * Mirror of NullableKey for nulls and ties: null keys sort first, and of two equal keys the
     * one from the first side sorts first, while non-null keys still follow the comparator.
     * Example: null < 5 from the first < 5 from the second < 7.
     */
    public static class ReverseNullableKey<T> implements Comparable {
        public final T key;
        public final boolean fromSecond;
        public final Comparator<T> comparator;

        public ReverseNullableKey(T key, boolean fromSecond) {
            this(key, fromSecond, new NullsFirstComparator());
        }

        public ReverseNullableKey(T key, boolean fromSecond, Comparator<T> comparator) {
            this.key = key;
            this.fromSecond = fromSecond;
            this.comparator = comparator;
        }

        public ReverseNullableKey(T left, T right) {
            this(left, right, new NullsFirstComparator());
        }

        public ReverseNullableKey(T left, T right, Comparator<T> comparator) {
            if(left != null) {
                this.key = left;
                this.fromSecond = false;
            } else if(right != null) {
                this.key = right;
                this.fromSecond = true;
            } else {
                this.key = null;
                this.fromSecond = false;
            }

            this.comparator = comparator;
        }

        public int compareKey(ReverseNullableKey<T> other) {
            ReverseNullableKey<T> left = this;
            ReverseNullableKey<T> right = other;

            if(left.key == null && right.key == null) {
                return 0;
            } else if(left.key == null) {
                return -1;
            } else if(right.key == null) {
                return 1;
            }

            int comparison = comparator.compare(left.key, right.key);
            if(comparison != 0) {
                return comparison;
            }

            if(left.fromSecond == right.fromSecond) {
                return 0;
            } else if(!left.fromSecond) {
                return -1;
            } else {
                return 1;
            }
        }


        @Override
        public int compareTo(Object arg0) {
            return compareKey((ReverseNullableKey) arg0);
        }
    }

    /**
     * Orders Ion values with null before any value and leaves non-null values to
     * Values.compareValues; arguments that are not IonValue fail the cast.
     */
    public static class ValueComparator implements Comparator {
        public int compareValues(IonValue left, IonValue right) {
            if (left == null && right == null) {
                return 0;
            } else if (left == null) {
                return -1;
            } else if (right == null) {
                return 1;
            }

            return Values.compareValues(left, right);
        }

        @Override
        public int compare(Object left, Object right) {
            return compareValues((IonValue) left, (IonValue) right);
        }
    }

    /**
     * Natural compareTo order with nulls first; an element that is not Comparable fails with
     * ClassCastException.
     */
    public static class NullsFirstComparator<T extends Comparable<T>> implements Comparator {
        public int compareNullsFirst(T left, T right) {
            if (left == null && right == null) {
                return 0;
            } else if (left == null) {
                return -1;
            } else if (right == null) {
                return 1;
            }

            return left.compareTo(right);
        }

        @Override
        public int compare(Object left, Object right) {
            return compareNullsFirst((T) left, (T) right);
        }
    }


    /**
     * Compares two schema types by reference on each side, not by equals, so structurally equal
     * but distinct type objects form different pairs. hashCode throws, so a pair can be found only
     * through equals, as in a list, and never as a key of a hash-based map or set.
     */
    public static class TypePair {
        private SchemaType left;
        private SchemaType right;

        public TypePair(SchemaType left, SchemaType right) {
            this.left = left;
            this.right = right;
        }


        @Override
        public boolean equals(Object other) {
            if(other == null) {
                return false;
            }

            TypePair p1 = this;
            TypePair p2 = (TypePair) other;

            return p1.left == p2.left && p1.right == p2.right;
        }

        @Override
        public int hashCode() {
            throw new UnsupportedOperationException("TypePair does not support hashCode");
        }
    }
}
