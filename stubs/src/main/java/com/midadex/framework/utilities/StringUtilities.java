// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.utilities;

import org.apache.commons.lang3.StringUtils;

/**
 * String helpers.
 */
public class StringUtilities {

	public static String removeSingleQuotes(String text) {
		return StringUtils.remove(text, '\'');
	}

	public static String removeDoubleQuotes(String text) {
		return StringUtils.remove(text, '"');
	}

	public static String substringAfter(String text, String separator) {
		return StringUtils.substringAfter(text, separator);
	}

	public static String substringAfterLast(String text, String separator) {
		return StringUtils.substringAfterLast(text, separator);
	}
}
