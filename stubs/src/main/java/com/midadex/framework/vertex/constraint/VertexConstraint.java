// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.constraint;

import com.midadex.framework.vertex.Edge;

/**
 * A rule a graph applies to each new edge whose source is of the class the rule was added for.
 */
public class VertexConstraint {

	/** Asked first, before the edge is added to its source; false refuses it. */
	public boolean admit(Edge edge) {
		return true;
	}

	/** Called once every constraint has admitted the edge, just before it is added. */
	public void accept(Edge edge) {
	}
}
