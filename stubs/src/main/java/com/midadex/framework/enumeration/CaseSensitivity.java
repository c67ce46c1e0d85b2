// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.enumeration;

/**
 * Whether a SemanticProcessor matches its patterns and keywords ignoring case (INSENSITIVE) or
 * exactly (SENSITIVE).
 */
public enum CaseSensitivity {
	SENSITIVE, INSENSITIVE
}
