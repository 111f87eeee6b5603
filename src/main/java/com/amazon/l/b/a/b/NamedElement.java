/*
 * Node that also carries a name, alongside its condition type.
 */
package com.amazon.l.b.a.b;

public interface NamedElement extends Node {

    String getName();

}
