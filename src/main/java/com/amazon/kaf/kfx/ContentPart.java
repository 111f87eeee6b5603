package com.amazon.kaf.kfx;

/** <p>
 * ContentPart is a part of the text of a TextStyleTarget
 * </p>
 *
 */
public interface ContentPart {

}
