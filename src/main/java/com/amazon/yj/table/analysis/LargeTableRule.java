package com.amazon.yj.table.analysis;

import com.amazon.yj.constants.enums.TableFeature;
import com.amazon.yj.rules.api.RuleVisitor;
import com.amazon.yj.rules.results.ResultCollector;

/**
 * This class contains methods that check if the table contains larger than
 * expected values.
 */
public class LargeTableRule implements RuleVisitor {
	private static final int MAX_LAYOUT_COLUMNS = 3;
	private static final long LARGE_CELL_THRESHOLD = 200;
	private static final long MIN_TABLE_LENGTH = 20000;

	@Override
	public void visit(TableContext context) {
		//do not process short documents.
		if (context.getTimestampMillis() < MIN_TABLE_LENGTH) {
			return;
		}

		//tables with merged cells are skipped.
		if (context.hasFeature(TableFeature.HAS_ROWSPAN)
				|| context.hasFeature(TableFeature.HAS_COLSPAN)) {
			return;
		}

		// Ignore the tables which have more than 3 rows and the length is higher
		// than 20k
		if (context.getRowCount() > MAX_LAYOUT_COLUMNS) {
			return;
		}

		//check if a cell has huge contents 
		// by checking the size of list its corresponding column
		if (hasLargeCell(context)) {
			context.addFeature(TableFeature.LARGE_LAYOUT_TABLE);
		}

	}
	
	private boolean hasLargeCell(TableContext context) {
		int columnCount = context.getRowCount();

		for (int i = 1; i <= columnCount; i++) {
			ResultCollector column = context.getColumn(i);
			int len = column.getSize();
			for (int j = 0; j < len; j++) {
				if (column.getItem(j).getTotalBytes() > LARGE_CELL_THRESHOLD) {
					return true;
				}
			}
		}
		return false;
	}

}
