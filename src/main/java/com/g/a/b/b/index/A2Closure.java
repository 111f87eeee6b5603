/*
 * Empty package-private class with no fields or methods.
 */
package com.g.a.b.b.index;

class A2Closure {
}
