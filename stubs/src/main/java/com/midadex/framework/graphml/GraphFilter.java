// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.graphml;

import com.midadex.framework.enumeration.ViewMode;

/**
 * How a graph is shown in GraphML.
 */
public interface GraphFilter {

	void setViewMode(ViewMode viewMode);

	ViewMode getViewMode();
}
