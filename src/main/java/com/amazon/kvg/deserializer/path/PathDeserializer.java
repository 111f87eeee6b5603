/*
 * Converts KVG path data into Path2 objects. An inline path is a flat list of command codes, each
 * followed by its coordinates; deserializePathCommands walks it with PathCommandIterator and
 * replays each command as a moveTo, lineTo, quadTo, cubicTo or closePath call. A bundle path is a
 * reference made of a bundle id and an index; resolveBundlePath looks the bundle up in the SDK's
 * KVG registry, or deserializes it through PathBundleDeserializer if the registry does not hold
 * it. Malformed data and KAF read failures are reported as CheckedLoggingException.
 */
package com.amazon.kvg.deserializer.path;

import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.reflow.layout.drawing.path.PathBundle;
import com.amazon.reflow.layout.drawing.path.PathCommand;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.Point;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.PathBundleApi;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums.ValueType;
import com.amazon.sdk.deserializer.DeserializationContext;

import java.util.ArrayList;
import java.util.List;

public class PathDeserializer {
  private DeserializationContext context;

  public PathDeserializer(DeserializationContext deserializationContext) {
    context = deserializationContext;
  }

  /**
   * For example, a move-to code followed by 0 and 0, then a line-to code followed by 10 and 5,
   * yields moveTo(0, 0) followed by lineTo(10, 5) on a fresh path from the document data factory.
   */
  public Path2 deserializePathCommands(List<PropertyValueApi> yjShape) throws CheckedLoggingException {
    Path2 path = context.getDocumentDataFactory().createPath();
    try {
      PathCommandIterator iterator = new PathCommandIterator(yjShape);
      while (iterator.hasNext()) {
        PathCommand currentCommandType = iterator.currentCommandType();
        List<Double> coordinates = iterator.readCoordinates();
        // The iterator stops reading at the end of the list, so a truncated final command returns
        // fewer coordinates than it needs. This check rejects that case before the get calls in
        // the switch could index past the list.
        if (currentCommandType.getExpectedNumberOfCoordinates() != coordinates.size()) {
          throw new CheckedLoggingException(
              MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_KVG_PATH_PARSE_ERROR, 
              "Invalid number of coordinates for a path command");
        }
        switch (currentCommandType) {
          case COMMAND_MOVE_TO:
            path.moveTo(new Point(coordinates.get(0), coordinates.get(1)));
            break;
          case COMMAND_LINE_TO:
            path.lineTo(new Point(coordinates.get(0), coordinates.get(1)));
            break;
          case COMMAND_QUAD_CURVE_TO:
            path.quadTo(new Point(coordinates.get(0), coordinates.get(1)), 
                new Point(coordinates.get(2), coordinates.get(3)));
            break;
          case COMMAND_CUBIC_CURVE_TO:
            path.cubicTo(new Point(coordinates.get(0), coordinates.get(1)),
                         new Point(coordinates.get(2), coordinates.get(3)),
                         new Point(coordinates.get(4), coordinates.get(5)));
            break;
          case COMMAND_CLOSE_PATH:
            path.closePath();
            break;
          case COMMAND_INVALID:
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_KVG_PATH_PARSE_ERROR,
                "Invalid path command when parsing kvg path");
          default:
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_KVG_PATH_PARSE_ERROR,
                "Invalid path command when parsing kvg path");
        }
      }
    } catch (KafException e) {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_KVG_PATH_PARSE_ERROR, e,
          "Error parsing KVG path vector");
    }

    return path;
  }

  /**
   * A property-list value is treated as a reference into a bundle, and a plain list is treated as
   * inline commands. Any other value type is rejected with a parse error.
   */
  public Path2 deserializePath(PropertyValueApi pathProperty) throws CheckedLoggingException {
    try {
      PropertyListApi pathPropertyList = pathProperty.asPropertyList();
      if (pathProperty.getValueType() == ValueType.kPropList && pathPropertyList != null) {
        return resolveBundlePath(pathPropertyList);
      } else if (pathPropertyList != null && pathProperty.getValueType() == ValueType.kList) {
        return deserializePathCommands(pathProperty.getListValue());
      } else {
        throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_KVG_PATH_PARSE_ERROR,
            "Error getting path command list from a kvg shape");
      }
    } catch (KafException e) {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_KVG_PATH_PARSE_ERROR, e);
    }
  }

  /**
   * The bundle id comes from the Name key and the path index from the Index key. A bundle the
   * registry lacks is loaded from the book's symbol table and deserialized. A missing resource is
   * reported as a load error, not a parse error.
   */
  private Path2 resolveBundlePath(PropertyListApi pathPropertyList) throws CheckedLoggingException {
    try {
      KafRegistry bundleNameKey = context.lookupProperty(KfxProperty.Name);
      KafRegistry pathIndexKey = context.lookupProperty(KfxProperty.Index);

      long pathBundleId = pathPropertyList.getItem(bundleNameKey).getLongValue();
      int pathIndex = pathPropertyList.getItem(pathIndexKey).getIntValue();

      PathBundle pathBundle = context.getSdk().getKvgContainer().getBundleById(pathBundleId);
      if (pathBundle == null) {
        PathBundleDeserializer pathBundleDeserializer = new PathBundleDeserializer(context);
        PathBundleApi yjPathBundle = context.getYjBook().getSymbolTable().getResource(pathBundleId);
        if (yjPathBundle == null) {
          throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_KVG_PATH_BUNDLE_LOAD_ERROR,
              "Path bundle not found");
        }
        pathBundle = pathBundleDeserializer.deserializePathBundle(yjPathBundle);
      }

      // Guards the list access below: an index equal to or beyond the path count, such as index 3
      // in a bundle of three paths, is reported as a load error.
      if (pathBundle == null || pathIndex >= pathBundle.getPaths().size()) {
        throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_KVG_PATH_BUNDLE_LOAD_ERROR,
            "Path with index " + pathIndex + "not found in path bundle " + pathBundleId);
      }

      return pathBundle.getPaths().get(pathIndex);
    } catch (KafException e) {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_KVG_PATH_PARSE_ERROR, e);
    }
  }

  // Walks a flat list where each command code is followed by its coordinates.
  private static class PathCommandIterator {
    private List<PropertyValueApi> commands;

    /**
     * Position of the next unread entry in commands; readCoordinates advances it past a command
     * code and the coordinates that follow it.
     */
    private int index;

    public PathCommandIterator(List<PropertyValueApi> shapeCommands) {
      commands = shapeCommands;
      index = 0;
    }

    /**
     * Peeks at the entry under index without advancing. Past the end of the list it reports
     * COMMAND_INVALID instead of throwing.
     */
    public PathCommand currentCommandType() throws KafException {
      if (index >= commands.size()) {
        return PathCommand.COMMAND_INVALID;
      } else {
        return PathCommand.getCommandTypeEnumFromInt(currentCommand().getIntValue());
      }
    }

    /**
     * Consumes the current code and up to its expected number of coordinates, widening each float
     * to a double. For example, a quad-curve code followed by four values moves index by five and
     * returns four doubles. If only two values remain, two are returned and the caller's count
     * check fails. For an invalid code only the code itself is skipped, and an empty list is
     * returned.
     */
    public List<Double> readCoordinates() throws KafException {
      List<Double> xs = new ArrayList<Double>();
      
      if (index >= commands.size()) {
        return xs;
      } else {
        // The type has to be read before index moves, because currentCommandType looks at the
        // entry under index.
        PathCommand oldCommandType = currentCommandType();
        index++;
        
        if (oldCommandType != PathCommand.COMMAND_INVALID) {
          int numberOfCoordinates = oldCommandType.getExpectedNumberOfCoordinates();
          for (int i = 0; i < numberOfCoordinates && index < commands.size(); i++) {
            xs.add(Double.valueOf(currentCommand().getFloatValue()));
            index++;
          }
        }

        return xs;
      }
    }

    public boolean hasNext() {
      return index < commands.size();
    }

    private PropertyValueApi currentCommand() {
      return commands.get(index);
    }
  }
}
