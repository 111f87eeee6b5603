/*
 * Extends a raster request with a cut aspect ratio for long tables, which toJson sends as a nested
 * truncatedTableRasterConfig object and which is mixed into the hash code. validateForTransform is
 * always false for these requests.
 */
package com.amazon.rasterizer.model;

import java.io.File;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.json.JSONObject;

import com.amazon.rasterizer.ImageFormat2;
import com.amazon.rasterizer.RasterElementType;

public class TruncatedTableRasterRequest extends RasterRequest {
  private static final String LONG_TABLE_CUT_ASPECT_RATIO_KEY = "longTableCutAspectRatio";
  private static final String TRUNCATED_TABLE_RASTER_CONFIG_KEY = "truncatedTableRasterConfig";

  /**
   * Stays at -1 until setLongTableCutAspectRatio is called, and that value is serialized too.
   */
  private double longTableCutAspectRatio = -1;

  public TruncatedTableRasterRequest(String sourceFile, String nodeId, ViewportSize viewportSize, int maxWidth,
      int maxHeight, long backgroundColor, ImageFormat2 format, boolean scaleToCanvas,
      RasterElementType jsRasterizerType, File inputFile) {
    super(sourceFile, nodeId, viewportSize, maxWidth, maxHeight, backgroundColor, format, scaleToCanvas,
        jsRasterizerType, inputFile, false);
  }

  @Override
  public JSONObject toJson() {
    JSONObject json = super.toJson();
    JSONObject config = new JSONObject();
    config.putOpt(LONG_TABLE_CUT_ASPECT_RATIO_KEY, (Object) longTableCutAspectRatio);
    json.putOpt(TRUNCATED_TABLE_RASTER_CONFIG_KEY, (Object) config);
    return json;
  }

  public void setLongTableCutAspectRatio(double longTableCutAspectRatio) {
    this.longTableCutAspectRatio = longTableCutAspectRatio;
  }

  public double getLongTableCutAspectRatio() {
    return this.longTableCutAspectRatio;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  protected HashCodeBuilder buildHashCode() {
    // Appending the ratio makes two otherwise equal tables with ratios 1.5 and 2.0 hash
    // differently, so they compare unequal because equals checks hashes first; changing the ratio
    // while the request is a hash key strands it.
    return super.buildHashCode()
        .append(longTableCutAspectRatio);
  }
}
