package com.amazon.kaf.kfx;

/**
 * CatalogApi provides an interface for handling joins between subsets of a
 * containers children: the ChildSet that the object factory hands out.
 * 
 */
public interface CatalogApi extends ChildSet {
}
