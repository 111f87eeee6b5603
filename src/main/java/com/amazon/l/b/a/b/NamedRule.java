/*
 * Node that also carries a name; declared separately from NamedElement.
 */
package com.amazon.l.b.a.b;

public interface NamedRule extends Node {

    String getName();

}
