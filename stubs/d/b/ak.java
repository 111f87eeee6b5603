/* Stand-in: the Kotlin standard library's SetsKt under its short name; hands on to kotlin-stdlib. */
package d.b;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class ak {

    private ak() {
    }

    public static <T> Set<T> d(T[] elements) {
        return SetsKt.setOfNotNull(elements);
    }
}
