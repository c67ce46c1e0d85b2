// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.semantic;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the passes that mirror AST elements as vertices of a graph.
 */
public abstract class ASTVertexAbstract {

	protected Graph _graph = null;
	protected Map<String, ASTElement> _domMap = new HashMap<String, ASTElement>();

	protected Vertex createVertex(String name) throws Exception {
		throw new UnsupportedOperationException("ASTVertexAbstract.createVertex");
	}

	protected Vertex getNextVertex(Vertex vertex) throws Exception {
		throw new UnsupportedOperationException("ASTVertexAbstract.getNextVertex");
	}

	protected Vertex getPrevVertex(Vertex vertex) throws Exception {
		throw new UnsupportedOperationException("ASTVertexAbstract.getPrevVertex");
	}
}
