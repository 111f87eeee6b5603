package com.amazon.adapter.raster;

import com.amazon.adapter.font.ImageResourceFactory;
import com.amazon.rasterizer.RasterElementType;
import com.amazon.rasterizer.cache.BatchRegistry;
import com.amazon.rasterizer.cache.RasterContext;

public class PdfNodeConverter extends NodeConverter {
	public PdfNodeConverter(BatchRegistry document, RasterContext config, ImageResourceFactory context) {
		super(document, config, context);
		// Handles only NODE_PDF requests.
		this.nodeType = RasterElementType.NODE_PDF;
	}
}
