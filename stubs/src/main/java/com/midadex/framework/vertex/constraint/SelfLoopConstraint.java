// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.constraint;

import com.midadex.framework.vertex.Edge;

/**
 * Refuses an edge from a vertex to itself.
 */
public class SelfLoopConstraint extends VertexConstraint {

	@Override
	public boolean admit(Edge edge) {
		return edge.getSourceVertex() != edge.getTargetVertex();
	}
}
