/*
 * Checks a shape entity's geometry fields and records a ValidationError in the context for missing
 * dimensions or bad path values, while the field-level helpers return false without adding any
 * error. matches dispatches on the type text and returns early through checkPathValue when a line,
 * polygon or polyline carries a non-null path, so shape_dimensions is only examined when no such
 * path is given. Each coordinate helper short-circuits on the first missing field through
 * hasNumericField.
 */
package com.amazon.validation4;

import com.amazon.entity.Entity;
import com.amazon.validation.ValidationContext;
import com.amazon.validation.ValidationError;
import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

/**
 * Validates that a shape struct describes its geometry.
 * 
 * Shapes without a "type" field and shapes of type "shape" or "container" always pass.
 * 
 * For "line", "polygon" and "polyline", a non-null "path" is checked when present:
 * it must be a non-empty list of numbers, or a struct.
 * 
 * Otherwise a "shape_dimensions" struct is required:
 * - ellipse: cx, cy, radius_x, radius_y
 * - rectangle: x, y, width, height
 * - line: start_x, start_y, end_x, end_y
 * - polygon/polyline: a "vertex_list" list with an even number of entries
 * - other types: no further requirements
 */
public class ShapeGeometryRule extends ValidationRule {

    @Override
    public boolean matches(Entity e, ValidationContext ctx, IonValue constraint) {
        IonStruct data = (IonStruct) e.getData();

        IonValue typeField = data.get("type");
        if (typeField == null) {
            return true;
        }

        // toString gives the Ion text form of the value, and that text is what is compared against
        // the type names below.
        String type = typeField.toString();
        if (!type.equals("shape") && !type.equals("container")) {
            if (type.equals("line") || type.equals("polygon") || type.equals("polyline")) {
                IonValue pathVal = data.get("path");
                // An Ion null path is treated like an absent one and falls through to the
                // shape_dimensions requirement; a present path decides the result on its own.
                if (pathVal != null && pathVal.getType() != IonType.NULL) {
                    return checkPathValue(pathVal, ctx, type, data);
                }
            }

            IonValue sdField = data.get("shape_dimensions");
            // Apart from checkPathValue, this is the only failure in matches that records an
            // error, and the message names both accepted sources of geometry.
            if (sdField == null || sdField.getType() != IonType.STRUCT) {
                ctx.addError(new ValidationError(
                    "shape of type '" + type + "' has neither a 'shape_dimensions' struct nor a 'path' "
                    + "list to describe its geometry: " + data.B() + "\n"
                ));
                return false;
            }

            IonStruct shapeDim = (IonStruct) sdField;

            // The helpers below return false without adding an error, so a missing coordinate
            // fails the rule silently; ellipse and rectangle shapes are judged only here, never by
            // a path.
            switch (type) {
                case "line":
                    return hasLineFields(shapeDim);
                case "ellipse":
                    return hasEllipseFields(shapeDim);
                case "rectangle":
                    return hasRectangleFields(shapeDim);
                case "polygon":
                case "polyline":
                    return hasPolygonVertices(shapeDim);
                default:
                    return true;
            }
        }

        return true;
    }

    private boolean checkPathValue(IonValue pathVal, ValidationContext ctx, String type, IonStruct data) {
        if (pathVal.getType() == IonType.LIST) {
            IonList path = (IonList) pathVal;
            if (path.isEmpty()) {
                ctx.addError(new ValidationError(
                    "shape of type '" + type + "' has an empty 'path' list: " + data.B() + "\n"
                ));
                return false;
            }

            for (IonValue v : path) {
                // The scan stops at the first element that is not INT, FLOAT or DECIMAL, and only
                // that element is named in the error; for example, [1, 2.5, a] fails on a.
                if (v.getType() != IonType.INT && v.getType() != IonType.FLOAT && v.getType() != IonType.DECIMAL) {
                    ctx.addError(new ValidationError(
                        "shape of type '" + type + "' has a 'path' list containing non-numeric value '"
                        + v.toString() + "' (type: " + v.getType() + "): " + data.B() + "\n"
                    ));
                    return false;
                }
            }
            return true;
        } else if (pathVal.getType() == IonType.STRUCT) {
            return true;
        }

        ctx.addError(new ValidationError(
            "shape of type '" + type + "' has an invalid 'path' value (expected list or struct, got "
            + pathVal.getType() + "): " + data.B() + "\n"
        ));
        return false;
    }

    private boolean hasLineFields(IonStruct sd) {
        return hasNumericField(sd, "start_x") &&
               hasNumericField(sd, "start_y") &&
               hasNumericField(sd, "end_x") &&
               hasNumericField(sd, "end_y");
    }

    private boolean hasEllipseFields(IonStruct sd) {
        return hasNumericField(sd, "cx") &&
               hasNumericField(sd, "cy") &&
               hasNumericField(sd, "radius_x") &&
               hasNumericField(sd, "radius_y");
    }

    private boolean hasRectangleFields(IonStruct sd) {
        return hasNumericField(sd, "x") &&
               hasNumericField(sd, "y") &&
               hasNumericField(sd, "width") &&
               hasNumericField(sd, "height");
    }

    private boolean hasPolygonVertices(IonStruct sd) {
        IonValue vl = sd.get("vertex_list");
        if (vl != null && vl.getType() == IonType.LIST) {
            IonList list = (IonList) vl;
            // Only the count is checked, not the element types: a 4-entry list passes, a 3-entry
            // list fails, and an empty list passes because 0 % 2 == 0.
            return list.size() % 2 == 0;
        }
        return false;
    }

    /**
     * Checks for a numeric field - either a bare number or a {unit, value} struct.
     */
    private boolean hasNumericField(IonStruct data, String fieldName) {
        IonValue field = data.get(fieldName);
        if (field == null) {
            return false;
        }

        if (field.getType() == IonType.INT || field.getType() == IonType.FLOAT || field.getType() == IonType.DECIMAL) {
            return true;
        }

        // A struct counts as numeric when both unit and value are present, whatever their types;
        // for example, {unit: px} fails because value is missing.
        if (field.getType() == IonType.STRUCT) {
            IonStruct unitValue = (IonStruct) field;
            return unitValue.get("unit") != null && unitValue.get("value") != null;
        }

        return false;
    }
}
