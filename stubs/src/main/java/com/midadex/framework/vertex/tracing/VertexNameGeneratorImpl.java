// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.tracing;

import com.midadex.framework.vertex.Vertex;

/**
 * Names the vertices of one method after it.
 */
public class VertexNameGeneratorImpl implements VertexNameGenerator {

	private final Vertex method;

	public VertexNameGeneratorImpl(Vertex method) {
		this.method = method;
	}

	public String getNextID(String name) {
		throw new UnsupportedOperationException("VertexNameGeneratorImpl.getNextID");
	}
}
