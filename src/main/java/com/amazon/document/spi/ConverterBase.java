/*
 * An empty public class that adds nothing to Object.
 */
package com.amazon.document.spi;

public class ConverterBase extends Object{

}
