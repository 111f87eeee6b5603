/*
 * Applies or records a vertical writing mode for one document and records exactly one metric per
 * run. When getHeight is true, every body's style is replaced by the -webkit-writing-mode
 * declaration chosen from writingMode. Otherwise getRatio strips that declaration from the divs,
 * and finding any counts as a change. The no-change metric is recorded only when neither case
 * applies.
 */
package com.amazon.conversion.processing;

import java.util.StringTokenizer;

import com.amazon.conversion.common.ConversionConstants;
import com.amazon.util.inline.Metric.MetricType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Update writing-mode properties in the HTML files.
 *
 */
public class WritingModeUpdater extends PostProcessTask{
	private static final Logger LOG = LogManager.getLogger(WritingModeUpdater.class);
	
	public WritingModeUpdater(Document document, String writingMode, String sourceFormat, String contentId, String newDirection) {
		super(document, writingMode, sourceFormat, contentId, newDirection);
	}
	
	@Override
	public void getWidth() {	
		if(getHeight()) {
			String writingModeStyle = verticalWritingModeStyle();
			LOG.info("Writing mode is not default for file: " + document.baseUri());
			Elements bodyEles = document.getElementsByTag(ConversionConstants.TAG_BODY);
			int size = bodyEles.size();
			for (int index = 0; index < size; index++) {
				// The whole style attribute is overwritten, so any other declarations on the body
				// are discarded.
				bodyEles.get(index).attr(ConversionConstants.ATTR_STYLE, writingModeStyle);
			}
			metrics.addMetric(metricName(), ConversionConstants.METRIC_CHANGE_WRITING_MODE, 1, null, MetricType.COUNT_METRIC);
			
		}else if(getRatio()) {
			// Reached only when getHeight is false. getRatio edits the divs as it runs, so the
			// stripping happens only on this path.
			LOG.info("Writing mode is not default for file: " + document.baseUri());
			metrics.addMetric(metricName(), ConversionConstants.METRIC_CHANGE_WRITING_MODE, 1, null, MetricType.COUNT_METRIC);
		}else {
			metrics.addMetric(metricName(), ConversionConstants.METRIC_NO_WRITING_MODE_CHANGE, 1, null, MetricType.COUNT_METRIC);
			LOG.info("Writing mode is default for file: " + document.baseUri());
		}
	}

	private boolean getRatio() {
		Elements divs = document.getElementsByTag(ConversionConstants.TAG_DIV);
		int divsCount = divs.size();
		boolean retval = false;
		
		for (int i = 0; i < divsCount; i++) {
			String style = divs.get(i).attr(ConversionConstants.ATTR_STYLE);
		
			// The rewrite is triggered only by a declaration written as -webkit-writing-mode: with
			// no space before the value.
			if (style.contains(ConversionConstants.WEBKIT_WRITING_MODE_PREFIX)) {
                StringTokenizer st = new StringTokenizer(style, ";");
                StringBuilder  sb = new StringBuilder();
                int tokenCount = st.countTokens();
                
                // Every other declaration is kept, trimmed and rejoined with "; "; for example,
                // "color:red;-webkit-writing-mode:vertical-rl" becomes "color:red". The tokenizer
                // drops empty pieces between semicolons.
                for (int j = 0; j < tokenCount; j++) {
                    String styleElem = st.nextToken().trim();
                    if (!styleElem.startsWith(ConversionConstants.WEBKIT_WRITING_MODE_PREFIX)) {
                        if (sb.length() == 0) {
                        	sb.append(styleElem);
                        } else {
                        	sb.append("; " + styleElem);
                        }
                    }
                }
                
                divs.get(i).attr(ConversionConstants.ATTR_STYLE, sb.toString());
                retval = true;
            }
		}
		
		return retval;
	}
	
	private String verticalWritingModeStyle() {
		// Returns null for any writingMode other than vertical-lr and vertical-rl.
		String retval = null;
		if (ConversionConstants.WRITING_MODE_VERTICAL_LR.equals(writingMode)) {
			retval = ConversionConstants.WEBKIT_WRITING_MODE_VERTICAL_LR;
			
		}else if (ConversionConstants.WRITING_MODE_VERTICAL_RL.equals(writingMode)) {
			retval = ConversionConstants.WEBKIT_WRITING_MODE_VERTICAL_RL;
		}
		
		return retval;
	}
	
	private String metricName() {
		return ConversionConstants.METRIC_UPDATE_WRITING_MODE;
	}
}
