/*
 * Contributes no methods and only narrows Container2 to a separate subtype.
 */
package com.amazon.B.d.e.elements;

public interface GridContainer extends Container2 {
}
