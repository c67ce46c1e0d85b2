// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.support;

import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Vertex;

/**
 * Base of the tasks that splice the tokens of one graph into another.
 */
public abstract class AbstractVertexInsert {

	/**
	 * Readies an imported token chain, from its first token on, for splicing: its tokens drop
	 * their IMPORTS links, so an include inside an included fragment is not followed again.
	 */
	protected void filterImport(Vertex first) {
		for (Vertex token = first; token != null; token = token.getNextVertex(OntProperty.NEXT_IN_SEQUENCE)) {
			for (Edge edge : token.getEdges(OntProperty.IMPORTS)) {
				token.deleteEdgeAndInverse(edge);
			}
		}
	}
}
