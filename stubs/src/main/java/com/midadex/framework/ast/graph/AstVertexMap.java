// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.ast.graph;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.vertex.Vertex;

import java.util.HashMap;
import java.util.Map;

/**
 * Which vertex of a logic graph stands for which AST element, filled while the graph is built.
 */
public class AstVertexMap {

	private final Map<ASTElement, Vertex> _vertices = new HashMap<>();

	public void put(ASTElement elem, Vertex vertex) {
		_vertices.put(elem, vertex);
	}
}
