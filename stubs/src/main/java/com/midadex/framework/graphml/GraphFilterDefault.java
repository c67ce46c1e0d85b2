// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.graphml;

import com.midadex.framework.enumeration.ViewMode;

/**
 * Shows every vertex, labelled by its unique name unless another view mode is set.
 */
public class GraphFilterDefault implements GraphFilter {

	private ViewMode viewMode = ViewMode.NAME;

	public void setViewMode(ViewMode viewMode) {
		this.viewMode = viewMode;
	}

	public ViewMode getViewMode() {
		return viewMode;
	}
}
