// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.vertex.constraint.VertexConstraint;
import com.midadex.framework.vertex.impl.GraphImpl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A vertex of a graph: an ontology class and a base name, text properties, a description, named
 * XML descriptions, and its outgoing edges, which include the inverses recorded on it.
 */
public class Vertex {

	private final GraphImpl graph;
	private final OntClass type;
	private final String baseName;
	private final String name;
	private final Map<VertexProperty, String> properties = new EnumMap<VertexProperty, String>(VertexProperty.class);
	private final Map<String, String> xmlDescriptions = new LinkedHashMap<String, String>();
	private String description = "";
	private final List<Edge> edges = new ArrayList<Edge>();
	private final List<Edge> incoming = new ArrayList<Edge>();

	public Vertex(GraphImpl graph, OntClass type, String baseName, String name) {
		this.graph = graph;
		this.type = type;
		this.baseName = baseName;
		this.name = name;
	}

	/** The name unique in the graph across classes. */
	public String getName() {
		return name;
	}

	/** The name the vertex was created with. */
	public String getBaseName() {
		return baseName;
	}

	public OntClass getType() {
		return type;
	}

	public Graph getOwnerGraph() {
		return graph;
	}

	/** Sets the property; a null value removes it. */
	public void addProperty(VertexProperty property, String value) {
		if (value == null) {
			properties.remove(property);
		} else {
			properties.put(property, value);
		}
	}

	/** The property's value, null when it is not set. */
	public String getProperty(VertexProperty property) {
		return properties.get(property);
	}

	public boolean testProperty(VertexProperty property, String value) {
		return value.equals(properties.get(property));
	}

	/** The properties that are set. */
	public VertexProperty[] getProperties() {
		return properties.keySet().toArray(new VertexProperty[0]);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The description, "" when none was set. */
	public String getDescription() {
		return description;
	}

	/** Stores the XML text under the name. */
	public void setXMLDescription(String name, String xml) {
		xmlDescriptions.put(name, xml);
	}

	/** The document element of the XML stored under the name, parsed anew; null when none. */
	public ASTElement getXMLDescription(String name) {
		String xml = xmlDescriptions.get(name);
		if (xml == null) {
			return null;
		}
		try {
			return new ASTDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException("XML description \"" + name + "\" of " + this.name + " does not parse", e);
		}
	}

	/** The stored XML texts by name. */
	public Map<String, String> getXMLDescriptions() {
		return Collections.unmodifiableMap(xmlDescriptions);
	}

	/** Takes over the other vertex's properties, description and XML descriptions. */
	public void copyParameters(Vertex other) {
		properties.putAll(other.properties);
		description = other.description;
		xmlDescriptions.putAll(other.xmlDescriptions);
	}

	/**
	 * Adds the edge unless it is there or a constraint of this vertex's class refuses it; where the
	 * property has an inverse, the inverse edge is recorded on the target.
	 */
	public void addEdge(OntProperty property, Vertex target) {
		Edge edge = attach(property, target, false);
		if (edge != null && property.getInverse() != null) {
			Edge mirror = target.attach(property.getInverse(), this, true);
			if (mirror != null) {
				edge.mirror = mirror;
				mirror.mirror = edge;
			}
		}
	}

	/** The same as addEdge: the inverse edge is recorded on the target. */
	public void addMirroredEdge(OntProperty property, Vertex target) {
		addEdge(property, target);
	}

	private Edge attach(OntProperty property, Vertex target, boolean inverse) {
		for (Edge edge : edges) {
			if (edge.getEdgeType() == property && edge.getTargetVertex() == target) {
				return null;
			}
		}
		Edge edge = new Edge(this, property, target, inverse);
		List<VertexConstraint> constraints = graph.getBehaviours(type);
		for (VertexConstraint constraint : constraints) {
			if (!constraint.admit(edge)) {
				return null;
			}
		}
		for (VertexConstraint constraint : constraints) {
			constraint.accept(edge);
		}
		edges.add(edge);
		target.incoming.add(edge);
		return edge;
	}

	/** Gives this vertex the other vertex's edges, in both directions, also those without inverse. */
	public void copyEdges(Vertex other) {
		for (Edge edge : other.getEdgeList()) {
			if (!edge.isInverse()) {
				addEdge(edge.getEdgeType(), edge.getTargetVertex());
			}
		}
		for (Edge edge : new ArrayList<Edge>(other.incoming)) {
			if (!edge.isInverse()) {
				edge.getSourceVertex().addEdge(edge.getEdgeType(), this);
			}
		}
	}

	/** Removes the edge and the inverse recorded with it. */
	public void deleteEdgeAndInverse(Edge edge) {
		detach(edge);
		if (edge.mirror != null) {
			detach(edge.mirror);
		}
	}

	private static void detach(Edge edge) {
		edge.getSourceVertex().edges.remove(edge);
		edge.getTargetVertex().incoming.remove(edge);
	}

	/** Takes the vertex and every edge from or to it out of the graph. */
	public void deactivate() {
		for (Edge edge : new ArrayList<Edge>(edges)) {
			deleteEdgeAndInverse(edge);
		}
		for (Edge edge : new ArrayList<Edge>(incoming)) {
			deleteEdgeAndInverse(edge);
		}
		graph.remove(this);
	}

	/** The first edge of the property, null when there is none. */
	public Edge getFirstEdge(OntProperty property) {
		for (Edge edge : edges) {
			if (edge.getEdgeType() == property) {
				return edge;
			}
		}
		return null;
	}

	/** The target of the first edge of the property, null when there is none. */
	public Vertex getFirstVertex(OntProperty property) {
		Edge edge = getFirstEdge(property);
		return edge == null ? null : edge.getTargetVertex();
	}

	/** The first target of the property that is of the class, null when there is none. */
	public Vertex getFirstVertex(OntProperty property, OntClass ontClass) {
		for (Edge edge : edges) {
			if (edge.getEdgeType() == property && edge.getTargetVertex().getType() == ontClass) {
				return edge.getTargetVertex();
			}
		}
		return null;
	}

	/** The vertex that follows by the property, e.g. NEXT_IN_SEQUENCE. */
	public Vertex getNextVertex(OntProperty property) {
		return getFirstVertex(property);
	}

	/** A new list of the edges of any of the properties, of all edges when none is given. */
	public List<Edge> getEdgeList(OntProperty... properties) {
		List<Edge> result = new ArrayList<Edge>();
		for (Edge edge : edges) {
			if (properties.length == 0 || hasType(edge, properties)) {
				result.add(edge);
			}
		}
		return result;
	}

	/** A new list of the edges of the property. */
	public List<Edge> getEdges(OntProperty property) {
		return getEdgeList(property);
	}

	public int getEdgeCount(OntProperty... properties) {
		return getEdgeList(properties).size();
	}

	/** True when there is an edge of any of the properties. */
	public boolean hasEdge(OntProperty... properties) {
		for (Edge edge : edges) {
			if (hasType(edge, properties)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasType(Edge edge, OntProperty[] properties) {
		for (OntProperty property : properties) {
			if (edge.getEdgeType() == property) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return name;
	}
}
