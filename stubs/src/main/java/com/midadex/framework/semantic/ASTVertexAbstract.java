// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.semantic;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the passes that mirror AST elements as TOKEN vertices of a graph, chained in sequence;
 * _domMap links a vertex's name to its element.
 */
public abstract class ASTVertexAbstract {

	protected Graph _graph = null;
	protected Map<String, ASTElement> _domMap = new HashMap<String, ASTElement>();

	protected Vertex createVertex(String name) throws Exception {
		return _graph.findOrCreateVertex(OntClass.TOKEN, name);
	}

	protected Vertex getNextVertex(Vertex vertex) throws Exception {
		return step(vertex, OntProperty.NEXT_IN_SEQUENCE);
	}

	protected Vertex getPrevVertex(Vertex vertex) throws Exception {
		return step(vertex, OntProperty.PREVIOUS_IN_SEQUENCE);
	}

	/** The vertex along the property, described by the name of the element it is linked to. */
	private Vertex step(Vertex vertex, OntProperty property) {
		Vertex result = vertex.getNextVertex(property);
		ASTElement elem = result == null ? null : _domMap.get(result.getName());
		if (elem != null) {
			result.setDescription(elem.getName());
		}
		return result;
	}
}
