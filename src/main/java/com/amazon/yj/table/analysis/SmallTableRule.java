package com.amazon.yj.table.analysis;

import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.yj.constants.enums.TableFeature;
import com.amazon.yj.rules.api.RuleVisitor;
import com.amazon.yj.b.b.state.ItemTracker;

import java.util.List;

/**
 * This class contains methods that check if the table is a small table.
 */
public class SmallTableRule implements RuleVisitor {
	
	private static final int MAX_SMALL_COLUMNS = 1;
	private static final int MAX_SMALL_ROWS = 2;
	private static final int SMALL_CELL_THRESHOLD = 200;

	/**
	 * Marks tables with at most two rows and one column whose first row has
	 * only short cells as small tables.
	 *
	 */
	@Override
	public void visit(TableContext context) {

		// Check for very small tables
		if (context.getRowCount() <= MAX_SMALL_ROWS
				&& context.getColumnCount() <= MAX_SMALL_COLUMNS) {

			if (hasShortFirstRow(context)) {

				context.addFeature(TableFeature.SMALL_TABLE);

			}
		}

	}

	//Check the length of items of first row
	private boolean hasShortFirstRow(TableContext context) {

		//rowList is a list of rows and the item list belonging to that row
		List<ItemTracker> rowList = context.getRowList();
		//there is a table that does not have any visible rows.
		if (rowList.size() == 0) {
			Anchor anchor = SourceMap.getInstance()
					.createSource(context.getDomNode(), 0);
			LogShortcuts.log(
					MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_NO_ROWS_FOUND,
					anchor.resolve());
			return true;
		}

		//itemsCollector is the array of items belonging to one row
		ItemTracker itemsCollector = rowList.get(0);

		for (int i = 0; i < itemsCollector.getItemCount(); i++) {
			if (itemsCollector.getItem(i).getTotalBytes() > SMALL_CELL_THRESHOLD) {
				return false;
			}
		}
		return true;
	}
}
