/*
 * Declares drawing operations on a surface. Callers can read and set a current color, fill or
 * outline rectangles, fill ellipses and clip. They can also copy or scale image regions and draw
 * text runs, character ranges, frames and whole canvases at a position.
 */
package com.amazon.image.decode;

public interface Graphics {
	public int getColor();

	public void setColor(int color);

	public void fillRect(int x, int y, int width, int height);

	public void drawImage(int xsrc, int ysrc, int w, int h, int xdst, int ydst);

	public void drawImageScaled(int xdst, int ydst, int wdst, int hdst, int xsrc, int ysrc);

	public void drawRect(int x, int y, int width, int height);

	public void clipRect(int x, int y, int width, int height);

	public void drawText(TextRun span);

	public TextRun getTextRun();

	public void drawChars(char[] c, int x, int anchor, int pos, int len, int allignment) throws IndexOutOfBoundsException;

	public void fillEllipse(int x, int y, int width, int height);

	public void drawFrame(Frame tiledImage, int x, int y);

	public void drawCanvas(Canvas canvas, int x, int y);
}
