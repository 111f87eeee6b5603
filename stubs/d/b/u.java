/* Stand-in: the Kotlin standard library's CollectionsKt under its short name; hands on to kotlin-stdlib. */
package d.b;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class u {

    private u() {
    }

    public static <T> List<T> t(Iterable<? extends T> elements) {
        return CollectionsKt.toList(elements);
    }

    public static <T> T h(Iterable<? extends T> elements, Comparator<? super T> comparator) {
        return CollectionsKt.maxWithOrNull(elements, comparator);
    }
}
