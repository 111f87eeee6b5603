/*
 * Converts a shape-outside polygon(...) value into a closed Path2 stored as a BORDER_PATH document
 * property. Each comma-separated vertex must be two whitespace-separated percentages. Each
 * percentage is divided by 100 into a fraction. The first point starts the path with moveTo, later
 * points add lineTo segments, and the path is closed at the end. Any other shape function throws
 * UNSUPPORTED_PROPERTY_VALUE, and no HTML element styles are produced.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.document.model.enums.Point;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.color.CssValues;
import com.amazon.yjhtmlmapper.color.StyleConstants;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class ShapeOutsideTransformer extends SpecialStyleTransformer {

	public ShapeOutsideTransformer(HtmlStyleInfo styleInfo,
			StyleMapping styleMapping, DocumentModel documentModel,
			StyleContext styleContext, Set<?> set, MappingContext context) {
		super(styleInfo, styleMapping, documentModel, styleContext, set, context);
	}

	@Override
	public List<ElementStyle> getElementStyles() throws MappingException {
		return new ArrayList<ElementStyle>();
	}

	@Override
	public List<StyledProperty> getStyledProperties() throws MappingException {
		// Lowercasing lets "POLYGON(" match the prefix check.
		String shapeOutsideValue = styleInfo.getPropertyValue().toLowerCase();
		List<StyledProperty> styledProps = null;
		
		if (shapeOutsideValue.startsWith("polygon")) {
			// The first "(" and the first ")" bound the vertex list, so any text after that ")" is
			// ignored.
			int openParan = shapeOutsideValue.indexOf("(");
			int closeParan = shapeOutsideValue.indexOf(")");
			// Rejects a missing parenthesis and an empty body such as "polygon()".
			if (openParan == -1 || closeParan == -1 || openParan+1 >= shapeOutsideValue.length() || openParan + 1 >= closeParan) {
				throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE,
                        "Function paranthesis missing in the input value");
			}
			String pathValues = shapeOutsideValue.substring(openParan+1, closeParan);
			// For example, "0% 0%, 100% 0%, 50% 100%" yields three vertices.
			String[] vertices = pathValues.split(",");
			boolean isFirstVertex = true;
			Path2 path2 = documentModel.getModelFactory().createPath();
            StyleConstants.LengthUnit finalUnit = null; 
			for (String vertex : vertices) {
				// Each vertex must split into exactly two coordinates; a single number or three
				// numbers throw.
				String[] coordinates = vertex.trim().split("\\s+");
				if (coordinates.length != 2) {
					throw new MappingException(
							ErrorCode.INVALID_PROPERTY_VALUE,
							"Each point should be represented as XY coordinate seperated by whitespace in percent unit" + vertex);
                      
				}
				// Each coordinate is converted into a number part and a unit part. A missing pair,
				// or a missing part, throws below.
				Pair<String, String> cssPercentageX = HtmlStyleInfo.convertValue(PropertyKey.BORDER_PATH.getName(), coordinates[0]);
				Pair<String, String> cssPercentageY = HtmlStyleInfo.convertValue(PropertyKey.BORDER_PATH.getName(), coordinates[1]);
				if (cssPercentageX == null || cssPercentageY == null) {
					throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE,
							"Each point should be represented as XY coordinate seperated by whitespace in percent unit" + vertex);
                    
				}
				if (cssPercentageX.getFirst() == null || cssPercentageY.getFirst() == null
						|| cssPercentageX.getSecond() == null || cssPercentageY.getSecond() == null) {
					throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE,
							"Each point should be represented as XY coordinate seperated by whitespace in percent unit" + vertex);
				}
				
				// Only the percent unit is accepted for either coordinate.
				if (!cssPercentageX.getSecond().equalsIgnoreCase(StyleConstants.LengthUnit.percent.getString()) ||
						!cssPercentageY.getSecond().equalsIgnoreCase(StyleConstants.LengthUnit.percent.getString())) {
					throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE,
							"Each point should be represented as XY coordinate seperated by whitespace in percent unit" + vertex);
				}
				if(finalUnit == null) {
					finalUnit =StyleConstants.LengthUnit.percent; 
				} else if (finalUnit != StyleConstants.LengthUnit.percent) {
					throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE,
							"Each point should be represented as XY coordinate seperated by whitespace in percent unit" + vertex);
				} 
				// Percentages become fractions of the box. For the example above, the points are
				// (0, 0), (1, 0) and (0.5, 1): moveTo the first, lineTo the other two, and
				// closePath joins back to (0, 0).
				double xPos = CssValues.parseDouble(cssPercentageX.getFirst());
				double yPos = CssValues.parseDouble(cssPercentageY.getFirst());
				xPos /= 100;
				yPos /= 100;
				if (isFirstVertex) {
					path2.moveTo(new Point(xPos, yPos));
					isFirstVertex = false;
				} else {
					path2.lineTo(new Point(xPos, yPos));
				}
			}
			path2.closePath();
			// The finished path is wrapped as a document value through the model's own value
			// factory.
			PropertyValue2 shapePathValue = documentModel.getValueFactory().createDocumentValue(path2);
			StyledProperty polygonPath = new StyledProperty(PropertyKey.BORDER_PATH, shapePathValue);
			styledProps = Arrays.asList(polygonPath);
		} else {
			throw new MappingException(ErrorCode.UNSUPPORTED_PROPERTY_VALUE,
					"Only Polygon Function with X,Y Coordinates in percent unit is supported");
		}
		
		return styledProps;
	}

}
