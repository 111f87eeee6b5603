/*
 * Turns a serialized path bundle into a PathBundle created by the SDK's KVG path registry. It
 * copies the bundle id, then decodes the bundle's command lists one by one through
 * PathDeserializer and adds each resulting path to the bundle in index order. Read failures from
 * the KAF layer surface as a bundle-parse CheckedLoggingException.
 */
package com.amazon.kvg.deserializer.path;

import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.reflow.layout.drawing.path.PathBundle;
import com.amazon.reflow.layout.drawing.path.PathRegistry;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.PathBundleApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.sdk.deserializer.DeserializationContext;

import java.util.List;

public class PathBundleDeserializer {
  private DeserializationContext context;

  public PathBundleDeserializer(DeserializationContext deserializationContext) {
    context = deserializationContext;
  }

  public PathBundle deserializePathBundle(PathBundleApi yjPathBundle) throws CheckedLoggingException {
    PathRegistry pathRegistry = context.getSdk().getKvgContainer();

    PathBundle pathBundle = pathRegistry.createBundle();

    pathBundle.setId(yjPathBundle.getId());

    PathDeserializer pathDeserializer = new PathDeserializer(context);
    // Command lists are fetched by consecutive index starting at 0, and the loop ends at the first
    // null or empty list. For example, lists at indices 0 and 1 with nothing at 2 give a bundle of
    // two paths. An empty list at some index hides any data at later indices.
    int counter = 0;
    try {
      List<PropertyValueApi> pathCommands = yjPathBundle.getPathCommands(counter);
      while (pathCommands != null && pathCommands.size() > 0) {
        Path2 path = pathDeserializer.deserializePathCommands(pathCommands);
        pathRegistry.addPathToBundle(path, pathBundle);

        counter++;
        pathCommands = yjPathBundle.getPathCommands(counter);
      }

    } catch (KafException e) {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_KVG_PATH_BUNDLE_PARSE_ERROR, e);
    }

    return pathBundle;
  }
}
