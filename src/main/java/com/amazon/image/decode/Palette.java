/*
 * Holds fixed four-entry int palettes, looked up by row index or matched by value.
 */
package com.amazon.image.decode;

/**
 * This class provides predefined color palettes.
 */
public class Palette {

	public static final int SCHEME_DEFAULT = 0;
	public static final int SCHEME_ALTERNATE = 1;
	public static final int SCHEME_WARM = 2;
	public static final int SCHEME_COOL = 3;
	public static final int SCHEME_HIGH_CONTRAST = 4;
	public static final int SCHEME_SEPIA = 5;
	public static final int SCHEME_NIGHT = 6;

	/**
	 * Each row is one palette of four ints, compared position by position in findPalette.
	 */
	private static int[][] PALETTES = {
										{0, 0x000000FF, 0x00FFFFFF, 0x00FFFF00},
										{0x00FFFFFF, 0x00FFFF00, 0, 0x000000FF},
										{0x00FFFF00, 0x00FF0000, 0, 0x00AA0000},
										{0x000000FF, 0x00FF0000, 0x0094FFFF, 0x00FF9494},
										{0x00FFFFFF, 0x00FFFF00, 0x0055AA00, 0x007D00},
										{0x000000FF, 0x00AA007F, 0x00F1FF94, 0x0000FFFF}
	};

	/**
	 * scheme is used directly as the row index, so a value outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException; the table's own row array is returned.
	 */
	public static int[] getPalette(int scheme) {
		return PALETTES[scheme];
	}

	/**
	 * Returns the index of the first row whose four entries equal the arguments in order, or -1
	 * when none does.
	 */
	public static int findPalette(int a, int b, int bmptxt_black, int bmptxt_white) {
		for (int p = 0; p < PALETTES.length; p++) {
			if (a == PALETTES[p][0] && b == PALETTES[p][1] && bmptxt_black == PALETTES[p][2] && bmptxt_white == PALETTES[p][3]) {
				return p;
			}
		}
		return -1;
	}
}
