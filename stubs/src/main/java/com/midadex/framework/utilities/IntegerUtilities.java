// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.utilities;

/**
 * Integer parsing.
 */
public class IntegerUtilities {

	/** The text's integer value, 0 when it is not one. */
	public static int getValue(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
