package com.amazon.yj.table.analysis;

import com.amazon.yj.constants.enums.TableFeature;
import com.amazon.yj.rules.api.RuleVisitor;
import com.amazon.yj.rules.results.ResultCollector;

public class TocPatternRule implements RuleVisitor {
	private static final double MAX_NOISE_RATIO = 0.05;
	private static final int MIN_ROWS = 3;
	private static final int MIN_COLUMNS = 3;
	private static final int MIN_CELL_LENGTH = 5;
	private static final long MAX_TABLE_LENGTH = 200000;

	@Override
	public void visit(TableContext context) {
		if (hasLowCoverage(context)) {
			// before doing a more expensive toc check,
			// check for low reserve space and low page coverage

			if (context.hasFeature(TableFeature.HAS_ROWSPAN)
					|| context.hasFeature(TableFeature.HAS_COLSPAN)) {
				return;
			}

			// Only tables with at most three rows and at least three columns are checked.
			if (context.getRowCount() > MIN_ROWS
					|| context.getColumnCount() < MIN_COLUMNS) {
				return;
			}

			if (hasSingleSparseRow(context)) {
				context.addFeature(TableFeature.HAS_TOC_PATTERN);
				context.getTocCounter().incrementCount();
			}
		}
	}

	private boolean hasSingleSparseRow(TableContext context) {
		// tables with a length of 200K or more are not to be considered for
		// toc pattern table.
		if (context.getTimestampMillis() >= MAX_TABLE_LENGTH) {
			return false;
		}

		boolean rowAlreadyFound = false;
		int rows = context.getRowCount();					
		for (int i = 1; i <= rows; i++) {
			
			ResultCollector column = context.getColumn(i);

			int size = column.getSize();
			int sum = 0;
			for (int j = 1; j < size; ++j) {
				long len = column.getItem(j).getTotalBytes();

				// check if there is any large cell which bypasses the
				// sparsity check.
				if (len > MIN_CELL_LENGTH) {
					sum++;
				}
			}

			if (sum != 0) {
				if (rowAlreadyFound) {
					return false; // more than one row has cells no toc table anymore.
				}
				rowAlreadyFound = true;
			}
		}

		return rowAlreadyFound;
	}

	/**
	 * Coverage is low when neither the covered area nor the page area exceeds
	 * 5% of the toc counter's total.
	 */
	private boolean hasLowCoverage(TableContext context) {
		long total = context.getTocCounter().getTotal();

		double coveredRatio = (double) context.getCoveredArea() / total;
		double pageRatio = (double) context.getPageArea() / total;

		return ((coveredRatio > MAX_NOISE_RATIO) || (pageRatio > MAX_NOISE_RATIO)) ? false
				: true;

	}

}
