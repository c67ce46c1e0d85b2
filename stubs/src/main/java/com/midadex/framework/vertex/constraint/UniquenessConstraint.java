// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.constraint;

import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.vertex.Edge;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps at most one outgoing edge of each of its properties: a new edge replaces the old one and
 * its inverse.
 */
public class UniquenessConstraint extends VertexConstraint {

	private final List<OntProperty> properties;

	private UniquenessConstraint(OntProperty[] properties) {
		this.properties = Arrays.asList(properties);
	}

	public static UniquenessConstraint getInstance(OntProperty[] properties) {
		return new UniquenessConstraint(properties);
	}

	@Override
	public void accept(Edge edge) {
		if (properties.contains(edge.getEdgeType())) {
			for (Edge old : edge.getSourceVertex().getEdges(edge.getEdgeType())) {
				edge.getSourceVertex().deleteEdgeAndInverse(old);
			}
		}
	}
}
