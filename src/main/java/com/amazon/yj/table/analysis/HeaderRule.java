package com.amazon.yj.table.analysis;

import com.amazon.yj.constants.enums.TableFeature;
import com.amazon.yj.rules.api.RuleVisitor;
import com.amazon.yj.b.b.state.ItemTracker;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * This class contains methods that check if the table property in node has a
 * header pattern.
 */
public class HeaderRule implements RuleVisitor {

	/**
	 * The first row is a header pattern when its only cell is flagged and the
	 * table has more than two rows, or when none of the following rows (at
	 * most two, the last row excluded in longer tables) has the same contents.
	 * */
	private boolean hasHeaderPattern(List<ItemTracker> rows, int rowCount) {

		ItemTracker firstRow = rows.get(0);
		if (
				firstRow.getItem(0) != null //sometimes the item may be null
				&& firstRow.getItem(0).isVisited() //treat the cells are given <th/> as header
				&& firstRow.getCount() == 1
				&& rowCount > 2 
			) {		
			return true;
		}
		
		//check if the first row is worth consideration. 
		Set<?> row_0_Possible_Header = rows.get(0).getContents();

		//all the elements are empty
		if(row_0_Possible_Header !=null && row_0_Possible_Header.size() == 0 ){
		    return false;
		}
		
		//consider the all the rows uptill three rows. 
		int rowSize = rows.size();
		rowSize = rowSize >=4 ? (rowSize -1) : rowSize;
		int	rowTackerAmmount = rowSize >3 ? 3 : rowSize ;                                                                                                   
		
		for (int i = 1; i < rowTackerAmmount; i++) {
			if (row_0_Possible_Header.equals(rows.get(i).getContents())) {
				return false;
			}
		}
		return true;

	}

	/**
	 * The list of rows is required; tables with at most one row are skipped.
	 */
	@Override
	public void visit(TableContext context) {
		final List<ItemTracker> rows = context.getRows();

		Validate.notNull(rows, "Table RowList cannot be null");

		if (rows.size() <= 1) {
			return;
		}else if (hasHeaderPattern(rows, context.getRowCount())) {
			context.addFeature(TableFeature.HAS_POTENTIAL_HEADER);
		}

		if (context.hasFeature(TableFeature.HAS_POTENTIAL_HEADER)
				|| context
						.hasFeature(TableFeature.HAS_TABLE_HEADER_CONTAINER)) {
			context.addFeature(TableFeature.HAS_HEADER);
		}
	}
}
