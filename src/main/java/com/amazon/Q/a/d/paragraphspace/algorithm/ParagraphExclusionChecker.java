/*
 * Decides whether a paragraph run that carries text indentation should be left out of indent
 * removal. shouldSkipParagraph applies its checks in order and returns true at the first one that
 * matches. The checks are: special styling or membership in the given container set on the first
 * or last element; a difference in text alignment, font size, font style or font weight between
 * those two elements; a negative value among the left spacing properties of the last element; and
 * any member element that is not text, is specially styled or is in the set.
 */
package com.amazon.Q.a.d.paragraphspace.algorithm;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.reader.spacing.ParagraphRun;
import com.amazon.yj.constants.BorderPropertySets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ParagraphExclusionChecker {

	private final DocumentModel document;
	
	public ParagraphExclusionChecker(DocumentModel document)
	{
		this.document = document;
	}
	
	public boolean shouldSkipParagraph(ParagraphRun paragraphRun, HashSet<Container2> openingSignNavList)
	{
		Map<Container2, List<PropertyKey>> entriesByProperty = paragraphRun.getEntriesByProperty();
		
		// Special style -> should skip. Or unknown type -> also skip. Such paragraphs might have fancy styles
		if (paragraphRun.getLastProperty()!= null && paragraphRun.getLastProperty().getStyleSheet() !=null && hasSpecialStyle(paragraphRun.getLastProperty().getStyleSheet())
				// skip opening sign containers start
				|| openingSignNavList.contains(paragraphRun.getLastProperty())) {
			// Because && binds tighter than ||, this is reached either when the last element has a
			// special style sheet or when it is in openingSignNavList, and that set check runs
			// even when the element has no style sheet.
			return true;
		}
		
		// Special style -> should skip. Or unknown type -> also skip. Such
		// paragraphs might have fancy styles
		if (paragraphRun.getFirstProperty() != null && paragraphRun.getFirstProperty().getStyleSheet() != null
				// Special sign container -> should skip. 
				&& (hasSpecialStyle(paragraphRun.getFirstProperty().getStyleSheet())
				// skip opening sign containers start
				|| openingSignNavList.contains(paragraphRun.getFirstProperty()))) {
			// Unlike the check above, set membership of the first element is tested only when that
			// element has a style sheet.
			return true;
		}
		
		// If there is difference between the style of the paragraph first value and the paragraph last vale, skip the paragraph from normalisation of text-indentation
		List<PropertyKey> styleKeyList = new ArrayList<PropertyKey>();
		// These four properties must match between the first and the last element;
		// hasStyleDifference returns false when either element or its style is missing, so a
		// missing style never causes a skip here.
		styleKeyList.add(PropertyKey.TEXT_ALIGNMENT);
		styleKeyList.add(PropertyKey.FONT_SIZE);
		styleKeyList.add(PropertyKey.FONT_STYLE);
		styleKeyList.add(PropertyKey.FONT_WEIGHT);
		for (PropertyKey key : styleKeyList) {
			if (hasStyleDifference(paragraphRun.getLastProperty(), paragraphRun.getFirstProperty(), key)) {
				return true;
			}
		}
		
		// Elements with a negative space 
		if (paragraphRun.getLastProperty() != null && paragraphRun.getLastProperty().getStyleSheet() != null
				&& hasNegativeSpacing(paragraphRun.getLastProperty().getStyleSheet())) {
			// Only the last element is checked for negative spacing.
			return true;
		}
		
		for (Entry<Container2, List<PropertyKey>> paragraphEntry : entriesByProperty.entrySet())
		{
			Container2 elementContainer = paragraphEntry.getKey();

			ElementType2 elementType =  elementContainer.getContainerType();
			if (elementType != ElementType2.TEXT) {
				// Any member whose type is not TEXT excludes the whole run.
				return true;
			}
			ViewSource elementStyle = elementContainer.getStyleSheet(); 
			if (elementStyle == null) {
				// A member without a style sheet is accepted without checking openingSignNavList.
				continue;
			}
			
		// should skip specific element if the styles of the element is special sign stles
			if (hasSpecialStyle (elementStyle)) {
				return true;
				
		// should skip opening sign containers. 		
			} else if (openingSignNavList.contains(elementContainer)) {
				return true;
			} else {
				continue; 
			}
		}
		
		return false;
	}

	/**
	 * Returns true when exactly one side defines styleKey, or when both define it as strings that
	 * differ ignoring case, or as measures whose numbers differ. Other value types never count as
	 * different, and a null container or style gives false.
	 */
	public boolean hasStyleDifference(Container2 lastProperty, Container2 firstProperty, PropertyKey styleKey) {
		if (lastProperty == null || firstProperty == null) {
			return false;
		}
		
		ViewSource lastPropertyStyle = firstProperty.getStyleSheet();
		ViewSource firstPropertyStyle = lastProperty.getStyleSheet();
		if (lastPropertyStyle == null || firstPropertyStyle == null) {
			return false;
		}
		PropertyMap lastPropertyMap = lastPropertyStyle.getDescriptor();
		PropertyMap firstPropertyMap = firstPropertyStyle.getDescriptor();
		
		PropertyValue2 lastPropertyValue = lastPropertyMap.getProperty(styleKey);
		PropertyValue2 firstPropertyValue = firstPropertyMap.getProperty(styleKey);
		
		if (lastPropertyValue == null && firstPropertyValue != null) {
			return true;
		}
		
		if (lastPropertyValue != null && firstPropertyValue == null) {
			return true;
		}
		
		if (lastPropertyValue != null && firstPropertyValue != null) {
			switch (lastPropertyValue.getType()) {
			case VALUE_TYPE_STRING:
				if (!lastPropertyValue.getString().equalsIgnoreCase(firstPropertyValue.getString())) {
					return true;
				}
				break;
			case VALUE_TYPE_MEASURE:
				// Measure numbers are compared exactly, so 1.0 against 1.0000001 counts as a
				// difference.
				if (lastPropertyValue.getMeasure().getValue() != firstPropertyValue.getMeasure().getValue()) {
					return true;
				}
				break;
			default:
				break;
				
			}
		}

		return false;
	}

	private boolean hasNegativeSpacing(ViewSource elementStyle) {
		// Only the left spacing properties are read, and one negative measure among them is enough
		// to return true.
		List<PropertyKey> spacingList = BorderPropertySets.LEFT_SPACING_LIST;

		if (elementStyle == null) {
			return false;
		}
		for (PropertyKey stylePropertyKey : spacingList) {
			PropertyValue2 verticalValue = elementStyle.getDescriptor()
					.getProperty(stylePropertyKey);
			if (verticalValue != null) {
				double measure = verticalValue.getMeasure().getValue();
				if (measure < 0) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean hasSpecialStyle(ViewSource cssstyle) {
		if (cssstyle == null) {
			// A missing style is treated as special, so passing null gives true.
			return true;
		}
		if (cssstyle.getDescriptor().hasProperty(PropertyKey.BACKGROUND_IMAGE)) {
			return true;
		}
		
		PropertyMap descriptor = cssstyle.getDescriptor();
		Collection<PropertyKey> properties = descriptor.getKeys();

		// Any border side property, any fill color, a font style or weight other than "normal", or
		// a font family other than "default" marks the style as special; e.g. a font weight of
		// "bold" returns true.
		for (PropertyKey styleProperty : properties) {
			if (BorderPropertySets.BORDER_SIDE_STYLE_SET.contains(styleProperty)) {
				return true;
			}

			if (PropertyKey.FILL_COLOR.equals(styleProperty)) {
				return true;
			}
			
			if (PropertyKey.FONT_STYLE.equals(styleProperty) && !"normal".equals(descriptor.getProperty(PropertyKey.FONT_STYLE).getString())) {
				return true;
			}
			
			if (PropertyKey.FONT_WEIGHT.equals(styleProperty) && !"normal".equals(descriptor.getProperty(PropertyKey.FONT_WEIGHT).getString())) {
				return true;
			}
			
			if (PropertyKey.FONT_FAMILY.equals(styleProperty) && !"default".equals(descriptor.getProperty(PropertyKey.FONT_FAMILY).getString())) {
				return true;
			}
		}
		
		return false;
	}
}
