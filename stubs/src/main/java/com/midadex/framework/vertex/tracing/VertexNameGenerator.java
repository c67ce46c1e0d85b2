// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.tracing;

/**
 * Gives the vertices of one method their names.
 */
public interface VertexNameGenerator {

	String getNextID(String name);
}
