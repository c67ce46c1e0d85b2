// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.persistence.rdf;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.impl.GraphImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the RDF/XML that Graph.toRDF writes into its graph: vertices with their content first,
 * then the edges, each added with its inverse.
 */
public class VertexLoader {

	private final Graph graph;

	public VertexLoader(Graph graph) {
		this.graph = graph;
	}

	public void loadContent(InputStream in) throws IOException {
		NodeList descriptions;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			descriptions = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(GraphImpl.RDF_NS, "Description");
		} catch (Exception e) {
			throw new IOException("not the RDF of a graph", e);
		}
		Map<String, Vertex> byName = new HashMap<String, Vertex>();
		List<Element> edges = new ArrayList<Element>();
		for (int i = 0; i < descriptions.getLength(); i++) {
			Element description = (Element) descriptions.item(i);
			List<Element> fields = children(description);
			Vertex vertex = graph.findOrCreateVertex(OntClass.valueOf(fields.get(0).getTextContent()), fields.get(1).getTextContent());
			byName.put(description.getAttributeNS(GraphImpl.RDF_NS, "about"), vertex);
			for (Element field : fields.subList(2, fields.size())) {
				String name = field.getLocalName();
				if (field.hasAttributeNS(GraphImpl.RDF_NS, "resource")) {
					edges.add(field);
				} else if (name.equals("description")) {
					vertex.setDescription(field.getTextContent());
				} else if (name.equals("xmlDescription")) {
					vertex.setXMLDescription(field.getAttributeNS(GraphImpl.NS, "name"), field.getTextContent());
				} else {
					vertex.addProperty(VertexProperty.valueOf(name), field.getTextContent());
				}
			}
		}
		for (Element edge : edges) {
			Vertex source = byName.get(((Element) edge.getParentNode()).getAttributeNS(GraphImpl.RDF_NS, "about"));
			source.addEdge(OntProperty.valueOf(edge.getLocalName()), byName.get(edge.getAttributeNS(GraphImpl.RDF_NS, "resource")));
		}
	}

	/** The element children: class, base name, then content and edges. */
	private static List<Element> children(Element parent) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				result.add((Element) node);
			}
		}
		return result;
	}
}
