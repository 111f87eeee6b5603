/*
 * Supplies a list of containers for a caller to process.
 */
package com.amazon.yj.v.stage;

import com.amazon.B.d.e.elements.Container2;

import java.util.List;

public interface ContentSource
{
    List<Container2> getItems();

}
