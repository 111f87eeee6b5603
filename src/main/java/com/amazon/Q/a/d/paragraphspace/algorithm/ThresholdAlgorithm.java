/*
 * Rescales paragraph gaps toward 0.5 line heights, using the range and value found by
 * RelativizationFinder. run logs and starts processDocument through normalize, and flushGaps,
 * which overrides a VerticalGapVisitor hook, scales the given containers and properties by one
 * ratio for each gap. Gaps inside the result's bounds use 0.5 divided by their own value, while
 * other gaps use 0.5 divided by the relativized value.
 */
package com.amazon.Q.a.d.paragraphspace.algorithm;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.ValueFactory;
import com.amazon.Q.para.spacing.ParaSpaceCalculator;
import com.amazon.Q.para.spacing.VerticalGapVisitor;
import com.amazon.Q.a.d.paragraphspace.RelativizationResult;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ThresholdAlgorithm extends VerticalGapVisitor implements ParagraphSpaceAlgorithm {

	private final ValueFactory documentStyles;
	private final RelativizationResult relativization;
	
	private static final Logger2 logger = MessageLoaderFactory.getInstance();

	private final MetricsRecorder metrics;
	public ThresholdAlgorithm(DocumentModel document, RelativizationResult relativization, ActivityContext environment) {
			super(document, environment);
			this.relativization = relativization;
			this.metrics = AdapterHolder.getAdapter().getMetricsRecorder();
			this.documentStyles = document.getValueFactory();
	}
	
	public void normalize() throws IOException {
		processDocument();
	}
	
	private void applyThreshold(double relativizedVal, Map<Container2, List<PropertyKey>> entries) {
		if (relativizedVal <= 0) {
			// Zero and negative gaps are left unchanged.
			return;
		}
		relativizeGaps(this.documentStyles, relativizedVal, entries);
	}

	private void relativizeGaps(ValueFactory valueFactory, double relativizedVal,
			Map<Container2, List<PropertyKey>> entries) {
		
		double ratio = 1;
		// Both bounds are inclusive here, unlike in averageGapInRange. Example: with bounds 0.875
		// to 1.375 and a value of 1.0, a gap of 1.2 gets 0.5 / 1.2, about 0.417, while a gap of
		// 2.0 gets 0.5 / 1.0 = 0.5.
		double topThresholdValue = this.relativization.getUpperBound();
		double bottomThresholdValue = this.relativization.getLowerBound();
		
		// relativize the value to .5lh space
		if(relativizedVal >= bottomThresholdValue && relativizedVal <= topThresholdValue) {
			ratio = 0.5 / relativizedVal ;
		}
		else {
			ratio = 0.5 /  this.relativization.getRelativizedValue() ;
		}
		if (ratio < 0.9 || ratio > 1.1) {
			// The metric marks runs in which scaling shifts spacing by more than 10 percent; it is
			// checked again on every gap flush.
			metrics.setValue(MetricName.PARAGRAPH_SPACE_THRESHOLD_HEURISTIC_RUN, 1.0);
		}
		for (Map.Entry<Container2, List<PropertyKey>> entry : entries.entrySet()) {
			// Every container of this gap gets the same ratio, applied only to its own listed
			// properties.
			double currentGap = ratio;
			ParaSpaceCalculator.normalizeParaSpacing(entry.getKey(), currentGap, entry.getValue(), valueFactory, document, converter);
		}
	}

	@Override
	public void flushGaps(double decimalGap, Map<Container2, List<PropertyKey>> entries) {
		applyThreshold(decimalGap, entries);
	}

	@Override
	public void run() throws IOException {
		logger.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO,
				"Normalization paragraph space using ThreshHold Algorithm by considering relativization value as:"
						+ this.relativization.getRelativizedValue() + "with percentage of" + relativization.getPercentage());
		this.normalize();
		logger.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO,
				"Normalization paragraph space using ThreshHold Algorithm is done");
	}
	
	

}
