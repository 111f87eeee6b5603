/*
 * Builds a table from a stream of parsed content and then sizes, lays out and draws it. Callers
 * open rows and cells either explicitly or implicitly when content arrives, and append layout
 * elements and annotation markers to the current cell. Placeholder cells fill every slot covered
 * by a column or row span. distributeWidths pads each row to maxColumns cells, derives column
 * widths from the cells' minimum, maximum and requested widths, and gives each cell its width and
 * left edge. Rows lay out their cells lazily through a fresh PageBuilder the first time their
 * height or top is asked for, and drawing, annotation, selection and anchor queries then walk only
 * rows that are laid out and within the clip.
 */
package com.g.a.layout;

import com.amazon.image.decode.Graphics;
import com.amazon.image.decode.ImageDecoder;
import com.app.core.log.Logger2;
import com.norronex.parser.EbookSearcher;
import com.norronex.parser.StyleStack;
import com.norronex.parser.TagStack;
import com.g.a.e.render.TextState;
import com.g.a.b.hyphenation.EngineRegistry;

import java.util.Vector;

public class TableLayout {
	/**
	 * Handed to every PageBuilder that TableRow.layoutCells creates.
	 */
	private BookReader.ThresholdCheck thresholdCheck;
	private EbookSearcher searcher;
	/**
	 * Holds only the table's opening tag (id 44) with its styles, and is checked by
	 * getFirstRowTagIndex and getTagTable.
	 */
	private TagStack tableTags;
	private TagStack cellTags;
	/**
	 * Border colour passed to every cell's draw; -1 lets the cell derive it from its own colour,
	 * or fall back to 0.
	 */
	private int forcedStyleIndex;
	private boolean cellOpen;
	private boolean rowOpen;
	/**
	 * Set only for cells opened implicitly by openCellIfNeeded, so closeCellIfOpen drops those
	 * cells but leaves an explicitly added cell current until clearCurrentCell.
	 */
	private boolean cellClosePending;
	/**
	 * Set only for rows opened implicitly by openRowIfNeeded, so closeRowIfOpen closes those rows
	 * and leaves explicit ones open.
	 */
	private boolean rowClosePending;
	private boolean layouting;
	/**
	 * TableRow objects in document order; elements are only appended, so a row's index is its
	 * position in the table.
	 */
	private Vector rows;
	private TableRow currentRow;
	private TableCell currentCell;
	/**
	 * Largest cell count of any row, placeholders included; it only grows, and resetCurrentLayout
	 * does not lower it.
	 */
	private int maxColumns;
	/**
	 * Passed to each new cell as the constructor argument that the cell stores in margin, its
	 * inner inset on every side.
	 */
	private int containerWidth;
	/**
	 * Gap before, between and after columns and rows, and the number of border rectangles drawn
	 * around each cell.
	 */
	public int padding;
	private int layoutWidth;
	private int marginTop;
	private int marginLeft;
	private int marginRight;
	private int minTableWidth;
	/**
	 * Set by distributeWidths to the running left edge after the last column of the last row,
	 * trailing padding included; 0 when there are no rows.
	 */
	private int totalWidth;
	/**
	 * When not -1, this overrides the tag index in drawRows and becomes the colour of rows added
	 * with color -1.
	 */
	private int forcedTagIndex;
	private TextState textState;
	private EngineRegistry engineRegistry;
	private ImageDecoder decoder;
	private DecorationFactory decorationFactory;

	public void setLayouting(boolean layouting) {
		this.layouting = layouting;
	}

	public boolean isLayouting() {
		return layouting;
	}

	/**
	 * Both forced indexes start at -1, meaning nothing is forced, and both tag stacks start empty.
	 */
	public TableLayout(ImageDecoder decoder, BookReader.ThresholdCheck check,
			DecorationFactory decorationFactory, EbookSearcher searcher) {
		cellOpen = false;
		rowOpen = false;
		cellClosePending = false;
		rowClosePending = false;
		layouting = false;
		rows = new Vector();
		forcedTagIndex = -1;
		forcedStyleIndex = -1;
		this.decoder = decoder;
		thresholdCheck = check;
		cellTags = new TagStack();
		tableTags = new TagStack();
		layouting = false;
		this.decorationFactory = decorationFactory;
		this.searcher = searcher;
	}

	public void addTag(short tagId, StyleStack styles, int start) {
		cellTags.addTag(tagId, styles, start);
	}

	public void closeTag(short tagId, int end) {
		cellTags.closeTag(tagId, end);
	}

	public TagStack getCellTags() {
		return cellTags;
	}

	/**
	 * The assertions expect an empty stack and tag 44. The stack then holds styles.copy() instead
	 * of the caller's stack, and a null styles stays null.
	 */
	public void startTable(short tagId, StyleStack styles, int start) {
		Logger2.assertTrue(tableTags.getTagCount() == 0,
				"table tag in incorrect state");
		Logger2.assertTrue(tagId == 44, "wrong tag starting table");
		tableTags.reset();
		StyleStack cloned = styles == null ? null : styles.copy();
		tableTags.addTag(tagId, cloned, start);
	}

	public void setLayoutWidth(int width) {
		layoutWidth = width;
	}

	/**
	 * Returns the position of the table's opening tag, or -1 when the stack is empty; the count
	 * check guards the lookup whatever the assertion does.
	 */
	public int getFirstRowTagIndex() {
		Logger2.assertTrue(
				tableTags.getTagCount() == 1
						&& tableTags.getTagAt(0) == 44,
				"table tag in incorrect state");
		if (tableTags.getTagCount() > 0)
			return tableTags.getPositionAt(0);
		else
			return -1;
	}

	public TagStack getTagTable() {
		Logger2.assertTrue(
				tableTags.getTagCount() == 1
						&& tableTags.getTagAt(0) == 44,
				"table tag in incorrect state");
		return tableTags;
	}

	public int getLayoutWidth() {
		return layoutWidth;
	}

	public void setContainerWidth(int width) {
		containerWidth = width;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setMarginTop(int margin) {
		marginTop = margin;
	}

	public void setMarginLeft(int margin) {
		marginLeft = margin;
	}

	public void setMarginRight(int margin) {
		marginRight = margin;
	}

	public void setEngineRegistry(EngineRegistry registry) {
		engineRegistry = registry;
	}

	public void setTextState(TextState state) {
		textState = state;
	}

	public void setMinTableWidth(int width) {
		minTableWidth = width;
	}

	public void setForcedTagIndex(int value) {
		forcedTagIndex = value;
	}

	public void setForcedStyleIndex(int value) {
		forcedStyleIndex = value;
	}

	/**
	 * Gives an uncoloured cell (color -1) the row's colour. Span placeholders are inserted before
	 * and after the real cell, so its index in the row matches its column.
	 */
	private final void startCell(int colspan, int rowspan, int width, int color,
			int alignment, int styleIndex) {
		cellOpen = true;
		if (color == -1) {
			color = currentRow.getColor();
		}

		// Cells of the row above that span into this row get placeholders here.
		TableCell lastCell = getRowBySlot(currentRow.getCellCount());
		if ((lastCell != null) && (lastCell.rowSpan - 1 > 0)) {
			for (int i = 0; i < lastCell.colSpan; i++)
				currentRow.addCell(new TableCell(lastCell.colSpan - i,
						lastCell.rowSpan - 1, containerWidth, 0, -1, 0, true,
						styleIndex, textState));
		}

		TableCell cell = new TableCell(colspan, rowspan, containerWidth, width,
				color, alignment, false, styleIndex, textState);
		currentRow.addCell(cell);

		if (currentRow.getCellCount() > maxColumns) {
			maxColumns = currentRow.getCellCount();
		}

		// For colspan 3, two placeholders follow the cell with colSpan 2 and 1, so each
		// placeholder records how many columns of the span remain from its slot.
		if (colspan > 1) {
			for (int i = 0; i < colspan - 1; i++) {
				TableCell placeholder = new TableCell(colspan - 1 - i, rowspan,
						containerWidth, 0, -1, 0, true, styleIndex, textState);
				currentRow.addCell(placeholder);
				if (currentRow.getCellCount() > maxColumns) {
					maxColumns = currentRow.getCellCount();
				}
			}
		}
		currentCell = cell;
	}

	/**
	 * An implicitly opened cell is closed first, and a row is opened if none is open. The new cell
	 * becomes current without setting cellClosePending, so later implicit content goes into it.
	 */
	public void addCell(int colspan, int rowspan, int width, int color,
			int alignment, int styleIndex) {
		closeCellIfOpen();
		openRowIfNeeded(styleIndex);
		startCell(colspan, rowspan, width, color, alignment, styleIndex);
	}

	/**
	 * Creates a default 1x1 cell that takes the row's colour, and marks it pending so the next
	 * addCell replaces it as the current cell.
	 */
	private void openCellIfNeeded(int styleIndex) {
		openRowIfNeeded(styleIndex);
		if (!cellOpen) {
			cellClosePending = true;
			startCell(1, 1, 0, -1, 0, styleIndex);
		}
	}

	/**
	 * After this call, addElement drops a vertical type-0 BoxStyle, while other content opens a
	 * new implicit cell.
	 */
	public void clearCurrentCell() {
		currentCell = null;
		cellOpen = false;
		cellClosePending = false;
	}

	private void closeCellIfOpen() {
		if (cellClosePending) {
			clearCurrentCell();
		}
	}

	/**
	 * The new row is appended and becomes current, which getRowBySlot relies on.
	 */
	private void startRow(int color, int styleIndex) {
		Logger2.log(Logger2.LEVEL_DEBUG, "add line");
		rowOpen = true;
		TableRow row = new TableRow(this, color, styleIndex);
		rows.addElement(row);
		currentRow = row;
	}

	/**
	 * Only an implicitly opened row is closed here. A color of -1 becomes forcedTagIndex, which is
	 * itself -1 unless set.
	 */
	public void addRow(int color, int styleIndex) {
		closeRowIfOpen(styleIndex);
		if (color == -1)
			color = forcedTagIndex;
		startRow(color, styleIndex);
	}

	private void openRowIfNeeded(int styleIndex) {
		if (!rowOpen) {
			rowClosePending = true;
			startRow(-1, styleIndex);
		}
	}

	/**
	 * The recorded end position is what findRowAt and getRowMinHeight read; all open and pending
	 * flags are cleared.
	 */
	public void closeRow(int bookPosition) {
		Logger2.log(Logger2.LEVEL_DEBUG, "close line");
		if (currentRow != null)
			currentRow.setEndTagIndex(bookPosition);
		currentRow = null;
		rowOpen = false;
		rowClosePending = false;
	}

	private void closeRowIfOpen(int bookPosition) {
		if (rowClosePending) {
			closeRow(bookPosition);
		}
	}

	/**
	 * Returns the cell at index in the second-to-last row, or null when there are fewer than two
	 * rows or that row is shorter than index + 1.
	 */
	private TableCell getRowBySlot(int index) {
		int size = rows.size();
		if (size <= 1) {
			return null;
		}
		TableRow lastRow = (TableRow) rows.elementAt(size - 2);
		if (index >= lastRow.getCellCount())
			return null;
		else
			return lastRow.getCell(index);
	}

	/**
	 * Finds the row by linear search with equals; returns null when the row is last or not found.
	 */
	private TableRow findNextRow(TableRow row) {
		TableRow next = null;
		int index = 0;
		int size = rows.size();
		while ((index < size) && (!rows.elementAt(index).equals(row))) {
			index++;
		}
		if (index < size - 1) {
			next = (TableRow) rows.elementAt(index + 1);
		}
		return next;
	}

	/**
	 * Searches from the end; returns null when the row is first or not found.
	 */
	private TableRow findPreviousRow(TableRow row) {
		TableRow previous = null;
		int index = rows.size() - 1;
		while ((index >= 0) && (!rows.elementAt(index).equals(row))) {
			index--;
		}
		if (index >= 1) {
			previous = (TableRow) rows.elementAt(index - 1);
		}
		return previous;
	}

	/**
	 * A vertical element is cast to BoxStyle; one of type 0 arriving with no current cell is
	 * dropped instead of opening a cell.
	 */
	public void addElement(LayoutElement element, TextState style) {
		if ((currentCell == null) && (element.isVertical())
				&& (((BoxStyle) element).type == 0)) {
			return;
		}
		openCellIfNeeded(element.getBookPositionChecked());
		currentCell.addElement(element, style);
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getMaxColumns() {
		return maxColumns;
	}

	/**
	 * Computes the column widths from the cells' minimum, maximum and
	 * requested widths and assigns width and left position to every cell.
	 */
	public void distributeWidths(int maxWidth) {
		// A percent-flagged minTableWidth is resolved here, for example 50 percent of a maxWidth
		// of 600 gives 300; it is used only when the whole table fits at maximum widths.
		int pMinTableWidth = resolveWidth(minTableWidth, maxWidth);
		int numRows = getRowCount();
		// Pads every row to maxColumns cells with 1x1 placeholders and clamps spans at the table
		// end: in a 4-row table, a cell in row 2 with rowSpan 5 gets rowSpan 2. Every later loop
		// indexes cells up to getMaxColumns and relies on this padding.
		for (int y = 0; y < numRows; y++) {
			TableRow row = (TableRow) rows.elementAt(y);
			for (int x = 0; x < getMaxColumns(); x++) {
				if (x < row.getCellCount()) {
					TableCell cell = row.getCell(x);
					if (y + cell.rowSpan > numRows)
						cell.rowSpan = (numRows - y);
				} else {
					row.addCell(new TableCell(1, 1, this.padding, 0, -1, 0,
							true, -1, textState));
				}
			}
		}
		for (int y = 0; y < numRows; y++) {
			TableRow row = (TableRow) rows.elementAt(y);
			for (int x = 0; x < getMaxColumns(); x++) {
				TableCell cell = row.getCell(x);
				if (cell.isPlaceholder()) {
					continue;
				}
				// Placeholders carry no content, so only real cells measure their minimum and
				// maximum widths.
				cell.computeWidths();
			}
		}

		int[] minWidths = new int[getMaxColumns()];
		int[] maxWidths = new int[getMaxColumns()];
		int[] widths = new int[getMaxColumns()];
		// Single-column cells set the per-column minimum, maximum and requested width as running
		// maxima. A spanning cell feeds its first column only when no row holds a real
		// single-column cell in that column and the column's minimum or maximum is still 0.
		for (int y = 0; y < numRows; y++) {
			TableRow row = (TableRow) rows.elementAt(y);
			for (int x = 0; x < getMaxColumns(); x++) {
				TableCell cell = row.getCell(x);
				if ((cell.isPlaceholder()) || (cell.colSpan != 1)) {
					if ((cell.isPlaceholder()) || (cell.colSpan == 1)
							|| ((minWidths[x] != 0) && (maxWidths[x] != 0))) {
						continue;
					}
					boolean onlySpanning = true;
					for (int i = 0; i < rows.size(); i++) {
						TableCell curr = ((TableRow) rows.elementAt(i)).getCell(x);
						if ((!curr.isPlaceholder()) && (curr.colSpan == 1)) {
							onlySpanning = false;
							break;
						}
					}
					if (onlySpanning){
						if (cell.minWidth > minWidths[x])
							minWidths[x] = cell.minWidth;
						if (cell.maxWidth > maxWidths[x])
							maxWidths[x] = cell.maxWidth;
						int fixedLength = resolveWidth(cell.widthSpec, maxWidth);
						if (fixedLength > widths[x]){
							widths[x] = fixedLength;
						}
					}
					else
						continue;
				} else {
					if (cell.minWidth > minWidths[x])
						minWidths[x] = cell.minWidth;
					if (cell.maxWidth > maxWidths[x])
						maxWidths[x] = cell.maxWidth;
					int fixedLength = resolveWidth(cell.widthSpec, maxWidth);
					if (fixedLength > widths[x])
						widths[x] = fixedLength;
				}
			}
		}
		// Reconciles spanning cells with the columns they cover. If the covered minimums sum to
		// more than the cell's minimum, the cell is raised; otherwise each nonzero column is
		// scaled up. Example: columns 40 and 60 under a cell with minWidth 150 become 60 and 90.
		// When the sum is 0 every column is 0 and skipped, so the division never runs with a zero
		// divisor. Maximums are handled the same way.
		for (int y = 0; y < numRows; y++) {
			TableRow row = (TableRow) rows.elementAt(y);
			for (int x = 0; x < getMaxColumns(); x++) {
				TableCell cell = row.getCell(x);
				if ((cell.isPlaceholder()) || (cell.colSpan <= 1)) {
					continue;
				}
				int minCellWidth = 0;
				int maxCellWidth = 0;
				for (int i = 0; i < cell.colSpan; i++) {
					minCellWidth += minWidths[x + i];
					maxCellWidth += maxWidths[x + i];
				}
				if (minCellWidth > cell.minWidth) {
					cell.minWidth = minCellWidth;
				} else {
					for (int i = 0; i < cell.colSpan; i++) {
						if (minWidths[x + i] == 0)
							continue;
						minWidths[x + i] = (minWidths[x + i] * cell.minWidth / minCellWidth);
					}
				}
				if (maxCellWidth > cell.maxWidth) {
					cell.maxWidth = maxCellWidth;
				} else {
					for (int i = 0; i < cell.colSpan; i++) {
						if (maxWidths[x + i] == 0)
							continue;
						maxWidths[x + i] = (maxWidths[x + i] * cell.maxWidth / maxCellWidth);
					}
				}
			}
		}

		// n columns contribute n + 1 paddings: one before each column and one trailing.
		int tableMinWidth = padding;
		int tableMaxWidth = padding;
		for (int x = 0; x < getMaxColumns(); x++) {
			tableMinWidth += minWidths[x] + padding;
			tableMaxWidth += maxWidths[x] + padding;
		}

		// A requested width below the column's minimum is dropped, and 0 means no request.
		for (int x = 0; x < getMaxColumns(); x++) {
			if (widths[x] < minWidths[x])
				widths[x] = 0;
		}

		// Totals the table width using requested widths where present and minimums elsewhere. If
		// that fits, requests become the new minimums and raise maximums to match; otherwise all
		// requests are dropped. tableMinWidth and tableMaxWidth were summed before this step and
		// do not change.
		int tmpWidth = padding;
		for (int i = 0; i < getMaxColumns(); i++) {
			if (widths[i] > 0)
				tmpWidth += widths[i] + padding;
			else {
				tmpWidth += minWidths[i] + padding;
			}
		}
		if (tmpWidth <= maxWidth)
			for (int x = 0; x < getMaxColumns(); x++) {
				if (widths[x] <= minWidths[x])
					continue;
				minWidths[x] = widths[x];
				if (maxWidths[x] < minWidths[x]) {
					maxWidths[x] = minWidths[x];
				}
			}
		else {
			for (int x = 0; x < getMaxColumns(); x++) {
				widths[x] = 0;
			}
		}

		int width_[] = new int[getMaxColumns()];
		Logger2.log(Logger2.LEVEL_DEBUG, "TableMinWidth:" + tableMinWidth + " TableMaxWidth:"
				+ tableMaxWidth + " ScreenWidth:" + maxWidth
				+ " pMinTableWidth:" + pMinTableWidth);
		// Even the minimums overflow maxWidth, so columns take their minimums and the table may be
		// wider than maxWidth.
		if (tableMinWidth >= maxWidth) {
			for (int x = 0; x < getMaxColumns(); x++)
				width_[x] = minWidths[x];
		} else if (tableMaxWidth <= maxWidth) {
			for (int x = 0; x < getMaxColumns(); x++)
				width_[x] = maxWidths[x];
			// Stretches unrequested columns so the table reaches pMinTableWidth. Example:
			// pMinTableWidth 500, one requested column of 100 and others of 80 and 120 give
			// remaining 400 and variable 200, so 160 and 240. With padding 10 over 3 columns,
			// padding_ is 4 (rounded up from 3.33), giving 156 and 236. The division runs only for
			// a nonzero unrequested column, so variableWidth is then positive.
			if (pMinTableWidth > 0) {
				int remainingWidth = pMinTableWidth;
				int variableWidth = 0;
				for (int i = 0; i < getMaxColumns(); i++) {
					if (widths[i] == 0)
						variableWidth += width_[i];
					else {
						remainingWidth -= width_[i];
					}
				}
				int padding_ = padding / getMaxColumns();
				if (padding % getMaxColumns() != 0)
					padding_++;
				for (int i = 0; i < getMaxColumns(); i++)
					if ((widths[i] == 0) && (width_[i] != 0)) {
						width_[i] = (width_[i] * remainingWidth / variableWidth);
						if (width_[i] > padding_)
							width_[i] -= padding_;
					}
			}
		} else {
			// Here tableMinWidth < maxWidth < tableMaxWidth, so diff is positive, and each column
			// gets its minimum plus a share of the slack in proportion to its max minus min.
			// Example: maxWidth 300, padding 10, minimums 50 and 50, maximums 150 and 250:
			// remaining 170 and diff 300 give 106 and 163. padding_ of 5 + 10 then leaves 91 and
			// 148.
			int remainingWidth = maxWidth - tableMinWidth;
			int diff = tableMaxWidth - tableMinWidth;
			int padding_ = padding / getMaxColumns();
			if (padding % getMaxColumns() != 0)
				padding_++;
			padding_ += padding;

			for (int i = 0; i < getMaxColumns(); i++) {
				int delta = maxWidths[i] - minWidths[i];
				width_[i] = (minWidths[i] + delta * remainingWidth / diff);
				if (width_[i] > padding_)
					width_[i] -= padding_;
			}
		}

		// A spanning cell's width is the sum of its columns plus the paddings between them, for
		// example 91 + 148 + 10 = 249; placeholders get no width.
		for (int y = 0; y < numRows; y++) {
			TableRow row = (TableRow) rows.elementAt(y);
			for (int x = 0; x < getMaxColumns(); x++) {
				TableCell cell = row.getCell(x);
				if (!cell.isPlaceholder())
					if (cell.colSpan > 1) {
						int width_sum = 0;
						for (int i = 0; i < cell.colSpan; i++)
							width_sum += width_[(x + i)];
						cell.width = (width_sum + (padding * (cell.colSpan - 1)));
					} else {
						cell.width = width_[x];
					}
			}
		}
		// Every row restarts at padding, and each slot advances by its column width plus padding
		// whether or not it holds a placeholder.
		int left = 0;
		for (int y = 0; y < numRows; y++) {
			TableRow row = (TableRow) rows.elementAt(y);
			left = padding;
			for (int x = 0; x < getMaxColumns(); x++) {
				TableCell cell = row.getCell(x);
				if (!cell.isPlaceholder()) {
					cell.left = left;
				}
				left += width_[x] + padding;
			}
		}
		totalWidth = left;
	}

	/**
	 * A negative dy yields the row count and the bottom of the last row; otherwise the row is
	 * searched.
	 */
	public int[] locate(int cellY, int dy, int bookPosition) {
		if (dy < 0) {
			return computeDefaultCellPosition();
		}
		return locateRow(cellY, dy, bookPosition);
	}

	/**
	 * Rows up to cellY (when cellY >= 0) set topThreshold to their bottom, and later rows set
	 * heightThreshold to their bottom minus topThreshold. A row stays a candidate while it is
	 * clear of dy after subtracting topThreshold. The search stops at a row that reaches
	 * bookPosition, or at one past cellY. When rows follow the chosen one, dy replaces the height.
	 * Reading top and height lays rows out.
	 */
	private int[] locateRow(int cellY, int dy, int bookPosition) {
		if (dy < 0)
			dy = -dy;
		TableRow row = null;
		int topThreshold = 0;
		int heightThreshold = 0;
		boolean rowFound = true;
		int currRow = 0;
		int size = rows.size();
		for (int i = 0; (i < size) && (rowFound); i++) {
			row = (TableRow) rows.elementAt(i);
			if ((cellY >= 0) && (i <= cellY))
				topThreshold = row.getTop() + row.getHeight();
			else {
				heightThreshold = row.getTop() + row.getHeight()
						- topThreshold;
			}
			if (row.isClearBelow(-topThreshold, 0, 0, dy))
				currRow = i;
			else if (row.reaches(bookPosition)) {
				currRow = i;
				rowFound = false;
			} else if (currRow <= cellY) {
				currRow = i;
				rowFound = true;
			} else {
				rowFound = false;
			}
		}
		int cellHeightOffset = 0;
		if (hasNextColumn(currRow)) {
			heightThreshold = dy;
		}
		return new int[] { currRow, heightThreshold };
	}

	/**
	 * Returns the first row's height plus padding when that is at least bookPosition and
	 * screenHeight exceeds bookPosition; otherwise -1, including with no rows.
	 */
	public int findRowBoundary(int screenHeight, int bookPosition) {
		int cellHeight = -1;
		if (rows.size() > 0) {
			TableRow row = (TableRow) rows.elementAt(0);
			cellHeight = row.getHeight() + padding;
			if ((cellHeight >= bookPosition) && (screenHeight > bookPosition))
				return cellHeight;
		}
		return -1;
	}

	/**
	 * Returns the row count and the last row's bottom, {0, 0} with no rows; reading every row's
	 * top and height lays them all out.
	 */
	public int[] computeDefaultCellPosition() {
		int height = 0;
		TableRow row = null;
		int top = -1;
		int size = rows.size();
		int i = 0;
		for (i = 0; i < size; i++) {
			row = (TableRow) rows.elementAt(i);
			height = row.getTop() + row.getHeight();
		}
		return new int[] { i, height };
	}

	/**
	 * Returns 0 for an out-of-range index, and lays the row out if needed.
	 */
	public int getRowBottom(int index) {
		int bottom = 0;
		if ((index >= 0) && (index < rows.size())) {
			TableRow row = (TableRow) rows.elementAt(index);
			bottom = row.getTop() + row.getHeight();
		}
		return bottom;
	}

	public final int getTotalWidth() {
		return totalWidth;
	}

	/**
	 * Draws the laid-out rows until one falls outside the clip and returns
	 * the index of the last row drawn, or -1.
	 */
	public int drawRows(Graphics g, int pageX, int pageY, int cellXOffset,
			int cellYOffset, int x, int y, int w, int h, int tagIndex) {

		// A forced tag index overrides the caller's.
		if (forcedTagIndex != -1)
			tagIndex = forcedTagIndex;
		int ret_val = -1;

		int size = rows.size();
		boolean isBeforeClip = true;
		// drawCells never triggers layout, so a row not yet laid out stops the loop just as a row
		// outside the clip does.
		for (int i = 0; (i < size) && (isBeforeClip); i++) {
			TableRow row = (TableRow) rows.elementAt(i);
			isBeforeClip = row.drawCells(g, tagIndex, cellXOffset, cellYOffset,
					pageX, pageY, x, y, w, h);
			if (isBeforeClip)
				ret_val = i;
		}
		return ret_val;

	}

	/**
	 * Only rows already laid out and in range contribute; cellYOffset and pageY are the first two
	 * arguments of isInRange.
	 */
	public void collectAnnotations(Vector v, int pageX, int pageY,
			int cellXOffset, int cellYOffset, int x, int y, int w, int h) {
		TableRow row = null;

		int size = rows.size();
		for (int i = 0; i < size; i++) {
			row = (TableRow) rows.elementAt(i);
			if (row.laidOut && row.isInRange(cellYOffset, pageY, y, h)) {
				row.collectAnnotations(v, cellXOffset, cellYOffset, pageX,
						pageY, x, y, w, h);
			}
		}
	}

	public void collectSelection(Range2 range, int pageX, int pageY,
			int cellXOffset, int cellYOffset, int x, int y, int w, int h) {
		TableRow row = null;

		int size = rows.size();
		for (int i = 0; i < size; i++) {
			row = (TableRow) rows.elementAt(i);
			if (row.laidOut && row.isInRange(cellYOffset, pageY, y, h)) {
				row.collectSelection(range, cellXOffset, cellYOffset, pageX,
						pageY, x, y, w, h);
			}
		}
	}

	/**
	 * idx and pos are running counters: after each visible laid-out cell they advance by that
	 * cell's selected boxes and rects, which markRange has just produced, so the next cell
	 * continues the numbering.
	 */
	public void markSelection(int idx, int pos, int pageX, int pageY,
			int cellXOffset, int cellYOffset, int x, int y, int w, int h) {
		int size = rows.size();
		for (int i = 0; i < size; i++) {
			TableRow row = (TableRow) rows.elementAt(i);
			if (!row.laidOut || !row.isInRange(cellYOffset, pageY, y, h))
				continue;
			for (int j = 0; j < getMaxColumns(); j++) {
				TableCell cell = row.getCell(j);
				if (cell.isPlaceholder() || !cell.isLaidOut() || !cell.isVisible(cellXOffset, cellYOffset, pageX, pageY, x, y, w, h)) {
					continue;
				}
				cell.markRange(idx, pos, cell.left + cellXOffset + pageX, cell.top
						+ cellYOffset + pageY);
				pos += cell.getSelectedRects().size();
				idx += cell.getSelectedBoxes().size();
			}
		}
	}

	/**
	 * Clears every laid-out real cell regardless of visibility.
	 */
	public void clearCellSelections() {
		int size = rows.size();
		for (int i = 0; i < size; i++) {
			TableRow row = (TableRow) rows.elementAt(i);
			for (int j = 0; j < getMaxColumns(); j++) {
				TableCell cell = row.getCell(j);
				if ((cell.isPlaceholder()) || (!cell.isLaidOut())) {
					continue;
				}
				cell.clearSelection();
			}
		}
	}

	/**
	 * Concatenates each row's visible boxes in row order; range filtering happens inside the row.
	 */
	public Vector getSelectedBoxes(int pageX, int pageY, int cellXOffset,
			int cellYOffset, int x, int y, int w, int h) {
		Vector boxes = new Vector();

		int size = rows.size();
		for (int i = 0; i < size; i++) {
			TableRow row = (TableRow) rows.elementAt(i);
			boxes.addAll(row.getSelectedBoxes(cellXOffset,
					cellYOffset, pageX, pageY, x, y, w, h));
		}
		return boxes;
	}

	public Vector getSelectedRects(int pageX, int pageY, int cellXOffset,
			int cellYOffset, int x, int y, int w, int h) {
		Vector rects = new Vector();

		int size = rows.size();
		for (int i = 0; i < size; i++) {
			TableRow row = (TableRow) rows.elementAt(i);
			rects.addAll(row.getSelectedRects(cellXOffset,
					cellYOffset, pageX, pageY, x, y, w, h));
		}
		return rects;
	}

	public Vector getAnchorBoxes(int pageX, int pageY, int cellXOffset,
			int cellYOffset, int x, int y, int w, int h) {
		Vector boxes = new Vector();

		int size = rows.size();
		for (int i = 0; i < size; i++) {
			TableRow row = (TableRow) rows.elementAt(i);
			boxes.addAll(row.getAnchorBoxes(cellXOffset,
					cellYOffset, pageX, pageY, x, y, w, h));
		}
		return boxes;
	}

	/**
	 * Returns the row's top, laying it out if needed, or -1 when out of range.
	 */
	public int getRowFirstTag(int tagIndex) {
		int rowFirstTag = -1;
		if ((tagIndex >= 0) && (tagIndex < rows.size())) {
			TableRow row = (TableRow) rows.elementAt(tagIndex);
			rowFirstTag = row.getTop();
		}
		return rowFirstTag;
	}

	/**
	 * Assumes a current cell exists; returns the annotation of that cell's last marker.
	 */
	Annotation getCurrentCellContent() {
		return currentCell.getAnnotation();
	}

	/**
	 * Opens an implicit cell if needed; the marker records the current element count, so the
	 * builder meets it just before the next element added.
	 */
	public void addAnnotation(Annotation anno, int bookPosition) {
		openCellIfNeeded(bookPosition);
		currentCell.addAnnotationMarker(anno, bookPosition);
	}

	/**
	 * Ignored when no cell is current.
	 */
	public void addEndMarker(int bookPosition) {
		if (currentCell == null) {
			return;
		}
		currentCell.addEndMarker(bookPosition);
	}

	/**
	 * True for any index below the last row, negative ones included.
	 */
	public boolean hasNextColumn(int tagIndex) {
		boolean hasNext = false;
		if ((rows.size() > 0) && (tagIndex < rows.size() - 1)) {
			hasNext = true;
		}
		return hasNext;
	}

	/**
	 * True only for indexes 1 through size - 1.
	 */
	public boolean hasPreviousColumn(int tagIndex) {
		boolean hasPrevious = false;
		if ((rows.size() > 0) && (tagIndex > 0) && (tagIndex < rows.size())) {
			hasPrevious = true;
		}
		return hasPrevious;
	}

	/**
	 * Returns the row's first content book position, -1 if it has no content, or 0 when out of
	 * range.
	 */
	public int getRowGap(int tagIndex) {
		int rowGap = 0;
		if ((tagIndex >= 0) && (tagIndex < rows.size())) {
			TableRow row = (TableRow) rows.elementAt(tagIndex);
			rowGap = row.getFirstBookPosition();
		}
		return rowGap;
	}

	/**
	 * Returns the row's last content book position, -1 if it has no content, or 0 when out of
	 * range.
	 */
	public int getRowHeight(int tagIndex) {
		int rowHeight = 0;
		if ((tagIndex >= 0) && (tagIndex < rows.size())) {
			TableRow row = (TableRow) rows.elementAt(tagIndex);
			rowHeight = row.getLastBookPosition();
		}
		return rowHeight;
	}

	/**
	 * Returns the end position recorded by closeRow, 0 if none was recorded, or 0 when out of
	 * range.
	 */
	public int getRowMinHeight(int tagIndex) {
		int rowHeight = 0;
		if ((tagIndex >= 0) && (tagIndex < rows.size())) {
			TableRow row = (TableRow) rows.elementAt(tagIndex);
			rowHeight = row.getEndTagIndex();
		}
		return rowHeight;
	}

	/**
	 * Returns the value the row was started with, or 0 when out of range.
	 */
	public int getRowMaxHeight(int tagIndex) {
		int rowHeight = 0;
		if ((tagIndex >= 0) && (tagIndex < rows.size())) {
			TableRow row = (TableRow) rows.elementAt(tagIndex);
			rowHeight = row.getStartTagIndex();
		}
		return rowHeight;
	}

	/**
	 * Returns -1 with no rows or before the first row's start, and -2 at or after the last row's
	 * end. Otherwise it returns the first row whose end exceeds the position, and a position equal
	 * to a row's end maps to the next row. Example: ends 10, 20 and 30 map position 15 to 1 and
	 * position 20 to 2.
	 */
	public int findRowAt(int bookPosition) {
		int ret_row = -1;
		TableRow row = null;
		int rowStartTagIndex = 0;
		int rowEndTagIndex = 0;
		int index = 0;
		int size = rows.size();
		if (size == 0) {
			ret_row = -1;
		} else if (bookPosition < ((TableRow) rows.elementAt(0))
				.getStartTagIndex()) {
			ret_row = -1;
		} else if (bookPosition >= ((TableRow) rows.elementAt(size - 1))
				.getEndTagIndex()) {
			ret_row = -2;
		} else {
			for (int i = 0; i < size; i++) {
				row = (TableRow) rows.elementAt(i);
				rowEndTagIndex = row.getEndTagIndex();
				if (bookPosition < rowEndTagIndex) {
					return i;
				}
				if (bookPosition == rowEndTagIndex) {
					index = i + 1;
					if (index < size) {
						ret_row = index;
					} else {
						ret_row = -2;
					}
					return ret_row;
				}
			}
		}
		return ret_row;
	}

	/**
	 * Returns -1 when out of range, and lays the row out if needed.
	 */
	public int getRowHeightAt(int tagIndex) {
		int rowHeight = -1;
		if ((tagIndex >= 0) && (tagIndex < rows.size())) {
			TableRow row = (TableRow) rows.elementAt(tagIndex);
			rowHeight = row.getHeight();
		}
		return rowHeight;
	}

	/**
	 * Advances while bookPosition exceeds the current row's first image position and returns that
	 * of the row where it stops. Example: images at 5, none (-1) and 40 with position 10 end on
	 * the third row and return 40. Returns -1 with no rows.
	 */
	public int findRowByY(int bookPosition) {
		if (rows.size() <= 0)
			return -1;
		TableRow row = (TableRow) rows.elementAt(0);

		int size = rows.size();
		for (int i = 1; (i < size)
				&& (bookPosition > row.getFirstImagePosition()); i++) {
			row = (TableRow) rows.elementAt(i);
		}
		return row.getFirstImagePosition();
	}

	/**
	 * Returns layoutWidth when cellY lies between the table tag's position and layoutWidth
	 * inclusive, otherwise -1.
	 */
	public int getLineOffset(int cellY) {
		int offset = -1;
		if ((getFirstRowTagIndex() <= cellY) && (getLayoutWidth() >= cellY)) {
			offset = getLayoutWidth();
		}
		return offset;
	}

	// Widths flagged as percentages are resolved against maxWidth.
	private int resolveWidth(int width, int maxWidth) {
		// Example: 25 with BIT_29 set and maxWidth 800 gives 200; negative values and values
		// without the flag pass through unchanged.
		if ((width >= 0) && ((width & TextState.BIT_29) != 0)) {
			width = (width & (TextState.BIT_29 ^ 0xFFFFFFFF)) * maxWidth / 100;
		}
		return width;
	}

	/**
	 * Content, markers and maxColumns survive, but cell widths and positions are zeroed, so
	 * distributeWidths must run again before rows are measured.
	 */
	public void resetCurrentLayout() {
		Logger2.logFeature("TABLE_FEATURE",
				"[resetCurrentLayout] Table Layouting has been reseted.");
		for (int i = 0; i < rows.size(); i++) {
			TableRow row = (TableRow) rows.elementAt(i);
			row.reset();
		}
	}

	/**
	 * Holds one table row's cells and lays them out lazily: height and top are valid only once
	 * laidOut is true, and getHeight, getTop and getCellHeight trigger layout on demand. Heights
	 * only grow through raiseHeight, while maxHeight tracks the tallest cell, including spanning
	 * cells taller than the row. Drawing and selection helpers skip placeholders and cells that
	 * are not laid out.
	 */
	private class TableRow {
		private final TableLayout table;
		private Vector cells;
		private int color;
		private int height;
		private int maxHeight;
		private TableLayout owner = null;
		private boolean laidOut = false;
		private int top = 0;
		private int endTagIndex = 0;
		private int startTagIndex = 0;

		/**
		 * startRow passes the enclosing table, so owner and table refer to the same object; top
		 * starts at padding until layout sets it.
		 */
		public TableRow(TableLayout table, int color, int startTagIndex) {
			this.table = TableLayout.this;
			cells = new Vector();
			this.color = color;
			height = 0;
			owner = table;
			top = owner.padding;
			this.startTagIndex = startTagIndex;
		}

		public void addCell(TableLayout.TableCell cell) {
			cells.addElement(cell);
		}

		public int getCellCount() {
			return cells.size();
		}

		/**
		 * top goes to 0, and clearing laidOut makes the next getTop or getHeight lay the row out
		 * again.
		 */
		public void reset() {
			laidOut = false;
			height = 0;
			maxHeight = 0;
			top = 0;
			int size = cells.size();
			for (int i = 0; i < size; i++) {
				TableLayout.TableCell cell = getCell(i);
				cell.reset();
			}
		}

		public TableLayout.TableCell getCell(int index) {
			return (TableLayout.TableCell) cells.elementAt(index);
		}

		public int getColor() {
			return color;
		}

		/**
		 * Each real, unlaid cell gets a fresh PageBuilder configured from the table's margins,
		 * style and hyphenation objects.
		 */
		public void layoutCells() {
			int size = cells.size();
			for (int i = 0; i < size; i++) {
				TableLayout.TableCell cell = getCell(i);
				if ((cell.isPlaceholder()) || (cell.isLaidOut())) {
					continue;
				}
				PageBuilder builder = new PageBuilder(thresholdCheck,
						decorationFactory);
				builder.setHyphenator(owner.searcher);
				builder.setStyle(owner.textState);
				builder.frameBounds.setPageTop(owner.marginTop);
				builder.frameBounds.setPageLeft(owner.marginLeft);
				builder.frameBounds.setPageRight(owner.marginRight);
				builder.frameBounds.setHyphenationManager(owner.engineRegistry);

				cell.layout(builder, owner.decoder, owner.textState);
				// A single-row cell either raises the row, which stretches every shorter cell, or
				// is stretched itself to the row height.
				if (cell.rowSpan == 1) {
					if (cell.height > height) {
						raiseHeight(cell.height);
					} else {
						cell.height = height;
					}
				} else {
					// Lays out the following rowSpan - 1 rows and sums their heights in this
					// column, adding this row's height and the paddings between. Continuing into
					// the next row relies on distributeWidths having clamped rowSpan to the rows
					// that remain.
					int heightSum = 0;
					int i2 = 0;
					TableRow row = this;
					for (i2 = 1; i2 < cell.rowSpan; i2++) {
						row = owner.findNextRow(row);
						row.layoutCells();
						int cellHeight = row.getCellHeight(i);
						heightSum += cellHeight;
					}
					int rowSpanHeight = heightSum + height + owner.padding
							* (cell.rowSpan - 1);
					if (rowSpanHeight > cell.height) {
						cell.height = rowSpanHeight;
					} else {
						// A cell taller than the rows it spans has its height split over them in
						// proportion to their heights, with the last row taking the remainder less
						// padding. Example: a 300-high cell over rows of 100 and 80 with padding
						// 10 gives rowSpanHeight 190, so the first row becomes 157 and the second
						// 300 - 157 - 10 = 133. raiseSpannedHeight stretches every cell with the
						// same span to 300.
						int remainingHeight = cell.height;
						int heightUsed = 0;

						for (row = this, i2 = 0; (i2 < cell.rowSpan)
								&& (row != null); i2++) {
							int currentHeight = row.getHeight();
							int newHeight = currentHeight * remainingHeight
									/ rowSpanHeight;
							if (i2 == cell.rowSpan - 1) {
								newHeight = remainingHeight - heightUsed;
							}
							if (i2 != 0) {
								newHeight -= owner.padding;
							}
							row.raiseHeight(newHeight);

							row.raiseSpannedHeight(cell.rowSpan, remainingHeight);

							heightUsed += newHeight;

							row = owner.findNextRow(row);
						}
					}
				}
			}
			// Rows stack vertically: each top is the previous row's bottom plus padding, and
			// reading it may lay the previous row out first.
			int top = 0;
			TableRow previous = owner.findPreviousRow(this);
			if (previous != null) {
				top = previous.getTop() + previous.getHeight();
			}
			setTop(top + owner.padding);

			laidOut = true;
			updateMaxHeight();
		}

		public int getHeight() {
			if (!laidOut) {
				layoutCells();
			}
			return height;
		}

		/**
		 * Searches cells and elements in order and exits both loops by pushing the indexes to
		 * their ends; returns -1 when no element is an image.
		 */
		public int getFirstImagePosition() {
			int ret_val = -1;
			int size_i = cells.size();
			for (int i = 0; i < size_i; i++) {
				TableCell cell = (TableCell) cells.elementAt(i);
				int size_j = cell.elements.size();
				for (int j = 0; j < size_j; j++) {
					LayoutElement element = (LayoutElement) cell.elements.elementAt(j);
					if (element.isImage()) {
						ret_val = element.getBookPosition();
						j = size_j;
						i = size_i;
					}
				}
			}
			return ret_val;
		}

		private int getTop() {
			if (!laidOut) {
				layoutCells();
			}
			return top;
		}

		/**
		 * An index beyond the cells returns the row height without triggering layout.
		 */
		private int getCellHeight(int index) {
			int h = height;
			if (index < cells.size()) {
				if (!laidOut) {
					layoutCells();
				}
				h = getCell(index).height;
			}
			return h;
		}

		/**
		 * Only grows. Each shorter cell is stretched, and laid-out real cells are re-aligned
		 * vertically to the new height.
		 */
		private void raiseHeight(int newHeight) {
			if (newHeight > height) {
				int size = cells.size();
				for (int i = 0; i < size; i++) {
					TableLayout.TableCell cell = getCell(i);
					if (newHeight > cell.height) {
						cell.height = newHeight;
						if ((!cell.isPlaceholder()) && (cell.isLaidOut())) {
							cell.adjustAlignment();
						}
					}
				}
				height = newHeight;
			}
		}

		private void updateMaxHeight() {
			int size = cells.size();
			for (int i = 0; i < size; i++) {
				TableLayout.TableCell cell = getCell(i);
				if (cell.height > maxHeight)
					maxHeight = cell.height;
			}
		}

		/**
		 * Stretches only cells whose rowSpan equals the given span.
		 */
		private void raiseSpannedHeight(int rowSpan, int newHeight) {
			int size = cells.size();
			TableLayout.TableCell cell = null;
			for (int i = 0; i < size; i++) {
				cell = getCell(i);
				if (cell.rowSpan != rowSpan) {
					continue;
				}
				if (newHeight > cell.height) {
					cell.height = newHeight;
					if ((!cell.isPlaceholder()) && (cell.isLaidOut()))
						cell.adjustAlignment();
				}
			}
		}

		private void setTop(int top) {
			int size = cells.size();
			for (int i = 0; i < size; i++) {
				TableLayout.TableCell cell = getCell(i);
				cell.top = top;
			}
			this.top = top;
		}

		/**
		 * Returns true only when the row is laid out and in range; drawRows stops at the first
		 * false. The table padding is passed as the border count.
		 */
		public boolean drawCells(Graphics g, int tagIndex, int cellXOffset,
				int cellYOffset, int pageX, int pageY, int x, int y, int w,
				int h) {
			boolean b = false;
			if ((laidOut) && (isInRange(cellYOffset, pageY, y, h))) {
				int size = cells.size();
				for (int i = 0; i < size; i++) {
					TableLayout.TableCell cell = getCell(i);
					if ((!cell.isPlaceholder()) && (cell.isLaidOut())) {
						cell.draw(g, cellXOffset, cellYOffset, pageX, pageY, x,
								y, w, h, padding, tagIndex,
								forcedStyleIndex);
					}
				}
				b = true;
			}
			return b;
		}

		/**
		 * Uses the non-short-circuit or, so both tests always run; reaches receives h - y.
		 */
		private boolean isInRange(int cellX, int cellY, int y, int h) {
			return isClearBelow(cellX, cellY, y, h)
					| reaches(h - y);
		}

		/**
		 * Measures from cellY + cellX + top. The result is true only when both the row bottom and
		 * the bottom of its tallest cell lie above h: with a top of 50, height 40 and h 100 it is
		 * true, while with h 90 it is false.
		 */
		private boolean isClearBelow(int cellX, int cellY, int y, int h) {
			boolean b = true;
			int yStart = cellY + cellX + top;
			int yEnd = yStart + height;
			if (yEnd >= h) {
				b = false;
			} else {
				yEnd = yStart + maxHeight;
				if (yEnd >= h) {
					b = false;
				}
			}
			return b;
		}

		/**
		 * True when either the row height or the tallest cell height, plus padding, is at least h.
		 */
		private boolean reaches(int h) {
			boolean b = false;
			if (height + owner.padding >= h) {
				b = true;
			}
			if (maxHeight + owner.padding >= h) {
				b = true;
			}
			return b;
		}

		/**
		 * Indexes cells up to getMaxColumns, so it relies on distributeWidths having padded the
		 * row.
		 */
		public void collectAnnotations(Vector v, int cellXOffset,
				int cellYOffset, int pageX, int pageY, int x, int y, int w, int h) {
			for (int i = 0; i < table.getMaxColumns(); i++) {
				TableLayout.TableCell cell = getCell(i);
				if (cell.isPlaceholder()) {
					continue;
				}
				if ((!cell.isLaidOut())
						|| (!cell.isVisible(cellXOffset, cellYOffset, pageX,
								pageY, x, y, w, h)))
					continue;
				cell.collectAnnotations(v);
			}
		}

		public void collectSelection(Range2 range, int cellXOffset,
				int cellYOffset, int pageX, int pageY, int x, int y, int w, int h) {
			for (int i = 0; i < table.getMaxColumns(); i++) {
				TableLayout.TableCell cell = getCell(i);
				if (cell.isPlaceholder()) {
					continue;
				}
				if ((!cell.isLaidOut())
						|| (!cell.isVisible(cellXOffset, cellYOffset, pageX,
								pageY, x, y, w, h)))
					continue;
				cell.addSelection(range);
			}
		}

		public Vector getSelectedBoxes(int cellXOffset, int cellYOffset,
				int pageX, int pageY, int x, int y, int w, int h) {
			Vector boxes = new Vector();
			if ((laidOut) && (isInRange(cellYOffset, pageY, y, h))) {
				int size = cells.size();
				for (int i = 0; i < size; i++) {
					TableLayout.TableCell cell = getCell(i);
					if (cell.isPlaceholder()) {
						continue;
					}
					if ((!cell.isLaidOut())
							|| (!cell.isVisible(cellXOffset, cellYOffset, pageX,
									pageY, x, y, w, h)))
						continue;
					boxes.addAll(cell.getSelectedBoxes());
				}
			}
			return boxes;
		}

		public Vector getSelectedRects(int cellXOffset, int cellYOffset,
				int pageX, int pageY, int x, int y, int w, int h) {
			Vector rects = new Vector();
			if ((laidOut) && (isInRange(cellYOffset, pageY, y, h))) {
				int size = cells.size();
				for (int i = 0; i < size; i++) {
					TableLayout.TableCell cell = getCell(i);
					if (cell.isPlaceholder()) {
						continue;
					}
					if ((!cell.isLaidOut())
							|| (!cell.isVisible(cellXOffset, cellYOffset, pageX,
									pageY, x, y, w, h)))
						continue;
					rects.addAll(cell.getSelectedRects());
				}
			}
			return rects;
		}

		/**
		 * Each visible cell's view gets its absolute position before its anchor entries are read.
		 */
		public Vector getAnchorBoxes(int cellXOffset, int cellYOffset,
				int pageX, int pageY, int x, int y, int w, int h) {
			Vector boxes = new Vector();
			if ((laidOut) && (isInRange(cellYOffset, pageY, y, h))) {
				int size = cells.size();
				for (int i = 0; i < size; i++) {
					TableLayout.TableCell cell = getCell(i);
					if (cell.isPlaceholder()) {
						continue;
					}
					if ((!cell.isLaidOut())
							|| (!cell.isVisible(cellXOffset, cellYOffset, pageX,
									pageY, x, y, w, h)))
						continue;
					cell.setOffset(cell.left + cellXOffset + pageX, cell.top
							+ cellYOffset + pageY);
					boxes.addAll(cell.getAnchorBoxes());
				}
			}
			return boxes;
		}

		/**
		 * Returns the book position of the first element in the first nonempty real cell, or -1.
		 */
		public int getFirstBookPosition() {
			int position = -1;
			boolean b = false;
			int size_i = cells.size();
			for (int i = 0; (i < size_i) && (!b); i++) {
				TableLayout.TableCell cell = getCell(i);
				if (cell.isPlaceholder()) {
					continue;
				}
				int size_j = cell.elements.size();
				int j = 0;
				for (j = 0; (j < size_j) && (!b); j++) {
					LayoutElement element = (LayoutElement) cell.elements
							.elementAt(j);
					position = element.getBookPosition();
					b = true;
				}
			}
			return position;
		}

		/**
		 * Scans backwards and returns the checked book position of the last element in the last
		 * nonempty real cell, or -1.
		 */
		public int getLastBookPosition() {
			int position = -1;
			boolean b = false;
			int size_i = cells.size();
			int i = 0;
			for (i = size_i - 1; (i >= 0) && (!b); i--) {
				TableLayout.TableCell cell = getCell(i);
				if (cell.isPlaceholder()) {
					continue;
				}
				int j = cell.elements.size() - 1;
				for (j = cell.elements.size() - 1; (j >= 0) && (!b); j--) {
					LayoutElement element = (LayoutElement) cell.elements
							.elementAt(j);
					position = element.getBookPositionChecked();
					b = true;
				}
			}
			return position;
		}

		public void setEndTagIndex(int endTagIndex) {
			this.endTagIndex = endTagIndex;
		}

		public int getEndTagIndex() {
			return endTagIndex;
		}

		public int getStartTagIndex() {
			return startTagIndex;
		}
	}

	/**
	 * Holds one cell's content as parallel element and text-state vectors plus annotation and end
	 * markers, together with its width metrics, position and height. layout renders the content
	 * into a temporary page of the cell's width and keeps a StyleSerializer view of it. Drawing,
	 * alignment, selection, annotation and anchor methods read that view, so they need layout
	 * first.
	 */
	private class TableCell {
		public int minWidth;
		public int maxWidth;
		public int spare;
		public int left;
		public int top;
		public int width;
		public int height;
		private int contentHeight;
		private int color;
		private boolean placeholder;
		/**
		 * Inner inset on every side; it is added twice to both width bounds and to the content
		 * height.
		 */
		private int margin;
		/**
		 * Requested width; BIT_29 flags a percentage, which resolveWidth converts.
		 */
		private int widthSpec;
		/**
		 * 1 centres the content vertically, 2 aligns it to the bottom, and any other value leaves
		 * it at the top.
		 */
		private int alignment;
		public int colSpan;
		public int rowSpan;
		private Vector elements;
		private Vector textStates;
		private StyleSerializer view;
		private int tagIndex;
		private boolean laidOut;
		/**
		 * Kept in element-index order because each marker records the element count at the moment
		 * it is added.
		 */
		private Vector markers;
		private final TableLayout owner;

		public TableCell(int colSpan, int rowSpan, int maxWidth, int width,
				int color, int alignment, boolean isPlaceHolder, int tagIndex,
				TextState textState) {
			this.owner = TableLayout.this;
			laidOut = false;
			this.colSpan = colSpan;
			this.rowSpan = rowSpan;
			elements = new Vector();
			textStates = new Vector();
			margin = maxWidth;
			widthSpec = width;
			this.alignment = alignment;
			placeholder = isPlaceHolder;
			this.tagIndex = tagIndex;
			markers = new Vector();
			this.color = color;
		}

		public void addElement(LayoutElement element, TextState state) {
			textStates.addElement(state);
			elements.addElement(element);
		}

		/**
		 * Returns null when there are no markers or the last one is an end marker.
		 */
		public Annotation getAnnotation() {
			if (markers.size() > 0){
				return ((CellMarker)markers.elementAt(markers.size()-1)).getAnnotation();
			}
			return null;
		}
		
		public void addAnnotationMarker(Annotation anno, int bookPosition) {
			CellMarker marker = new CellMarker(anno, elements.size(),
					bookPosition);
			markers.addElement(marker);
		}

		public void addEndMarker(int bookPosition) {
			CellMarker marker = new CellMarker(bookPosition, elements.size());
			markers.addElement(marker);
		}

		/**
		 * Applies at most one marker per call, and only if it belongs before element i; returns
		 * the index of the next marker to apply.
		 */
		private int applyMarkers(PageBuilder builder, int i, int currentMarker) {
			if (currentMarker < markers.size()) {
				CellMarker marker = (CellMarker) markers.elementAt(currentMarker);
				if (marker.getElementIndex() == i) {
					if (marker.isAnnotation())
						builder.addLineBox(marker.getAnnotation(),
								marker.getPosition());
					else {
						builder.removeLineBox(marker.getOffset());
					}
					currentMarker++;
				}
			}
			return currentMarker;
		}

		private void layoutContent(PageBuilder b) {
			TextState lastStyle = null;
			LayoutElement lastElement = null;
			int currentMarker = 0;
			int i = 0;

			int size = elements.size();
			for (i = 0; i < size; i++) {
				int markers;
				// Repeats until no marker applies, so every marker recorded before element i
				// reaches the builder before that element.
				do {
					markers = currentMarker;
					currentMarker = applyMarkers(b, i, currentMarker);
				} while (markers != currentMarker);

				TextState textState = (TextState) textStates.elementAt(i);
				LayoutElement element = (LayoutElement) elements.elementAt(i);

				b.changeStyle(textState);

				b.addElement(element);

				lastStyle = textState;
				lastElement = element;
			}
			// A marker recorded after the last element is applied once the loop ends.
			applyMarkers(b, i, currentMarker);

			// Non-empty content ends with a type-1 BoxStyle carrying the last style and position.
			if (lastElement != null) {
				b.addElement(new BoxStyle(1, lastStyle,
						lastElement.getBookPositionChecked()));
			}
			// Content height is the lowest element bottom plus margin, starting from margin: with
			// margin 4 and a lowest bottom of 120 it is 124, and empty content gives 8.
			int bottom = margin;

			int size_i = b.elements.size();
			for (i = 0; i < size_i; i++) {
				LayoutElement element = (LayoutElement) b.elements.elementAt(i);
				if (element.getYOffset() + element.getDescent() > bottom) {
					bottom = element.getYOffset() + element.getDescent();
				}
			}
			contentHeight = (bottom + margin);
			laidOut = true;
		}

		/**
		 * Elements and markers are kept, but their offsets are zeroed for the next layout.
		 */
		public void reset() {
			laidOut = false;
			contentHeight = 0;
			maxWidth = 0;
			minWidth = 0;
			spare = 0;
			left = 0;
			top = 0;
			width = 0;
			height = 0;
			int size = elements.size();
			for (int i = 0; i < size; i++) {
				((LayoutElement) elements.elementAt(i)).setXOffset(0);
				((LayoutElement) elements.elementAt(i)).setYOffset(0);
			}
		}

		public boolean isLaidOut() {
			return laidOut;
		}

		private int getContentHeight() {
			return contentHeight;
		}

		public final boolean isPlaceholder() {
			return placeholder;
		}

		private void updateMaxWidth(int length) {
			if (length > maxWidth)
				maxWidth = length;
		}

		/**
		 * minWidth is the widest element, except that consecutive fixed or block elements add up
		 * into one unbreakable run. maxWidth is the widest run between vertical BoxStyles of
		 * non-zero type. Example: fixed 30 and fixed 40, then text 50, with margin 5 give a
		 * minimum of 70 + 10 = 80 and a maximum of 120 + 10 = 130.
		 */
		public void computeWidths() {
			int oldMin = 0;
			int size = elements.size();
			minWidth = 0;
			maxWidth = 0;

			int length = 0;
			int runningLength = 0;
			for (int i = 0; i < size; i++) {
				LayoutElement element = (LayoutElement) elements.elementAt(i);
				if ((element.isFixed()) || (element.isBlock())) {
					runningLength += element.getWidth();
					if (runningLength > minWidth) {
						minWidth = runningLength;
					}
				} else {
					runningLength = 0;
					if (element.getWidth() > minWidth) {
						minWidth = element.getWidth();
					}
				}
				if ((element.isVertical())
						&& (((BoxStyle) element).type != 0)) {
					updateMaxWidth(length);
					length = 0;
				}
				length += element.getWidth();
			}
			updateMaxWidth(length);
			minWidth += 2 * margin;
			maxWidth += 2 * margin;
		}

		public void layout(PageBuilder pageBuilder, ImageDecoder decoder,
				TextState textState) {
			// Builds a one-element page of the cell's width and unbounded height. With width 100
			// and margin 4 the frame bounds are 4, 4, 96; a width smaller than margin uses margin
			// as the third bound.
			LayoutElement tmpElement = new BoxStyle(6, textState, tagIndex);
			LayoutedPage tmpPage = new LayoutedPage(decoder, width,
					Integer.MAX_VALUE, false, owner.decorationFactory, null,
					new LayoutElement[] { tmpElement }, tagIndex, new TagStack());
			int marginRightLeft = width - margin;
			if (marginRightLeft < 0) {
				marginRightLeft = margin;
			}
			pageBuilder.frameBounds.setBounds(margin, margin, marginRightLeft, Integer.MAX_VALUE);

			pageBuilder.restartPage(tmpPage, tmpPage.getNonInsertedElements());
			pageBuilder.pageDelimiter.markDone();
			layoutContent(pageBuilder);
			pageBuilder.flushFrame();
			// The row may later stretch this height, and adjustAlignment then repositions the
			// content.
			height = getContentHeight();

			view = new StyleSerializer();
			view.setPage(tmpPage);
		}

		/**
		 * Example: a cell 200 high with content 150 shifts every element down by 25 for alignment
		 * 1, or by 50 for alignment 2.
		 */
		public void adjustAlignment() {
			view.layout.height = this.height;

			switch (alignment) {
			case 1:
				int y = (this.height - getContentHeight()) / 2;
				for (int i = 0; i < view.layout.elements.size(); i++) {
					LayoutElement element = (LayoutElement) view.layout.elements.elementAt(i);
					element.setYOffset(element.getYOffset() + y);
				}
				break;
			case 2:
				y = this.height - getContentHeight();
				for (int i = 0; i < view.layout.elements.size(); i++) {
					LayoutElement element = (LayoutElement) view.layout.elements.elementAt(i);
					element.setYOffset(element.getYOffset() + y);
				}
			}
		}

		public boolean draw(Graphics g, int cellXOffset, int cellYOffset,
				int pageX, int pageY, int x, int y, int clipW, int clipH,
				int pBorder, int tagIndex, int forcedStyleIndex) {
			if (!isVisible(cellXOffset, cellYOffset, pageX, pageY, x, y, clipW, clipH)) {
				return false;
			}
			// A cell colour replaces the tag index passed to drawPage; for example 0x80C0FF yields
			// a border of 0x40607F when no style is forced.
			if (color != -1) {
				tagIndex = color;
				if (forcedStyleIndex == -1) {
					// Border colour: the cell colour at half intensity.
					forcedStyleIndex = (0xFF & tagIndex >> 16) / 2 << 16
							| (0xFF & tagIndex >> 8) / 2 << 8
							| (0xFF & tagIndex >> 0) / 2;
				}
			}
			if (forcedStyleIndex == -1) {
				forcedStyleIndex = 0;
			}
			g.setColor(forcedStyleIndex);
			// Draws pBorder rectangles just outside the cell, each one unit further out; a pBorder
			// of 0 draws none.
			for (int i = 1; i <= pBorder; i++) {
				g.drawRect(left + cellXOffset + pageX - i, top + cellYOffset
						+ pageY - i, width + i * 2 - 1, height + i * 2 - 1);
			}

			view.drawPage(g, left + cellXOffset + pageX, top + cellYOffset
					+ pageY, width, height, tagIndex, false);
			return true;
		}

		public boolean isVisible(int cellXOffset, int cellYOffset, int pageX,
				int pageY, int x, int y, int w, int h) {
			// False when the cell ends at or before x or y, or starts beyond w or h. The second
			// test forces true for a cell taller than h - pageY that still overlaps the clip.
			boolean b = true;
			if ((pageX + cellXOffset + left + width <= x)
					|| (pageY + cellYOffset + top + height <= y))
				b = false;
			else if ((pageX + cellXOffset + left > w)
					|| (pageY + cellYOffset + top > h))
				b = false;
			if ((height > h - pageY)
					&& (pageY + cellYOffset + top < h)
					&& (pageY + cellYOffset + top + height > y)
					&& (pageX + cellXOffset + left < w)
					&& (pageX + cellXOffset + left + width > x)) {
				b = true;
			}
			return b;
		}

		/**
		 * These view-based calls need layout to have run, since view is created there.
		 */
		public void collectAnnotations(Vector v) {
			view.layout.setAnnotations(v);
		}

		public void addSelection(Range2 range) {
			view.selection.addBox(range);
		}

		public void markRange(int idx, int pos, int cellXOffset, int cellYOffset) {
			view.selection.layoutSegments(idx, pos, cellXOffset, cellYOffset);
		}

		public void setOffset(int x, int y) {
			view.setOffset(x, y);
		}

		public Vector getSelectedBoxes() {
			return view.selection.getSegments();
		}

		public Vector getSelectedRects() {
			return view.selection.getLineInfos();
		}

		public Vector getAnchorBoxes() {
			return view.anchors.getEntries();
		}

		public void clearSelection() {
			view.selection.clearSelection();
			view.anchors.reset();
		}

		/**
		 * Records a point in the cell's element list where a line box is added (annotation marker,
		 * with its annotation and position) or removed (end marker, whose offset is the book
		 * position given to addEndMarker).
		 */
		private class CellMarker {
			private boolean annotationMarker = true;
			private Annotation annotation;
			private int position;
			private int elementIndex;
			private int offset;
			private final TableLayout.TableCell owner;

			public CellMarker(Annotation annotation, int elementIndex,
					int position) {
				this.owner = TableCell.this;

				this.annotation = annotation;
				this.elementIndex = elementIndex;
				this.position = position;
			}

			public CellMarker(int offset, int elementIndex) {
				this.owner = TableCell.this;

				annotationMarker = false;
				this.offset = offset;
				this.elementIndex = elementIndex;
			}

			public final int getElementIndex() {
				return elementIndex;
			}

			public final boolean isAnnotation() {
				return annotationMarker;
			}

			public final Annotation getAnnotation() {
				return annotation;
			}

			public final int getPosition() {
				return position;
			}

			public final int getOffset() {
				return offset;
			}
		}
	}
}
