// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.standalone;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.graph.AstVertexMap;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.graphml.GraphFilter;
import com.midadex.framework.graphml.GraphFilterDefault;
import com.midadex.framework.graphml.GraphmlUtils;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.io.PrintWriter;

import org.apache.commons.lang3.StringUtils;

/**
 * The logic graph of a structured AST: a vertex per label, if, then, else, do, when, other, call and goto
 * element, CONTAINS from the nearest enclosing one (or the file's MODULE), NEXT_IN_SEQUENCE between
 * siblings; written as GraphML, RDF and indented pseudo code, in full and reduced to labels, calls
 * and gotos.
 */
class LogicResults {

	private static final String[] FULL = { "label", "if", "then", "else", "do", "when", "other", "call", "goto" };
	private static final String[] REDUCED = { "label", "call", "goto" };

	static Graph generate(ITaskSupport support, ASTDocument ast, TreeResolverConfig trc, String[] targets, AstVertexMap map) throws Exception {
		Graph full = write(support, ast, trc, FULL, targets[0], targets[1], targets[2], map);
		write(support, ast, trc, REDUCED, targets[3], targets[4], targets[5], new AstVertexMap());
		return full;
	}

	private static Graph write(ITaskSupport support, ASTDocument ast, TreeResolverConfig trc, String[] kinds, String graphml, String rdf, String pseudoCode,
			AstVertexMap map) throws Exception {
		Graph graph = VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX, support.getFileName() + "#" + pseudoCode);
		PrintWriter code = support.getSupplementalPrintWriter(pseudoCode);
		walk(ast.getDocumentElement(), graph.findOrCreateVertex(OntClass.MODULE, support.getFileName()), null, 0, kinds, trc, code, map);
		support.flushAndClose(code);
		GraphFilter filter = new GraphFilterDefault();
		filter.setViewMode(ViewMode.BASE_NAME);
		PrintWriter out = support.getSupplementalPrintWriter(graphml);
		GraphmlUtils.buildGraphmlForwardFromGraph(graph, out, filter);
		support.flushAndClose(out);
		out = support.getSupplementalPrintWriter(rdf);
		graph.toRDF(out);
		support.flushAndClose(out);
		return graph;
	}

	// Adds the logic elements below parent; returns the last one added at this level.
	private static Vertex walk(ASTElement parent, Vertex container, Vertex previous, int depth, String[] kinds, TreeResolverConfig trc, PrintWriter code,
			AstVertexMap map) {
		for (ASTElement child : parent.getChildren()) {
			if (child.testName(kinds)) {
				String line = (child.getName() + " " + detail(child, trc)).trim();
				Vertex vertex = child.testName("label") ? container.getOwnerGraph().findOrCreateVertex(OntClass.TRANSFERTARGET, child.getAttribute("text"))
						: container.getOwnerGraph().findOrCreateVertex(child.testName("call", "goto") ? OntClass.TRANSFERPOINT : OntClass.COMPUTATIONALLOGIC,
								child.getName() + " " + child.getNearestTrace());
				vertex.addProperty(VertexProperty.TEXT, line);
				container.addEdge(OntProperty.CONTAINS, vertex);
				if (previous != null) {
					previous.addEdge(OntProperty.NEXT_IN_SEQUENCE, vertex);
				}
				map.put(child, vertex);
				code.println(StringUtils.repeat("  ", depth) + line);
				walk(child, vertex, null, depth + 1, kinds, trc, code, map);
				previous = vertex;
			} else {
				previous = walk(child, container, previous, depth, kinds, trc, code, map);
			}
		}
		return previous;
	}

	// A label's name, the condition of an if or when, the target of a call or goto.
	private static String detail(ASTElement elem, TreeResolverConfig trc) {
		if (elem.testName("label")) {
			return elem.getAttribute("text");
		}
		ASTElement part = elem.testName("call", "goto") ? elem.getFirstChild() : elem.getFirstChild("condition");
		return part == null ? "" : part.resolveBinaryTree(trc);
	}
}
