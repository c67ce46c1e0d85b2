// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.impl;

import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.PrintWriter;

/**
 * Base of the passes that populate the shared field graph from one file.
 */
public class GraphPopulation {

	protected Graph _axiomField = null;

	public GraphPopulation(Graph axiomField) {
		_axiomField = axiomField;
	}

	/** Records the vertex, by class and base name, in the field graph; its details stay in this pass's output. */
	protected void addExternalResource(Vertex vertex) {
		_axiomField.findOrCreateVertex(vertex.getType(), vertex.getBaseName());
	}

	/** The writer for the vertex's graph: the target's own. */
	protected PrintWriter getPrintWriter(Vertex vertex, IAdapterOutput target) throws Exception {
		return target.getPrintWriter();
	}
}
