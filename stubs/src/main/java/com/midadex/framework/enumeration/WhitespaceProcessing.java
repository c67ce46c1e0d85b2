// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.enumeration;

/**
 * How a SemanticProcessor treats whitespace. DEFAULT: whitespace is tokenized as the patterns say,
 * like any other text.
 */
public enum WhitespaceProcessing {
	DEFAULT
}
