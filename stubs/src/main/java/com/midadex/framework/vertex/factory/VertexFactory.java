// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.factory;

import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.impl.GraphImpl;

/**
 * Creates graphs; every kind of persistence gives an in-memory graph.
 */
public class VertexFactory {

	private static final VertexFactory INSTANCE = new VertexFactory();

	public static VertexFactory getInstance() {
		return INSTANCE;
	}

	/** A new empty graph with that name; it is not registered in the GraphContainer. */
	public Graph createGraph(VertexPersistence persistence, String name) {
		return new GraphImpl(name);
	}
}
