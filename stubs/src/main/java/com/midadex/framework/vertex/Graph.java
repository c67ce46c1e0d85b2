// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.vertex.constraint.VertexConstraint;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

/**
 * A named graph of vertices held by ontology class and base name.
 */
public interface Graph {

	String getName();

	/** The one vertex of that class and base name, created when missing. */
	Vertex findOrCreateVertex(OntClass ontClass, String name);

	/** As findOrCreateVertex(ontClass, name); the trace (an AST id) is not kept. */
	Vertex findOrCreateVertex(OntClass ontClass, String name, String trace);

	/** A new vertex of that class with a fresh name. */
	Vertex findOrCreateVertex(OntClass ontClass);

	/** The vertex of that class and base name, null when there is none. */
	Vertex findVertex(OntClass ontClass, String name);

	/** Every vertex in creation order; the graph may change while it is walked. */
	Iterator<Vertex> getIterator();

	/** The vertices of the class in creation order; the graph may change while it is walked. */
	Iterator<Vertex> getIterator(OntClass ontClass);

	/** A new list of the vertices of the class. */
	List<Vertex> getVertexList(OntClass ontClass);

	/** The constraint applies to every new edge from a vertex of the class. */
	void addBehaviour(OntClass ontClass, VertexConstraint constraint);

	/** Writes the graph as RDF/XML; the writer is flushed, not closed. */
	void toRDF(PrintWriter out) throws IOException;

	/** Writes the token tree under the ENTITY ROOT as an AST document; the writer is flushed, not closed. */
	void toXML(PrintWriter out) throws IOException;

	/**
	 * A new graph of the vertices reachable from the vertex by forward edges, with those edges;
	 * vertices of the boundary classes are taken in but not gone beyond.
	 */
	Graph getBoundryField(Vertex vertex, OntClass[] boundaries);

	/** Copies every vertex, with its content, and every forward edge of the other graph into this one. */
	void importGraph(Graph graph);
}
