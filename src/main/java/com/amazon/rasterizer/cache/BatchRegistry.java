/*
 * Pairs the WorkList that receives raster requests with a map from each request to the content
 * items that share it; SvgRasterizer fills both and adds only new requests to the engine.
 */
package com.amazon.rasterizer.cache;

import com.amazon.book.model.ContentItem;
import com.amazon.rasterizer.model.RasterRequest;
import com.amazon.rasterizer.model.WorkList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter @Setter
@NoArgsConstructor
public class BatchRegistry {
    private WorkList engine;
    private Map<RasterRequest, HashSet<ContentItem>> batches = new HashMap<RasterRequest, HashSet<ContentItem>>();
}
