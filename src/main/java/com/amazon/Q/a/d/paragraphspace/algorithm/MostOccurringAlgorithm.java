/*
 * Scales the vertical spacing of text elements and content lists in a document by one factor,
 * chosen so that the most frequent paragraph gap becomes 0.5 line heights. run reads the
 * relativized value from a RelativizationResult, and applyRelativization turns it into the factor
 * and records a metric when the change exceeds 10 percent. It then calls processDocument, whose
 * onContentListStart and onTextElement hooks apply the factor. The factor lives in a field, so it
 * must be set before the walk begins; children of tables are not processed.
 */
package com.amazon.Q.a.d.paragraphspace.algorithm;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.ValueFactory;
import com.amazon.Q.para.spacing.ParaSpaceCalculator;
import com.amazon.Q.a.d.paragraphspace.RelativizationResult;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.constants.BorderPropertySets;
import com.amazon.yj.l.process.DocumentProcessor;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class MostOccurringAlgorithm extends DocumentProcessor implements ParagraphSpaceAlgorithm {

	private final StyleCacheManager styleContext;
	private final ValueFactory documentStyles;

	private static final Logger2 logger = MessageLoaderFactory.getInstance();

	private final RelativizationResult relativization;
	/**
	 * The default of 1 leaves spacing unchanged; applyRelativization overwrites it before each
	 * walk.
	 */
	private double relativizationFactor = 1;

	private final MetricsRecorder metrics;

	public MostOccurringAlgorithm(DocumentModel document, RelativizationResult relativization, ActivityContext environment) {
		super(document);
		this.relativization = relativization;
		this.documentStyles = document.getValueFactory();
		this.styleContext = environment.getStyleCacheManager();
		metrics = AdapterHolder.getAdapter().getMetricsRecorder();
	}

	public void applyRelativization(double thresholdRelativizedValue) throws IOException {
		relativizationFactor = computeRelativizationFactor(thresholdRelativizedValue);
		// The metric is set only when the factor moves spacing by more than 10 percent, e.g. 0.625
		// from a value of 0.8 falls outside [0.9, 1.1].
		if (relativizationFactor < 0.9 || relativizationFactor > 1.1) {
			metrics.setValue(MetricName.PARAGRAPH_SPACE_MOSTOCURRENCE_ALGO_HEURISTIC_RUN, 1.0);
		}
		processDocument();
	}

	@Override
	protected void onContentListStart(Container2 container, boolean indent) {
		relativizeParagraph(container);
	}

	// Tables are skipped
	@Override
	protected int processChildren(Container2 container) throws IOException {
		if (container.getContainerType() == ElementType2.TABLE) {
			// Returning -1 without calling the superclass skips the children of a table, so
			// spacing inside tables keeps its original values.
			return -1;
		}
		return super.processChildren(container);
	}

	@Override
	protected void onTextElement(Container2 container, boolean indent) {
		relativizeParagraph(container);
	}

	private void relativizeParagraph(Container2 container) {
		ViewSource oldCss = container.getStyleSheet();

		if (oldCss == null) {
			// An element without a style sheet has no spacing to scale and is left as it is.
			return;
		}
		
		// Only properties in VERTICAL_SPACING_LIST are scaled, and all of them by the same factor.
		ParaSpaceCalculator.normalizeParaSpacing(container, relativizationFactor, BorderPropertySets.VERTICAL_SPACING_LIST, documentStyles, document, styleContext);
	}

	/**
	 * @param thresholdRelativizedValue
	 * @return Relativization factor
	 */
	private double computeRelativizationFactor(double thresholdRelativizedValue) {
		// relativize the value to .5lh space
		if (thresholdRelativizedValue <=0.25) {
			// A value at or below 0.25 gives factor 1, which leaves the document unscaled and also
			// avoids dividing by a tiny or zero value.
			return 1;
		}
		// Example: a value of 0.8 gives 0.5 / 0.8 = 0.625, and a value of 0.3 gives 1.6666...,
		// which rounds half up to 1.667 at three decimals.
		double ratio = .5 / thresholdRelativizedValue;
		BigDecimal bdRelativizationFactor = (new BigDecimal(ratio)).setScale(3, RoundingMode.HALF_UP);
		return bdRelativizationFactor.doubleValue();
	}

	@Override
	public void run() throws IOException {
		logger.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO,
				"Normalizing paragraph spaces using MostOccurring Algorithm by considering most occurrence as: "
						+ relativization.getRelativizedValue() + "with percentage of" + relativization.getPercentage());
		applyRelativization(relativization.getRelativizedValue());
		logger.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO,
				"Normalizing paragraph spaces using MostOccurring Algorithm is done");
	}

}
