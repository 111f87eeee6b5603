package com.amazon.yj.table.analysis;

import com.amazon.yj.constants.enums.TableFeature;
import com.amazon.yj.rules.api.RuleVisitor;
import com.amazon.yj.b.b.state.ItemTracker;
import com.amazon.yj.rules.stats.NodeStats;

import java.util.List;

/**
 * This class contains methods that check if the table is a empty table.
 */
public class EmptyTableRule implements RuleVisitor {
	
	
	@Override
	public void visit(TableContext context) {
		// the table is marked empty when every cell of every row is flagged as visited
		if (allCellsEmpty(context)) {
			context.addFeature(TableFeature.EMPTY_TABLE);
		}
	}
	
	private boolean allCellsEmpty(TableContext context) {
		List<ItemTracker> rowList = context.getRowList();
		for (ItemTracker itemArray: rowList) {
			for (NodeStats item: itemArray.getItems()) {
				if (!item.isVisited()) {
					return false;
				}
			}
		}		
		return true;
	}
}
