// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.enumeration;

/**
 * How a graph view labels its vertices: by unique name or by base name.
 */
public enum ViewMode {
	NAME, BASE_NAME
}
