// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.tracing;

import com.midadex.framework.vertex.Vertex;

/**
 * Names the vertices of one method after it, numbered in the order asked, with the name as given after the last ":", e.g. "PAY.CALC():3:if".
 */
public class VertexNameGeneratorImpl implements VertexNameGenerator {

	private final Vertex method;
	private int count = 0;

	public VertexNameGeneratorImpl(Vertex method) {
		this.method = method;
	}

	public String getNextID(String name) {
		return method.getBaseName() + ":" + count++ + ":" + name;
	}
}
