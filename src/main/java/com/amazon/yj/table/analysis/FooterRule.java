package com.amazon.yj.table.analysis;

import com.amazon.yj.constants.enums.TableFeature;
import com.amazon.yj.rules.api.RuleVisitor;
import com.amazon.yj.b.b.state.ItemTracker;

import java.util.List;
import java.util.Set;

/**
 * This class contains methods that check if the table property in node has a
 * footer pattern.
 */
public class FooterRule implements RuleVisitor {
	/**
	 * The last row is a footer pattern when none of the up to three rows
	 * before it (the first row excluded) has the same contents.
	 * */
	private boolean hasFooterPattern(List<ItemTracker> rows) {

		//should have at least 4 rows to have a header and a footer rows
		if (rows == null || rows.size() < 4) {
			return false;
		}

		//consider the last row
		int rowTackerAmmount = 3;
                int rowSize           = rows.size();
		Set<?> row_N_Possible_footes = rows.get(rowSize - 1).getContents();

		//all the elements are empty
		if(row_N_Possible_footes !=null && row_N_Possible_footes.size() == 0 ){
		    return false;
		}
		for (int i = rowSize - 2; i >= 1; --i) {
			if (row_N_Possible_footes.equals(rows.get(i).getContents())) {
				return false;
			}
			if (--rowTackerAmmount == 0) {
				break;
			}
		}
		return true;

	}

	/**
	 * check for row by row comparison
	 */
	@Override
	public void visit(TableContext context) {

		if (hasFooterPattern(context.getRows())) {
			context.addFeature(TableFeature.HAS_POTENTIAL_FOOTER);
		}

		if (context.hasFeature(TableFeature.HAS_POTENTIAL_FOOTER)
				|| context
						.hasFeature(TableFeature.HAS_TABLE_FOOTER_CONTAINER)) {

			context.addFeature(TableFeature.HAS_FOOTER);
		}

	}

}
