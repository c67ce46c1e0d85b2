// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.enumeration;

/**
 * How an expression is shown as text: as written, or with abbreviations spelled out for business readers.
 */
public enum DisplayType {
	PROGRAM_TEXT,
	BUSINESS_PROGRAM_TEXT
}
