// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.impl;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.constraint.VertexConstraint;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The in-memory graph: vertices by unique name ("CLASS:base name") in creation order, the
 * constraints by class, and its RDF and AST writers.
 */
public class GraphImpl implements Graph {

	/** The namespace of RDF itself and the project's own one for classes, properties and edges. */
	public static final String RDF_NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	public static final String NS = "urn:pl1-tasks:graph#";

	private final String name;
	private final Map<String, Vertex> vertices = new LinkedHashMap<String, Vertex>();
	private final Map<OntClass, List<VertexConstraint>> behaviours = new HashMap<OntClass, List<VertexConstraint>>();
	private int fresh = 0;

	public GraphImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private static String uniqueName(OntClass ontClass, String baseName) {
		return OntClass.getName(ontClass) + ":" + baseName;
	}

	public Vertex findOrCreateVertex(OntClass ontClass, String baseName) {
		return vertices.computeIfAbsent(uniqueName(ontClass, baseName), key -> new Vertex(this, ontClass, baseName, key));
	}

	public Vertex findOrCreateVertex(OntClass ontClass, String baseName, String trace) {
		return findOrCreateVertex(ontClass, baseName);
	}

	public Vertex findOrCreateVertex(OntClass ontClass) {
		String baseName;
		do {
			baseName = OntClass.getName(ontClass) + "." + (++fresh);
		} while (vertices.containsKey(uniqueName(ontClass, baseName)));
		return findOrCreateVertex(ontClass, baseName);
	}

	public Vertex findVertex(OntClass ontClass, String baseName) {
		return vertices.get(uniqueName(ontClass, baseName));
	}

	public Iterator<Vertex> getIterator() {
		return new ArrayList<Vertex>(vertices.values()).iterator();
	}

	public Iterator<Vertex> getIterator(OntClass ontClass) {
		return getVertexList(ontClass).iterator();
	}

	public List<Vertex> getVertexList(OntClass ontClass) {
		List<Vertex> result = new ArrayList<Vertex>();
		for (Vertex vertex : vertices.values()) {
			if (vertex.getType() == ontClass) {
				result.add(vertex);
			}
		}
		return result;
	}

	public void addBehaviour(OntClass ontClass, VertexConstraint constraint) {
		behaviours.computeIfAbsent(ontClass, key -> new ArrayList<VertexConstraint>()).add(constraint);
	}

	/** The constraints on edges from vertices of the class. */
	public List<VertexConstraint> getBehaviours(OntClass ontClass) {
		return behaviours.getOrDefault(ontClass, Collections.emptyList());
	}

	/** Drops a deactivated vertex. */
	public void remove(Vertex vertex) {
		vertices.remove(vertex.getName(), vertex);
	}

	/**
	 * One rdf:Description per vertex with its content and forward edges (an inverse edge only when
	 * its forward edge sits in another graph); a vertex of another graph that an edge reaches gets
	 * a description with its class and base name only.
	 */
	public void toRDF(PrintWriter out) throws IOException {
		Document doc = newDocument();
		Element root = (Element) doc.appendChild(doc.createElementNS(RDF_NS, "rdf:RDF"));
		root.setAttribute("xmlns:rdf", RDF_NS);
		root.setAttribute("xmlns:g", NS);
		Map<String, Vertex> foreign = new LinkedHashMap<String, Vertex>();
		for (Vertex vertex : vertices.values()) {
			Element description = describe(root, vertex);
			if (vertex.getDescription().length() > 0) {
				append(description, "description", vertex.getDescription());
			}
			for (VertexProperty property : vertex.getProperties()) {
				append(description, property.name(), vertex.getProperty(property));
			}
			for (Map.Entry<String, String> xml : vertex.getXMLDescriptions().entrySet()) {
				append(description, "xmlDescription", xml.getValue()).setAttributeNS(NS, "g:name", xml.getKey());
			}
			for (Edge edge : vertex.getEdgeList()) {
				Vertex target = edge.getTargetVertex();
				if (!edge.isInverse() || target.getOwnerGraph() != this) {
					append(description, OntProperty.getName(edge.getEdgeType()), null).setAttributeNS(RDF_NS, "rdf:resource", target.getName());
				}
				if (!vertices.containsKey(target.getName())) {
					foreign.put(target.getName(), target);
				}
			}
		}
		for (Vertex vertex : foreign.values()) {
			describe(root, vertex);
		}
		write(doc, out, true);
	}

	private static Element describe(Element root, Vertex vertex) {
		Element description = (Element) root.appendChild(root.getOwnerDocument().createElementNS(RDF_NS, "rdf:Description"));
		description.setAttributeNS(RDF_NS, "rdf:about", vertex.getName());
		append(description, "class", OntClass.getName(vertex.getType()));
		append(description, "baseName", vertex.getBaseName());
		return description;
	}

	private static Element append(Element parent, String localName, String text) {
		Element element = (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(NS, "g:" + localName));
		if (text != null) {
			element.setTextContent(text);
		}
		return element;
	}

	/**
	 * The ENTITY ROOT's CONTAINS child and the tokens after it by NEXT_IN_SEQUENCE become the
	 * children of the root element; a token's CONTAINS child starts its own children.
	 */
	public void toXML(PrintWriter out) throws IOException {
		Document doc = newDocument();
		Element root = (Element) doc.appendChild(doc.createElement("root"));
		Vertex entity = findVertex(OntClass.ENTITY, "ROOT");
		if (entity != null) {
			appendTokens(root, entity.getFirstVertex(OntProperty.CONTAINS), new HashSet<Vertex>());
		}
		write(doc, out, false);
	}

	private static void appendTokens(Element parent, Vertex token, Set<Vertex> done) {
		for (; token != null && done.add(token); token = token.getFirstVertex(OntProperty.NEXT_IN_SEQUENCE)) {
			String tag = token.getProperty(VertexProperty.TAG);
			Element element = (Element) parent.appendChild(parent.getOwnerDocument().createElement(tag == null ? "token" : tag));
			if (token.getProperty(VertexProperty.TEXT) != null) {
				element.setAttribute("text", token.getProperty(VertexProperty.TEXT));
			}
			element.setAttribute("id", token.getBaseName());
			appendTokens(element, token.getFirstVertex(OntProperty.CONTAINS), done);
		}
	}

	public Graph getBoundryField(Vertex vertex, OntClass[] boundaries) {
		GraphImpl field = new GraphImpl(name + "#" + vertex.getName());
		List<OntClass> stops = Arrays.asList(boundaries);
		Deque<Vertex> open = new ArrayDeque<Vertex>(Collections.singleton(vertex));
		Set<Vertex> seen = new HashSet<Vertex>(open);
		while (!open.isEmpty()) {
			Vertex current = open.poll();
			if (current == vertex || !stops.contains(current.getType())) {
				for (Vertex target : field.copyWithEdges(current)) {
					if (seen.add(target)) {
						open.add(target);
					}
				}
			} else {
				field.copyOf(current);
			}
		}
		return field;
	}

	public void importGraph(Graph graph) {
		for (Iterator<Vertex> iter = graph.getIterator(); iter.hasNext();) {
			copyWithEdges(iter.next());
		}
	}

	// Copies the vertex with its forward edges into this graph; returns the targets of those edges.
	private List<Vertex> copyWithEdges(Vertex vertex) {
		Vertex copy = copyOf(vertex);
		List<Vertex> targets = new ArrayList<Vertex>();
		for (Edge edge : vertex.getEdgeList()) {
			if (!edge.isInverse()) {
				copy.addEdge(edge.getEdgeType(), copyOf(edge.getTargetVertex()));
				targets.add(edge.getTargetVertex());
			}
		}
		return targets;
	}

	private Vertex copyOf(Vertex vertex) {
		Vertex copy = findOrCreateVertex(vertex.getType(), vertex.getBaseName());
		copy.copyParameters(vertex);
		return copy;
	}

	/** A new empty namespace-aware DOM document. */
	public static Document newDocument() throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Writes the document as XML 1.1, whose character references carry every control character a
	 * source text may hold; the writer is flushed, not closed.
	 */
	private static void write(Document doc, Writer out, boolean indent) throws IOException {
		doc.setXmlVersion("1.1");
		writeDocument(doc, out, indent);
	}

	/** Writes the document, indented or not; the writer is flushed, not closed. */
	public static void writeDocument(Document doc, Writer out, boolean indent) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			out.flush();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
