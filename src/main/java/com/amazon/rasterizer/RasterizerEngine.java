/*
 * Names the two rasterizer engines as plain constants with no data.
 */
package com.amazon.rasterizer;

public enum RasterizerEngine
{
    PJS, 
    CHROMIUM
}
