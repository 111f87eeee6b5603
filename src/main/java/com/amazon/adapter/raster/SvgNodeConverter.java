/*
 * Restricts the inherited node conversion to requests whose rasterizer type is SVG; all other
 * behaviour comes unchanged from NodeConverter.
 */
package com.amazon.adapter.raster;

import com.amazon.adapter.font.ImageResourceFactory;
import com.amazon.rasterizer.RasterElementType;
import com.amazon.rasterizer.cache.BatchRegistry;
import com.amazon.rasterizer.cache.RasterContext;

public class SvgNodeConverter extends NodeConverter {
	public SvgNodeConverter(BatchRegistry batchRegistry, RasterContext config, ImageResourceFactory resourceFactory) {
		super(batchRegistry, config, resourceFactory);
		this.nodeType = RasterElementType.SVG;
	}
}
