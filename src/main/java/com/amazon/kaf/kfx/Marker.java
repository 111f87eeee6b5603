/*
 * Memberless type; InteractiveStyleTarget.getMarkers returns lists of it.
 */
package com.amazon.kaf.kfx;

public interface Marker {

}
