/*
 * A three-way result marker: width percent, font-size percent, or none.
 */
package com.amazon.yj.style.merger.key;

public enum RelativeReturn
{
    RET_WIDTH_PERCENT, RET_FONTSIZE_PERCENT, RET_NONE
}
