// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.graphml;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.impl.GraphImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes graphs as GraphML.
 */
public class GraphmlUtils {

	private static final String GRAPHML_NS = "http://graphml.graphdrawing.org/xmlns";

	/**
	 * A node per vertex (id its unique name) with its label and class, an edge per forward edge
	 * between them with its type; inverse edges are left out. The writer is flushed, not closed.
	 */
	public static void buildGraphmlForwardFromGraph(Graph graph, PrintWriter out, GraphFilter filter) throws IOException {
		Document doc = GraphImpl.newDocument();
		Element root = (Element) doc.appendChild(doc.createElementNS(GRAPHML_NS, "graphml"));
		key(root, "label", "node");
		key(root, "class", "node");
		key(root, "type", "edge");
		Element graphElement = append(root, "graph");
		graphElement.setAttribute("id", graph.getName());
		graphElement.setAttribute("edgedefault", "directed");
		List<Vertex> vertices = new ArrayList<Vertex>();
		for (Iterator<Vertex> iter = graph.getIterator(); iter.hasNext();) {
			Vertex vertex = iter.next();
			vertices.add(vertex);
			Element node = append(graphElement, "node");
			node.setAttribute("id", vertex.getName());
			data(node, "label", filter.getViewMode() == ViewMode.BASE_NAME ? vertex.getBaseName() : vertex.getName());
			data(node, "class", OntClass.getName(vertex.getType()));
		}
		for (Vertex vertex : vertices) {
			for (Edge edge : vertex.getEdgeList()) {
				if (!edge.isInverse() && edge.getTargetVertex().getOwnerGraph() == graph) {
					Element element = append(graphElement, "edge");
					element.setAttribute("source", vertex.getName());
					element.setAttribute("target", edge.getTargetVertex().getName());
					data(element, "type", OntProperty.getName(edge.getEdgeType()));
				}
			}
		}
		GraphImpl.writeDocument(doc, out, true);
	}

	private static Element append(Element parent, String name) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(GRAPHML_NS, name));
	}

	private static void key(Element root, String name, String domain) {
		Element key = append(root, "key");
		key.setAttribute("id", name);
		key.setAttribute("for", domain);
		key.setAttribute("attr.name", name);
		key.setAttribute("attr.type", "string");
	}

	private static void data(Element parent, String key, String text) {
		Element data = append(parent, "data");
		data.setAttribute("key", key);
		data.setTextContent(text);
	}
}
