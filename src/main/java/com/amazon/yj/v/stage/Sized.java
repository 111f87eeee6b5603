/*
 * Reports an integer size; PageCounter reads it from the optimiser it builds.
 */
package com.amazon.yj.v.stage;

public interface Sized
{
    int getSize();
}
