// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.factory;

/**
 * Where a graph keeps its vertices; here every graph lives in memory.
 */
public enum VertexPersistence {
	MEMORY_BASED_VERTEX, EXTENDED_MEMORY_BASED_VERTEX
}
