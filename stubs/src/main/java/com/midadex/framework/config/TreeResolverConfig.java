// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.config;

import com.midadex.framework.container.NameValueListPairData;
import com.midadex.framework.enumeration.DisplayType;

/**
 * How ASTElement.resolveBinaryTree writes an expression: the display type, the business
 * abbreviations it spells out, and whether the logic supports fallthrough.
 */
public class TreeResolverConfig {

	private final DisplayType _displayType;
	private NameValueListPairData _businessAbbreviations;
	private boolean _supportsFallthrough;

	public TreeResolverConfig(DisplayType displayType) {
		_displayType = displayType;
	}

	public DisplayType getDisplayType() {
		return _displayType;
	}

	public NameValueListPairData getBusinessAbbreviationsList() {
		return _businessAbbreviations;
	}

	public void setBusinessAbbreviationsList(NameValueListPairData businessAbbreviations) {
		_businessAbbreviations = businessAbbreviations;
	}

	public void setSupportsFallthrough(boolean supportsFallthrough) {
		_supportsFallthrough = supportsFallthrough;
	}
}
