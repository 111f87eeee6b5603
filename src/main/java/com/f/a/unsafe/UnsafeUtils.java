/*
 * Obtains the sun.misc.Unsafe singleton once at class load by reflecting on its private theUnsafe
 * field, and offers small helpers: power-of-two rounding, integer log2, the minimum over Sequence
 * values, and collecting the Sequence of each SequenceProvider.
 */
package com.f.a.unsafe;

import com.lockfree.queue.Sequence;
import com.lockfree.queue.SequenceProvider;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

public final class UnsafeUtils {


   private static final Unsafe unsafe;

   static {
      try {
         unsafe = AccessController.doPrivileged((PrivilegedExceptionAction<Unsafe>) () -> {
            final Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            return (Unsafe) f.get(null);
         });
      } catch (Exception e) {
         throw new RuntimeException("Unable to load unsafe", e);
      }
   }

   /**
    * Smallest power of two that is not less than v.
    */
   public static int nextPowerOfTwo(final int v) {
      // Example: v=5 gives v-1=4 with 29 leading zeros, so 1<<3 = 8; v=1 gives 1<<0 = 1.
      return 1 << (32 - Integer.numberOfLeadingZeros(v - 1));
   }

   public static long minimumValue(Sequence[] o) {
      // An empty array yields Long.MAX_VALUE.
      return minimumFrom(o, Long.MAX_VALUE);
   }

   public static long minimumFrom(Sequence[] o, long min) {
      for (final Sequence sequence : o) {
         min = Math.min(min, sequence.get());
      }
      return min;
   }

   public static Sequence[] resolveAll(final SequenceProvider... values) {
      final Sequence[] pseudoSequences = new Sequence[values.length];
      for (int i = 0; i < pseudoSequences.length; i++) {
         pseudoSequences[i] = values[i].getSequence();
      }
      return pseudoSequences;
   }

   public static Unsafe getUnsafe() {
      return unsafe;
   }

   public static int log2(final int i) {
      int r = 0;
      int d = i;
      // Counts right shifts until the value reaches zero, which is floor(log2 i) for positive i: 8
      // gives 3, 9 gives 3, 1 gives 0.
      while ((d >>= 1) != 0)
         ++r;
      return r;
   }

}
