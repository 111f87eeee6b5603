/*
 * Looks up Thread.onSpinWait once, through a method handle, and calls it on demand, so spin loops
 * get the hint where the method exists and otherwise do nothing.
 */
package com.f.a.unsafe;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Calls Thread.onSpinWait when the running JVM provides it.
 */
public final class SpinWaitHelper {

   private static final MethodHandle spinWaitHandle;

   static {
      final MethodHandles.Lookup lookup = MethodHandles.lookup();
      MethodHandle handle = null;
      try {
         handle = lookup.findStatic(Thread.class, "onSpinWait", MethodType.methodType(void.class));
      } catch (Exception e) {
         //ignore
      }
      spinWaitHandle = handle;
   }

   private SpinWaitHelper() {
   }

   public static void onSpinWait() {
      if (null != spinWaitHandle) {
         try {
            // invokeExact requires this call site to match the handle's ()void type exactly.
            spinWaitHandle.invokeExact();
         } catch (Throwable throwable) {
            //ignore
         }
      }
   }
}
