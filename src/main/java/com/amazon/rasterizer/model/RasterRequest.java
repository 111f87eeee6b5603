/*
 * Describes one rasterization job and carries its RasterResult: the source file, the node, the
 * viewport, the size limits, the output format and colour, plus flags for popups and full-page
 * rasters. Identity rests on a subset of fields. buildHashCode and equals use the source file and
 * node id, or a custom hash in their place, together with the viewport, the limits, the zoom, the
 * format and the background. toJson turns the request into a JSON object and needs an output file
 * set on the result first. The nested ViewportSize and RasterResult types hold the viewport and
 * the outcome of a run.
 */
package com.amazon.rasterizer.model;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.json.JSONObject;

import com.amazon.rasterizer.ImageFormat2;
import com.amazon.rasterizer.RasterElementType;

public class RasterRequest {

  public static final String SOURCE_FILE_KEY = "sourceFile";
  public static final String INPUT_FILE_TO_RASTER_KEY = "inputFileToRaster";
  public static final String INPUT_FILE_TO_RASTER_URI_KEY = "inputFileToRasterURI";
  public static final String IS_TEXT_CONTENT_KEY = "isTextContent";
  public static final String OUTPUT_PATH_KEY = "outputPath";
  public static final String NODE_ID_KEY = "nodeID";
  public static final String MAX_WIDTH_KEY = "maxWidth";
  public static final String MAX_HEIGHT_KEY = "maxHeight";
  public static final String FORMAT_KEY = "format";
  public static final String BACKGROUND_COLOR_KEY = "backgroundColor";
  public static final String SCALE_TO_CANVAS_KEY = "scaleToCanvas";
  public static final String JS_RASTERIZER_TYPE_KEY = "jsRasterizerType";

  private static final String VIEWPORT_WIDTH_KEY = "viewportWidth";
  private static final String VIEWPORT_HEIGHT_KEY = "viewportHeight";
  private static final String ZOOM_FACTOR_KEY = "zoomFactor";
  private static final String TYPE_KEY = "type";
  private static final String VALIDATE_FOR_TRANSFORM_KEY = "validateForTransform";

  /**
   * These are the seeds for HashCodeBuilder, which requires odd non-zero numbers and throws
   * IllegalArgumentException otherwise.
   */
  private static final int HASH_INITIAL_VALUE = 31;
  private static final int HASH_MULTIPLIER = 97;

  protected static final String RASTER_TYPE = "RASTER";
  public static final String FULL_PAGE_RASTER_KEY = "fullPageRaster";
  public static final String RASTER_POPUP_KEY = "rasterPopup";
  public static final String TEXT_POPUP_SOURCE_ID_KEY = "textPopupSourceId";

  /**
   * Holds immutable viewport dimensions and zoom; RasterRequest exposes them through its own
   * getters and includes all three in hash and equality.
   */
  public static class ViewportSize {
    private final int width;
    private final int height;
    private final double zoom;

    public ViewportSize(int width, int height, double zoom) {
      this.width = width;
      this.height = height;
      this.zoom = zoom;
    }

    public int getWidth() {
      return this.width;
    }

    public int getHeight() {
      return this.height;
    }

    public double getZoom() {
      return this.zoom;
    }
  }

  /**
   * Holds the mutable outcome of rasterizing one request, which starts as UNKNOWN with no errors.
   */
  public static class RasterResult {
    private ResultStatus status;
    private int exitCode;
    private String[] resultFiles;
    private File outputFile;
    private List<String> errors;

    public RasterResult() {
      this.status = ResultStatus.UNKNOWN;
      // Collections.emptyList is immutable, so errors must be replaced through setErrors rather
      // than added to in place.
      errors = Collections.<String>emptyList();
    }

    public ResultStatus getStatus() {
      return this.status;
    }

    public void setStatus(ResultStatus status) {
      this.status = status;
    }

    public int getExitCode() {
      return exitCode;
    }

    public void setExitCode(int exitCode) {
      this.exitCode = exitCode;
    }

    public String[] getResultFiles() {
      // Returns a copy, or null while no result files have been set.
      return (resultFiles != null ? resultFiles.clone() : null);
    }

    public void setResultFiles(String[] resultFiles) {
      // Stores a copy so that later changes to the caller's array don't leak in; a null argument
      // throws NullPointerException.
      this.resultFiles = resultFiles.clone();
    }

    public File getOutputFile() {
      return this.outputFile;
    }

    public void setOutputFile(File outputFile) {
      this.outputFile = outputFile;
    }

    public List<String> getErrors() {
      return this.errors;
    }

    public void setErrors(List<String> errors) {
      this.errors = errors;
    }
  }

  public static enum ResultStatus {
    SUCCESS, ERROR, UNKNOWN
  }

  private final String sourceFile;
  private final String nodeId;
  /**
   * Must be non-null before any getter, hash, equals or toJson call, since all of them read
   * through it.
   */
  private final RasterRequest.ViewportSize viewport;
  private final int maxWidth;
  private final int maxHeight;
  private final ImageFormat2 format;
  private final long backgroundColor;
  private final boolean scaleToCanvas;
  private final RasterElementType jsRasterizerType;
  /**
   * customHashEnabled and customHash are mutable and feed hashCode, so changing them while the
   * request is in a hash-based set or is a map key makes it unreachable there.
   */
  private boolean customHashEnabled;
  private String customHash;
  private final String inputFilePath;
  private final String inputFileUri;
  private final boolean validateForTransform;
  private boolean truncatedTextContent;
  /**
   * Defaults to RASTER and is written under the type key; setType can replace it.
   */
  private String type = RASTER_TYPE;
  private boolean fullPageRaster;
  private boolean rasterPopup;
  /**
   * Empty rather than null, so toJson writes the key unless setTextPopupSourceId passes null.
   */
  private String textPopupSourceId = "";

  private RasterResult output;

  public RasterRequest(String sourceFile, String nodeId, RasterRequest.ViewportSize viewportSize, int maxWidth,
                       int maxHeight, long backgroundColor, ImageFormat2 format, boolean scaleToCanvas,
                       RasterElementType jsRasterizerType, File inputFile, boolean validateForTransform) {
    this.sourceFile = sourceFile;
    this.nodeId = nodeId;
    this.viewport = viewportSize;
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
    this.backgroundColor = backgroundColor;
    this.format = format;
    this.scaleToCanvas = scaleToCanvas;
    this.jsRasterizerType = jsRasterizerType;
    this.output = new RasterResult();
    this.customHashEnabled = false;
    this.customHash = null;
    // inputFile must be non-null; its absolute path and URI are captured once here and reused by
    // toJson.
    this.inputFilePath = inputFile.getAbsolutePath();
    this.inputFileUri = inputFile.toURI().toString();
    // Text content defaults to true only for truncated-table requests and can be changed later
    // through setTextContent.
    this.truncatedTextContent = jsRasterizerType == RasterElementType.TRUNCATED_TABLE;
    this.validateForTransform = validateForTransform;
  }

  public String getSourceFile() {
    return sourceFile;
  }

  public boolean isTextContent() {
    return truncatedTextContent;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setTextContent(boolean truncatedTextContent) {
    this.truncatedTextContent = truncatedTextContent;
  }

  public String getNodeId() {
    return nodeId;
  }

  public void setCustomHash(String customHash) {
    this.customHash = customHash;
  }

  public void setCustomHashEnabled(boolean customHashEnabled) {
    this.customHashEnabled = customHashEnabled;
  }

  public RasterResult getOutput() {
    return output;
  }

  public void setOutput(RasterResult output) {
    this.output = output;
  }

  public int getViewportWidth() {
    return viewport.getWidth();
  }

  public int getViewportHeight() {
    return viewport.getHeight();
  }

  public int getMaxWidth() {
    return maxWidth;
  }

  public int getMaxHeight() {
    return maxHeight;
  }

  public ImageFormat2 getFormat() {
    return format;
  }

  public long getBackgroundColor() {
    return backgroundColor;
  }

  public double getZoomFactor() {
    return viewport.getZoom();
  }

  public RasterElementType getJsRasterizerType() {
    return jsRasterizerType;
  }

  public boolean isValidateForTransform() {
    return validateForTransform;
  }

  public boolean isFullPageRaster() {
    return fullPageRaster;
  }

  public boolean isRasterPopup() {
    return this.rasterPopup;
  }

  public void setRasterPopup(boolean rasterPopup) {
    this.rasterPopup = rasterPopup;
  }
  public void setTextPopupSourceId(String textPopupSourceId) {
    this.textPopupSourceId = textPopupSourceId;
  }
  public String getTextPopupSourceId() {
    return this.textPopupSourceId;
  }

  public void setFullPageRaster(boolean fullPageRaster) {
    this.fullPageRaster = fullPageRaster;
  }

  /**
   * Subclasses should override this method and append the subclass fields to the HashCodeBuilder.
   * @return the HashCodeBuilder with this request's fields appended
   */
  protected HashCodeBuilder buildHashCode() {
    // With a custom hash, customHash stands in for sourceFile and a null stands in for nodeId, so
    // two requests with different files or nodes but the same custom hash and dimensions hash
    // alike.
    if(customHashEnabled) {

      return new HashCodeBuilder(HASH_INITIAL_VALUE, HASH_MULTIPLIER)
          .append(customHash)
          .append((String)null)
          .append(getViewportWidth())
          .append(getViewportHeight())
          .append(maxWidth)
          .append(maxHeight)
          .append(getZoomFactor())
          .append(format)
          .append(backgroundColor);
    } else {

      return new HashCodeBuilder(HASH_INITIAL_VALUE, HASH_MULTIPLIER)
          .append(sourceFile)
          .append(nodeId)
          .append(getViewportWidth())
          .append(getViewportHeight())
          .append(maxWidth)
          .append(maxHeight)
          .append(getZoomFactor())
          .append(format)
          .append(backgroundColor);
    }
  }

  @Override
  public int hashCode() {
    // scaleToCanvas, jsRasterizerType, type, the popup and full-page flags and
    // validateForTransform are left out, so requests that differ only in those share a hash code.
    HashCodeBuilder hc = buildHashCode();
    return hc.hashCode();
  }

  /**
   * Equality compares hash codes and the base fields used in buildHashCode; fields added by a
   * subclass are compared only through the hash code.
   */
  @Override
  public boolean equals(Object obj) {

    boolean result = false;
    if (obj != null) {
      if(!(obj instanceof RasterRequest)){
        result = false;
      }
      else {
        if (obj == this) {
          result = true;
        } else {
          // Two requests that match in every base field fail at the hash check when a subclass
          // adds different values to buildHashCode; two with colliding hashes but a different
          // maxWidth fail in EqualsBuilder.
          final int hash1 = obj.hashCode();
          final int hash2 = this.hashCode();
          final RasterRequest other = (RasterRequest) obj;
          result = hash1 == hash2
              && new EqualsBuilder()
                  .append(customHashEnabled ? customHash : sourceFile,
                      other.customHashEnabled ? other.customHash : other.sourceFile)
                  .append(customHashEnabled ? null : nodeId, other.customHashEnabled ? null : other.nodeId)
                  .append(getViewportWidth(), other.getViewportWidth())
                  .append(getViewportHeight(), other.getViewportHeight())
                  .append(maxWidth, other.maxWidth)
                  .append(maxHeight, other.maxHeight)
                  .append(getZoomFactor(), other.getZoomFactor())
                  .append(format, other.format)
                  .append(backgroundColor, other.backgroundColor)
                  .isEquals();
        }
      }
    }
    return result;
  }

  public JSONObject toJson() {
    // Validate.notNull throws IllegalArgumentException, so an output file must be set on the
    // result before serializing.
    org.apache.commons.lang.Validate.notNull(sourceFile);
    org.apache.commons.lang.Validate.notNull(output);
    org.apache.commons.lang.Validate.notNull(output.getOutputFile());

    JSONObject json = new JSONObject();
    // putOpt skips null values, so a null nodeId, type or textPopupSourceId leaves its key out
    // instead of writing JSON null.
    json.putOpt(SOURCE_FILE_KEY, sourceFile);
    json.putOpt(INPUT_FILE_TO_RASTER_KEY, inputFilePath);
    json.putOpt(INPUT_FILE_TO_RASTER_URI_KEY, inputFileUri);
    json.putOpt(IS_TEXT_CONTENT_KEY, (Object) truncatedTextContent);
    json.putOpt(OUTPUT_PATH_KEY, output.getOutputFile().getAbsolutePath());
    json.putOpt(NODE_ID_KEY, nodeId);

    json.putOpt(VIEWPORT_WIDTH_KEY, (Object) getViewportWidth());
    json.putOpt(VIEWPORT_HEIGHT_KEY, (Object) getViewportHeight());
    json.putOpt(MAX_WIDTH_KEY, (Object) maxWidth);
    json.putOpt(MAX_HEIGHT_KEY, (Object) maxHeight);
    json.putOpt(ZOOM_FACTOR_KEY, (Object) getZoomFactor());
    // format and jsRasterizerType are dereferenced here, so a null in either one throws
    // NullPointerException.
    json.putOpt(FORMAT_KEY, format.getFormatString());
    json.putOpt(BACKGROUND_COLOR_KEY, (Object) backgroundColor);
    json.putOpt(SCALE_TO_CANVAS_KEY, (Object) scaleToCanvas);
    json.putOpt(JS_RASTERIZER_TYPE_KEY, jsRasterizerType.getFormatString());
    json.putOpt(VALIDATE_FOR_TRANSFORM_KEY, (Object) validateForTransform);
    json.putOpt(TYPE_KEY, type);
    json.putOpt(FULL_PAGE_RASTER_KEY, (Object) fullPageRaster);
    json.putOpt(RASTER_POPUP_KEY, (Object) rasterPopup);
    json.putOpt(TEXT_POPUP_SOURCE_ID_KEY, textPopupSourceId);

    return json;
  }
}
