// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.enumeration;

/**
 * How far a structuring run optimizes.
 */
public enum ProcessorMode {
	DEFAULT, FULL_OPTIMIZATION
}
