package com.amazon.yj.table.analysis;

import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.constants.enums.TableFeature;
import com.amazon.yj.constants.enums.TableKind;
import com.amazon.yj.rules.api.RuleVisitor;

/**
 * This class contains methods that decide the table type i.e Data Table or
 * Layout Table
 */
public class TableTypeRule implements RuleVisitor {
	/**
	 * Based on the number of rows, columns, features, table type will be
	 * triggered
	 */

	@Override
	public void visit(TableContext context) {
		//when the node already carries a table type, that's it
		PropertyValue2 tableProp = context.getDomNode().getAttributes()
				.getProperty("table_type");

		if (tableProp != null
				&& tableProp.getString().equals(TableKind.DATA_TABLE.getValue())) {
			context.setTableType(TableKind.DATA_TABLE);
		} else if (tableProp != null
				&& tableProp.getString().equals(
						TableKind.LAYOUT_TABLE.getValue())) {
			context.setTableType(TableKind.LAYOUT_TABLE);
		} else {
			int columnCount = context.getColumnCount();
			int rowCount = context.getRowCount();

			boolean hasVisibleBorder = context
					.hasFeature(TableFeature.HAS_BORDER);

			boolean hasHeader = context.hasFeature(TableFeature.HAS_HEADER);

			boolean hasTableCaptionContainer = context
					.hasFeature(TableFeature.HAS_TABLE_CAPTION_CONTAINER);

			boolean hasDataTableAttributes = context
					.hasFeature(TableFeature.HAS_DATA_TABLE_ATTRIBUTES);

			boolean hasNestedTable = context
					.hasFeature(TableFeature.HAS_NESTED_TABLE);

			boolean hasFooter = context.hasFeature(TableFeature.HAS_FOOTER);

			// Identify if the table is TOC TABLE
			if( context.getTocCounter().getCount() == 1 && context.hasFeature(TableFeature.HAS_TOC_PATTERN)){
				context.addFeature(TableFeature.POTENTIAL_TOC);	
			}
			// Nested tables will be considered as Data Table
			if (hasNestedTable) {
				context.setTableType(TableKind.DATA_TABLE);
			} else if (rowCount == 1) {
				context.setTableType(TableKind.LAYOUT_TABLE);
			} else if (context.hasFeature(TableFeature.LARGE_LAYOUT_TABLE)
					|| 
					context.hasFeature(TableFeature.POTENTIAL_TOC) ||
					context.hasFeature(TableFeature.SMALL_TABLE) ||
					context.hasFeature(TableFeature.EMPTY_TABLE)) {
				// For small tables or invalid table being assigned as layout to
				// preserve table contents.
				context.setTableType(TableKind.LAYOUT_TABLE);
			} else if (hasVisibleBorder || hasHeader || hasFooter
					|| hasTableCaptionContainer || hasDataTableAttributes
					|| rowCount > 3) {
				context.setTableType(TableKind.DATA_TABLE);
			} else {
				// If all the above cases are failed then assign the type as
				// layout.
				if (columnCount > 1 || rowCount > 3) {
					context.setTableType(TableKind.LAYOUT_TABLE); 
				} else {
					context.setTableType(TableKind.LAYOUT_TABLE);
				}
			}
		}

	}

}
