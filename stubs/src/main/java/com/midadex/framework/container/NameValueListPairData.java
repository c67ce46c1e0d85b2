// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.container;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small ordered map of names to values, such as business abbreviations to their words.
 */
public class NameValueListPairData {

	private final Map<String, String> _values = new LinkedHashMap<>();

	public void put(String name, String value) {
		_values.put(name, value);
	}

	/** The value of the name, null when it has none. */
	public String get(String name) {
		return _values.get(name);
	}
}
