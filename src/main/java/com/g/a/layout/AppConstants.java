/*
 * Groups fixed application values in a class that cannot be instantiated, because its only
 * constructor is private.
 */
package com.g.a.layout;

public class AppConstants {
	public static final String APP_NAME = "Ebook Viewer";
	public static final int VERSION = 6;
	public static final int DEFAULT_INDEX = 0;
	public static final int MAX_SIZE = 81;

	private AppConstants() {
	}
}
