/*
 * Restricts the inherited node conversion to requests whose rasterizer type is NODE_PDF; all other
 * behaviour comes unchanged from NodeConverter.
 */
package com.amazon.adapter.raster;

import com.amazon.adapter.font.ImageResourceFactory;
import com.amazon.rasterizer.RasterElementType;
import com.amazon.rasterizer.cache.BatchRegistry;
import com.amazon.rasterizer.cache.RasterContext;

public class PdfNodeConverter extends NodeConverter {
	public PdfNodeConverter(BatchRegistry batchRegistry, RasterContext config, ImageResourceFactory resourceFactory) {
		super(batchRegistry, config, resourceFactory);
		this.nodeType = RasterElementType.NODE_PDF;
	}
}
