/*
 * Holds the results for one page: its id, its font-face rules, whether it has text, and features
 * grouped by node id. addFeature creates the feature map on first use, so getFeatures returns null
 * until a feature has been added.
 */
package com.amazon.html.analysis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.amazon.aa.render.ElementKind;
import com.amazon.aa.render.RenderSettingFeatures;
import org.apache.commons.lang.Validate;

public class PageAnalysis {
	private String pageId;
	private List<FontFaceRule> fontFaces;
	private Map<String, RenderSettingFeatures> features;
    private boolean withText;

	public PageAnalysis(String pageId, List<FontFaceRule> fontFaces) {
		this.pageId = pageId;
		this.fontFaces = fontFaces;
		this.features = null;
	}
	
	public String getPageId() {
		return pageId;
	}
	
	public List<FontFaceRule> getFontFaces() {
		return fontFaces;
	}
	
	public Map<String, RenderSettingFeatures> getFeatures() {
		return features;
	}
	
	public boolean isWithText() {
		return withText;
	}

	public void setWithText(boolean withText) {
		this.withText = withText;
	}

	public void addFeature(
			String id, 
			ElementKind elementKind,
			String featureKey, 
			String value) {
		// Validate.notNull throws IllegalArgumentException with the given message for any null
		// argument, before the map is touched.
		Validate.notNull(id, "Input Node Id cannot be null");
		Validate.notNull(elementKind, "Current render setting cannot be null");
		Validate.notNull(featureKey, "Input Feature key cannot be null");
		Validate.notNull(value, "Input Feature Value cannot be null");
		
		if (features == null) {
			features = new HashMap<String, RenderSettingFeatures>();
		}
		// There is one RenderSettingFeatures per node id; later calls with the same id reuse it
		// and pass the element kind, key and value on to setFeature.
		RenderSettingFeatures innerFeatures = features.get(id);
		if (innerFeatures == null) {
			innerFeatures = new RenderSettingFeatures();
			features.put(id, innerFeatures);
		}
		
		innerFeatures.setFeature(elementKind, featureKey, value);
	}
}
