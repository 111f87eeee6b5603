/*
 * Represents a run of text in one TextState as a layout element: width comes from the style's
 * measurement and the vertical metrics from the state's Region. The third constructor splits an
 * existing element. It shortens the source buffer in place until the text fits the given width,
 * keeping at least one character, hands the remainder to the new element, and remeasures both.
 */
package com.g.a.layout;

import com.amazon.image.decode.Graphics;
import com.amazon.image.decode.TextRun;
import com.norronex.parser.Region;
import com.norronex.parser.TextBuffer;
import com.g.a.e.render.TextState;

class TextElement extends LayoutElement {
	public final TextBuffer text;

	public TextElement(TextBuffer newstring, TextState newfont, int bookpos) {
		text = new TextBuffer(newstring);
		setFont(newfont);

		Region d = newfont.style;

		setWidth(measureWidth(text, d.getShape()));

		setDescent(d.getStart());
		setBaselineHeight(d.getLeft());
		setDescentHeight(d.getRight());

		setBookPosition(bookpos);
	}

	// create a string of blanks of the given length
	public TextElement(int size, TextState newfont) {

		// A blank run's width is the style shape's start value times size, and its book position
		// is -1. For example, 3 blanks with a value of 6 give 18.
		char[] data = new char[size];
		for (int i = 0; i < size; ++i) {
			data[i] = ' ';
		}
		text = new TextBuffer(data);
		setFont(newfont);

		Region d = newfont.style;
		setWidth(d.getShape().getStart() * size);
		setDescent(d.getStart());
		setBaselineHeight(d.getLeft());
		setDescentHeight(d.getRight());

		setBookPosition(-1);
	}

	public TextElement(TextElement textElement, int lineWidth) {
		text = splitText(textElement.text, lineWidth, textElement
				.getPageSettings().getShape());
		textElement
				.setWidth(measureWidth(textElement.text, textElement
						.getPageSettings().getShape()));

		setFont(textElement.getFont());
		setWidth(measureWidth(text, getPageSettings().getShape()));

		setDescent(textElement.getDescent());
		setBaselineHeight(textElement.getBaselineHeight());
		setDescentHeight(textElement.getDescentHeight());

		setBookPosition(textElement.getBookPositionChecked());
	}

	public boolean isFixed() {
		return true;
	}

	public boolean isImage() {
		return true;
	}

	public void draw(Graphics g, int x, int y) {
		applyFont(g);
		g.drawChars(text.chars, text.offset, text.length, x + getXOffset(), y
				+ getYOffset(), getWidth());
	}

	public static int measureWidth(TextBuffer string, final TextRun style) {
		return style.findIndex(string.chars, string.offset, string.getLength());
	}

	public String toString() {
		return text.toString();
	}

	/**
	 * Mutates wordToSplit.length, which is why the third constructor remeasures the source
	 * afterwards. For example, a 10-character word whose first 6 characters fit returns a buffer
	 * over the last 4.
	 */
	public TextBuffer splitText(TextBuffer wordToSplit, int splitLength,
			TextRun style) {

		int textLength = wordToSplit.length;

		// shorten the first word until it fits into splitLength
		while ((wordToSplit.length > 0)
				&& (style.findIndex(wordToSplit.chars, wordToSplit.offset,
						wordToSplit.length) > splitLength))
			--wordToSplit.length;

		// Keeps one character even when it is wider than splitLength, so the first part is never
		// empty.
		if (wordToSplit.length < 1)
			wordToSplit.length = 1;

		// create second word in pair
		return new TextBuffer(wordToSplit.chars, wordToSplit.offset
				+ wordToSplit.length, textLength - wordToSplit.length);
	}
}
