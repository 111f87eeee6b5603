package com.amazon.kaf.kfx;

/** <p>
 * A composite container holding style entries.
 * </p>
 * 
 */
public interface ListItemContainerApi extends TextContainerApi {

}
