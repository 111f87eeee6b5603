/*
 * Reads a JSON analysis summary file and turns it into per-page results, error reports and
 * document-wide flags. load walks the top-level "htmlOutput" array. For each entry it builds a
 * PageAnalysis from the font-face rules and, through parseFeatureInfo, from per-node features for
 * the given element kinds, and it files an ErrorReport when the entry lists errors. Pages are
 * keyed by a page id looked up in pageIdMap, falling back to the HTML file name. After the pages,
 * load reads the preprocessor times, the boolean flags and the unsupported media query text from
 * the top level; ignoreErrors and hasFeatures change only through their setters.
 */
package com.amazon.html.analysis;

import com.amazon.adapter.epub2.ProcessResult;
import com.amazon.aa.render.ElementKind;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.h.g;
import org.h.r;
import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyzerResult {
	private Map<String, PageAnalysis> pageInfos;
	private List<ErrorReport> errorReports;
	private ProcessResult processResult;
	private boolean hasMobi7OrMobi8MediaQuery;
	private boolean isHorizontalPropertyRelativized;
	private boolean isFontFallbackEnabled;
	private boolean hasUnsupportedCSS;
	/**
	 * Only read, by load, to turn an HTML file name into a page id.
	 */
	private final Map<String, String> pageIdMap;
	private String unsupportedMediaQueries;
	private boolean ignoreErrors;
	private long preprocessorStartTime;
	private long preprocessorEndTime;
	private boolean hasFeatures;
	
	public AnalyzerResult() {
		// With an empty map, every page id is the HTML file name itself.
		this(Collections.<String, String>emptyMap());
	}
	
	public AnalyzerResult(Map<String, String> pageIdMap) {
		this.pageInfos = new HashMap<String, PageAnalysis>();
		this.processResult = new ProcessResult();
		this.hasMobi7OrMobi8MediaQuery = false;
		this.isHorizontalPropertyRelativized = false;
        this.isFontFallbackEnabled = false;
		this.hasUnsupportedCSS = false;
		this.pageIdMap = pageIdMap;
		this.errorReports = new ArrayList<ErrorReport>();
		this.unsupportedMediaQueries = null;
	}

	/**
	 * Returns the map that load fills, so pages added by later loads show up here; a repeated page
	 * id replaces the earlier entry.
	 */
	public Map<String, PageAnalysis> getPageInfos() {
		return pageInfos;
	}

	public boolean isMobi7OrMobi8MediaQuery() {
		return hasMobi7OrMobi8MediaQuery;
	}
	
	public boolean isHorizontalPropertyRelativizedFlag() {
		return isHorizontalPropertyRelativized;
	}
	
	public boolean isFontFallbackEnabledFlag() {
	    return isFontFallbackEnabled;
	}
	
	public boolean hasUnsupportedCSSFlag() {
		return hasUnsupportedCSS;
	}

	public void setProcessResult(ProcessResult processResult) {
		this.processResult = processResult;
	}
	
	public ProcessResult getProcessResult() {
		return processResult;
	}
	
	public void setUnsupportedMediaQueries(String unsupportedMediaQueries) {
		this.unsupportedMediaQueries = unsupportedMediaQueries;
	}
	
	public String getUnsupportedMediaQueries() {
		return unsupportedMediaQueries;
	}

	public long getPreprocessorStartTime() {
		return preprocessorStartTime;
	}

	public long getPreprocessorEndTime() {
		return this.preprocessorEndTime;
	}

    public void setHasFeatures(boolean val) {
    	this.hasFeatures = val;
    }

	public boolean hasFeatures() {
		return hasFeatures;
	}

	public void setIgnoreErrors(boolean ignoreErrors) {
		this.ignoreErrors = ignoreErrors;
	}
	
	public boolean isIgnoreErrors() {
		return ignoreErrors;
	}

	public List<ErrorReport> getErrorReports() {
		return errorReports;
	}

    /**
     * Adds to what earlier calls stored, so pages, error reports and flags build up across calls.
     * An exception of type g or an unsupported encoding is swallowed, and whatever was stored
     * before it was thrown stays in place.
     */
    public void load(File f, List<ElementKind> renditions) throws FileNotFoundException {
        // A missing file leaves the result unchanged, but an existing path that cannot be opened,
        // such as a directory, makes the FileInputStream constructor throw FileNotFoundException
        // to the caller.
        if (!f.exists()) {
            return;
        }
		// Declared outside the try so finally can close it; closeQuietly also copes with it still
		// being null when opening failed.
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			r jtkr = new r(new BufferedReader(new InputStreamReader(in, "UTF8")));
			JSONObject summary = new JSONObject(jtkr);
			JSONArray htmlFiles = (JSONArray) summary.get("htmlOutput");
			for (int i = 0; i < htmlFiles.length(); i++) {
				JSONObject htmlFile = (JSONObject) htmlFiles.get(i);
				String htmlFileName = htmlFile.getString("htmlFile");
				List<FontFaceRule> fontFaceRuleList = new LinkedList<FontFaceRule>();
    			List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
				
				if (!htmlFile.isNull("fontFaceRules")) {
					JSONArray fontFaceRules = (JSONArray) htmlFile.get("fontFaceRules");
					for (int j = 0; j < fontFaceRules.length(); j++) {
						JSONObject fontFaceRule = (JSONObject) fontFaceRules.get(j);
						// Absent keys become null through optString instead of failing, so a rule
						// may carry any subset of these properties.
						String fontFamily = optString(fontFaceRule, "fontFamily");
						String fontSrc = optString(fontFaceRule, "src");
						String fontStyle = optString(fontFaceRule, "fontStyle");
						String fontWeight = optString(fontFaceRule, "fontWeight");
						String fontStretch = optString(fontFaceRule, "fontStretch");
						String cssPath = optString(fontFaceRule, "cssPath");
						FontFaceRule fontFaceRuleObj = new FontFaceRule(cssPath, fontFamily, fontSrc, fontStyle, fontWeight, fontStretch);
						fontFaceRuleList.add(fontFaceRuleObj);
					}
				}

				if (!htmlFile.isNull("errorInfo")) {
					JSONArray errorInfo = (JSONArray) htmlFile.get("errorInfo");
					for (int j = 0; j < errorInfo.length(); j++) {
						JSONObject errorInof = (JSONObject) errorInfo.get(j);
						String errorCode = errorInof.getString("errorCode");
						String lineNum = errorInof.getString("srcId");
						String errorMsg = errorInof.getString("data");
						// srcId is stored as an int, so a non-numeric value makes Integer.parseInt
						// throw NumberFormatException.
						ErrorInfo ei = new ErrorInfo(errorCode, Integer.parseInt(lineNum), errorMsg);
						errors.add(ei);
					}
				}

				// Example: with pageIdMap {"a.html" -> "p1"}, the entry "a.html" gets the id "p1",
				// while "b.html" keeps "b.html" as its id.
				String pageId = (pageIdMap.get(htmlFileName) != null) ? pageIdMap.get(htmlFileName) : htmlFileName;
				// Only pages with at least one error get a report, so errorReports never holds an
				// empty error list from this method.
				if (!errors.isEmpty()) {
					errorReports.add(new ErrorReport(pageId, errors));
				}
				
				PageAnalysis pageAnalysis = new PageAnalysis(pageId, fontFaceRuleList);
				// Feature data is parsed only when the value is a JSON object; any other value is
				// skipped.
				if (htmlFile.has("featureInfo")
					&& htmlFile.get("featureInfo") instanceof JSONObject) {
					parseFeatureInfo(pageAnalysis, htmlFile.getJSONObject("featureInfo"), renditions);

				}

				if (!htmlFile.isNull("isFlWithText")) {
					// The value is cast to Boolean, so any non-boolean JSON value fails with
					// ClassCastException.
					pageAnalysis.setWithText(((Boolean) htmlFile.get("isFlWithText")).booleanValue());
				}
				// When two entries share a page id, only the last PageAnalysis is kept, but both
				// error reports remain.
				getPageInfos().put(pageId, pageAnalysis);
			}

			// optLong yields 0 when the key is absent.
			this.preprocessorStartTime = summary.optLong("preprocessorStartTime");
			this.preprocessorEndTime = summary.optLong("preprocessorEndTime");

			// Each flag is overwritten only when its key is present and non-null; otherwise it
			// keeps its current value.
			if (!summary.isNull("hasMobi7OrMobi8MediaQuery")) {
			    this.hasMobi7OrMobi8MediaQuery = summary.getBoolean("hasMobi7OrMobi8MediaQuery");
			}
			if (!summary.isNull("isHorizontalPropertyRelativized")) {
			    this.isHorizontalPropertyRelativized = summary.getBoolean("isHorizontalPropertyRelativized");
			}
			if (!summary.isNull("isFontFallbackEnabled")) {
            this.isFontFallbackEnabled = summary.getBoolean("isFontFallbackEnabled");
			}
			if (!summary.isNull("hasUnsupportedCSS")) {
			    this.hasUnsupportedCSS = summary.getBoolean("hasUnsupportedCSS");
			}
			// Takes the text of the first element of "unsupListOfMQs" and drops its first and last
			// characters, so "[screen]" becomes "screen". A blank remainder, as from "[]", leaves
			// unsupportedMediaQueries unchanged, and an element shorter than two characters makes
			// substring throw.
			String json = ((JSONArray) summary.get("unsupListOfMQs")).get(0).toString();
			json = json.substring(1, json.length() -1);
			if (StringUtils.isNotBlank(json)) {
			    this.setUnsupportedMediaQueries(json);
			}
		}
		catch (g|UnsupportedEncodingException e) { /*ignore */ }
		finally {
			IOUtils.closeQuietly(in);
		}
    }

	/**
	 * Returns null instead of failing when the key is absent; a present key still goes through
	 * getString.
	 */
	private String optString(JSONObject json, String key) throws g {
	    if (json.has(key)) {
	        return json.getString(key);
	    }
	    else {
	        return null;
	    }
	}

	/**
	 * For each rendition, the value under its ElementKind name maps node ids to objects of feature
	 * keys and string values, and each leaf becomes one addFeature call. For example, {"k": {"n1":
	 * {"color": "red"}}} with a kind named "k" gives addFeature("n1", k, "color", "red"). JSON
	 * keys with no matching kind are never visited.
	 */
	private void parseFeatureInfo(PageAnalysis pageAnalysis, JSONObject json, List<ElementKind> rs)
		throws g {
		// A null for either argument adds nothing, so the page's feature map stays null.
		if (json == null || rs == null) return;
		for (final ElementKind elementKind : rs) {
			String key = elementKind.getName();
            if (!json.has(key)) {
            	continue;
            }

            JSONObject featureJson = json.getJSONObject(key);
            Iterator<?> valueIt = featureJson.keys();
            while (valueIt.hasNext()) {
                String id = (String)valueIt.next();
                JSONObject idJson = featureJson.getJSONObject(id);
                Iterator<?> idValueIt = idJson.keys();
                while (idValueIt.hasNext()) {
                    String featureKey = (String)idValueIt.next();
                    String value = idJson.getString(featureKey);
                    pageAnalysis.addFeature(id, elementKind, featureKey, value);
                }
            }
		}
	}

}
