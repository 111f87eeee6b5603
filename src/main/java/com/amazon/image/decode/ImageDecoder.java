/*
 * Declares how image bytes become Frames, at a given size or scaled, and how Canvases of a given
 * size are made.
 */
package com.amazon.image.decode;

public interface ImageDecoder {

	/**
	 * Values accepted by the decodeOption argument of both decode methods.
	 */
	public static final int DECODE_FULL = 1;
	public static final int DECODE_PARTIAL = 2;
	public static final int DECODE_NONE = 3;

	public Frame decodeFrame(byte[] bytes, Dimension size, int decodeOption) throws OutOfMemoryError;

	public Frame decodeScaled(byte[] bytes, Dimension size, int decodeOption) throws OutOfMemoryError;

	public Canvas createCanvas(int w, int h);

}
