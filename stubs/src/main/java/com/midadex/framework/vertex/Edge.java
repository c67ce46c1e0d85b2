// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex;

import com.midadex.framework.constants.OntProperty;

/**
 * A typed edge held by its source vertex; an edge recorded as the inverse of another is linked to
 * it, so both go together.
 */
public class Edge {

	private final Vertex source;
	private final OntProperty type;
	private final Vertex target;
	private final boolean inverse;
	Edge mirror;

	public Edge(Vertex source, OntProperty type, Vertex target, boolean inverse) {
		this.source = source;
		this.type = type;
		this.target = target;
		this.inverse = inverse;
	}

	public Vertex getSourceVertex() {
		return source;
	}

	public OntProperty getEdgeType() {
		return type;
	}

	public Vertex getTargetVertex() {
		return target;
	}

	/** True for an edge recorded as the inverse of an edge added on its target. */
	public boolean isInverse() {
		return inverse;
	}

	@Override
	public String toString() {
		return source + " " + type + " " + target;
	}
}
