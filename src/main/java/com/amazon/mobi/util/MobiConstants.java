/*
 * Holds application-wide constants; the private constructor keeps the class from being
 * instantiated.
 */
package com.amazon.mobi.util;

public class MobiConstants {

	public static final String APP_NAME = "Mobipocket Reader Beta";
   
	public static final int  FORMAT_VERSION = 6;
   
	public static final int  FLAGS = 0;  				   

	public static final int HEADER_SIZE = 55;
	
	private MobiConstants() {
	}
}
