/*
 * Decides, for a ul or ol element, whether its items show a bullet, whether a list-style-image
 * applies, and whether the children form a plain list. The analyzer wraps a StyledNode. getResult
 * runs analyze once and caches the ListStructure it fills. analyze reads the container's inline
 * style, then walks the direct children and reads each li's inline style. The static
 * analyzeStructure does both steps in one call.
 */
package com.amazon.adapter.html.style;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.amazon.error.CheckedLoggingException;

public class ListStyleAnalyzer {
	private final StyledNode styledNode;
	
	/**
	 * Stays null until analyze finds a ul or ol; for any other tag getResult returns null, and
	 * since null is not cached, each call repeats the tag check.
	 */
	private ListStructure result;
	
	public ListStyleAnalyzer(StyledNode styledNode) {
		this.styledNode = styledNode;
		
		result = null;
	}
	
	public ListStructure getResult() throws CheckedLoggingException {
		if (result != null) {
			return result;
		}

		analyze();
		
		return result;
	}

	private void analyze() throws CheckedLoggingException {
		if (!isListContainer(styledNode)) {
			return;
		}
		
		result = new ListStructure();
		
		// Check for a list-style-image on the container node (if it exists this has
		// precedence over any list-style-type on the container).
		// Note that even if it does not exist it is still possible for a li item to have
		// a list-style-image
		boolean hasListStyleImage = hasListStyleImage(styledNode.getStyleMap());
		
		// Check for a list-style-type on the container node (if list-style-image exists
		// this has no meaning).
		boolean isInheritedListStyleType = (hasListStyleImage ? false : hasListStyleType(styledNode.getStyleMap(), false));
		boolean hasBullet = false;
		
		Element listNode = (Element) styledNode.getNode();
		
		NodeList childNodes = listNode.getChildNodes();
		// Only direct children are checked. Non-blank text or any non-li element marks the
		// structure invalid but the loop goes on, and comments and other node types are ignored.
		for (int i=0; i<childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			if (node.getNodeType() == Node.TEXT_NODE) {
				if (!StringUtils.isBlank(node.getNodeValue())) {
					result.setValidStructure(false);
				}
			} 
			else if (node.getNodeType() == Node.ELEMENT_NODE) {
				// Built with parsePrefix false, so the tag name is compared exactly as the DOM
				// reports it.
				StyledNode sNode = new StyledNode(node);
				if (!sNode.getTagName().equalsIgnoreCase("li")) {
					result.setValidStructure(false);
				}
				else {
					// Look for list-style-image 
					boolean hasItemListStyleImage = hasListStyleImage(sNode.getStyleMap());
					// Once any li has an image, hasListStyleImage stays true for the rest of the
					// loop, so later items add no bullets; a bullet already set by an earlier item
					// is kept.
					if (hasItemListStyleImage) {
						hasListStyleImage = true;
					}
					
					// Look for list-style-type
					if (!hasListStyleImage) {
						if (!hasItemListStyleImage) {
							// When the container's type is in force the default passed is false,
							// so an li with a blank type yields true; when the container says none
							// the default is true and a blank li yields false. Example: a ul with
							// list-style-type none and one li with disc gives hasBullet true.
							if (hasListStyleType(sNode.getStyleMap(), !isInheritedListStyleType)) {
								hasBullet = true;
							}
						}
					}
				}
			}
		}
		
		result.setHasBullet(hasBullet);
		result.setListStyleImage(hasListStyleImage);
	}

	private boolean hasListStyleImage(Map<String, String> map) {
		String value = map.get("list-style-image");
		// "initial" is matched without case, but "none" only in lower case and untrimmed.
		if (StringUtils.isBlank(value) || "initial".equalsIgnoreCase(value) || "none".equals(value)) {
			return false;
		}
		else {
			return true;
		}
	}
	
	private boolean hasListStyleType(Map<String, String> map, boolean defaultValue) {
		String value = map.get("list-style-type");
		if (StringUtils.isBlank(value)) {
			return !defaultValue;
		}
		else {
			if ("none".equalsIgnoreCase(value.trim())) {
				return false;
			}
			else {
				return true;
			}
		}
	}

	private boolean isListContainer(StyledNode sNode) throws CheckedLoggingException {
		if (sNode.getTagName().equalsIgnoreCase("ul") || sNode.getTagName().equalsIgnoreCase("ol")) {
			return true;
		}
		else {
			return false;
		}
	}

	public static ListStructure analyzeStructure(StyledNode sNode) throws CheckedLoggingException {
		ListStyleAnalyzer analyzer = new ListStyleAnalyzer(sNode);
		return analyzer.getResult();
	}
	
	public static class ListStructure {
		private boolean hasBullet;
		private boolean listStyleImage;
		
		private boolean validStructure;
		
		/**
		 * Starts valid with no bullet and no image; analyze only ever clears validStructure.
		 */
		public ListStructure() {
			this(false, false, true);
		}
		
		/**
		 * Parameter order is image, bullet, valid, which differs from the field order.
		 */
		public ListStructure(boolean listStyleImage, boolean hasBullet, boolean validStructure) {
			this.listStyleImage = listStyleImage;
			this.hasBullet = hasBullet;
			this.validStructure = validStructure;
		}
		
		public void setListStyleImage(boolean listStyleImage) {
			this.listStyleImage = listStyleImage;
		}

		public boolean getListStyleImage() {
			return this.listStyleImage;
		}
		
		public void setHasBullet(boolean hasBullet) {
			this.hasBullet = hasBullet;
		}

		public boolean getHasBullet() {
			return this.hasBullet;
		}

		public void setValidStructure(boolean validStructure) {
			this.validStructure = validStructure;
		}

		public boolean getValidStructure() {
			return this.validStructure;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ListStructure)) {
				return false;
			}

			ListStructure other = (ListStructure) obj;
			
			if ((this.getHasBullet() == other.getHasBullet()) &&
					(this.getListStyleImage() == other.getListStyleImage()) && 
					(this.getValidStructure() == other.getValidStructure())) {
				return true;
			}
			else {
				return false;
			}
		}
		
		/**
		 * Built from the same three flags that equals compares, so equal structures share a hash.
		 */
		@Override
		public int hashCode() {
			HashCodeBuilder b = new HashCodeBuilder();
			b.append(validStructure);
			b.append(hasBullet);
			b.append(listStyleImage);
			return b.toHashCode();
		}
		
		@Override
		public String toString() {
			return "HasBullet=" + hasBullet + 
					",HasListStyleImage=" + listStyleImage + 
					",IsValidListStructure=" + validStructure;
		}
	}
}
