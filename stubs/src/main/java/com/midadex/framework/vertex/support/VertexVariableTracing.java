// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.support;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.enumeration.DisplayType;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.tracing.VertexNameGenerator;

import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of the passes that trace variables and logic of one file into its local graph, looking up
 * known types in the main graph: computational directives with their logic models, display texts,
 * type references and the transfer target a logic vertex belongs to.
 */
public class VertexVariableTracing {

	private static final OntProperty[] LOGIC = { OntProperty.NEXT_IN_SEQUENCE, OntProperty.NEXT_IN_SEQUENCE_IF_TRUE,
			OntProperty.NEXT_IN_SEQUENCE_IF_FALSE, OntProperty.VALUE_CALCULATED_BY };
	private static final TreeResolverConfig TEXT = new TreeResolverConfig(DisplayType.PROGRAM_TEXT);

	private final Graph mainGraph;
	private final Graph localGraph;
	private final LibraryResolver libraryResolver = new LibraryResolver();
	private PrintWriter logWriter;

	/** The name generator is not kept: each method builds its own. */
	public VertexVariableTracing(Graph mainGraph, Graph localGraph, PrintWriter logWriter, VertexNameGenerator nameGenerator) {
		this.mainGraph = mainGraph;
		this.localGraph = localGraph;
		this.logWriter = logWriter;
	}

	protected Graph getMainGraph() {
		return mainGraph;
	}

	protected Graph getLocalGraph() {
		return localGraph;
	}

	protected void setLogWriter(PrintWriter out) {
		logWriter = out;
	}

	/** The graphs of this stand-in hold no custom views, so there is nothing to copy. */
	protected void copyCustomViews(Graph from, Graph to) {
	}

	protected LibraryResolver getLibraryResolver() {
		return libraryResolver;
	}

	/**
	 * A directive whose logic model is the element. It calculates the vertex, when one is given,
	 * and is then named after it (else numbered by the generator); a VARIABLE OVERWRITES the
	 * structure, else the field, that its name names.
	 */
	protected Vertex buildComputationalDirective(ASTElement elem, Vertex vertex, VertexNameGenerator methodUtil) {
		String name = vertex != null ? vertex.getBaseName() : methodUtil.getNextID(elem.getName());
		Vertex directive = localGraph.findOrCreateVertex(OntClass.COMPUTATIONALDIRECTIVE, name, elem.getNearestTrace());
		directive.setXMLDescription("logic-model", getLogicXMLAndAssignRelations(elem, directive));
		if (vertex != null) {
			vertex.addEdge(OntProperty.VALUE_CALCULATED_BY, directive);
			if (vertex.getType() == OntClass.VARIABLE) {
				String variable = vertex.getProperty(VertexProperty.VARIABLE_NAME);
				Vertex target = findNamed(OntClass.CLASSIFIER, variable);
				if (target == null) {
					target = findNamed(OntClass.FIELD, variable);
				}
				if (target != null) {
					vertex.addEdge(OntProperty.OVERWRITES, target);
				}
			}
		}
		return directive;
	}

	/**
	 * The element's XML; each identifier in it that names a field gets that field's data type as
	 * `type`, and the vertex READs the field.
	 */
	protected String getLogicXMLAndAssignRelations(ASTElement elem, Vertex vertex) {
		ASTElement copy = elem.clone(true);
		for (ASTElement identifier : copy.getDescendantsOrSelf("identifier")) {
			Vertex field = findNamed(OntClass.FIELD, identifier.getAttribute("text"));
			if (field != null) {
				setElementType(identifier, field.getFirstVertex(OntProperty.DATA_TYPE_DEFINED_BY).getBaseName(), field);
				vertex.addEdge(OntProperty.READ, field);
			}
		}
		return copy.serialize();
	}

	// The local vertex of the class with a variable name that the (dotted) name ends, ignoring case.
	private Vertex findNamed(OntClass ontClass, String name) {
		for (Vertex vertex : localGraph.getVertexList(ontClass)) {
			if (vertex.getProperty(VertexProperty.VARIABLE_NAME) != null && StringUtils.endsWithIgnoreCase("." + vertex.getBaseName(), "." + name)) {
				return vertex;
			}
		}
		return null;
	}

	/** The classifier of the type the element names, in the local graph or else known to the main graph; null when unknown. */
	protected Vertex findTypeReference(ASTElement elem) {
		String name = extractToNonBinaryTreeType(elem);
		Vertex result = localGraph.findVertex(OntClass.CLASSIFIER, name);
		if (result == null && mainGraph.findVertex(OntClass.CLASSIFIER, name) != null) {
			result = libraryResolver.resolveClassifier(name);
		}
		return result;
	}

	protected Vertex addUnresolvedType(ASTElement elem) {
		throw new UnsupportedOperationException("VertexVariableTracing.addUnresolvedType");
	}

	/** A display-text element whose text is the element written as program text ("" for none). */
	protected String getDisplayText(ASTElement elem) {
		ASTElement text = new ASTDocument("display-text").getDocumentElement();
		text.setAttribute("text", elem == null ? "" : elem.resolveBinaryTree(TEXT));
		return text.serialize();
	}

	/** The name an identifier or a dotted name gives, e.g. "REC.A". */
	protected String extractToNonBinaryTreeType(ASTElement elem) {
		return elem.resolveDottedExtression();
	}

	protected ASTList getParameterTypes(ASTElement method, String methodName) {
		throw new UnsupportedOperationException("VertexVariableTracing.getParameterTypes");
	}

	/** The transfer target whose logic chain (sequence edges and calculations) reaches the vertex, null when none does. */
	protected Vertex findContainingTransferTarget(Vertex vertex) {
		for (Vertex target : vertex.getOwnerGraph().getVertexList(OntClass.TRANSFERTARGET)) {
			Deque<Vertex> open = new ArrayDeque<Vertex>();
			Set<Vertex> seen = new HashSet<Vertex>();
			open.push(target);
			while (!open.isEmpty()) {
				Vertex current = open.pop();
				if (current == vertex) {
					return target;
				}
				if (seen.add(current)) {
					for (Edge edge : current.getEdgeList(LOGIC)) {
						open.push(edge.getTargetVertex());
					}
				}
			}
		}
		return null;
	}

	/** Gives the element the type, the base name of its classifier; the vertex it names is not recorded. */
	protected void setElementType(ASTElement elem, String type, Vertex vertex) {
		elem.setAttribute("type", type);
	}

	/**
	 * Finds the classifier of a type name in the local graph, or makes it there, taking over what
	 * the main graph knows of it; a type the main graph does not know is logged.
	 */
	public class LibraryResolver {

		public Vertex resolveClassifier(String name) {
			Vertex classifier = localGraph.findVertex(OntClass.CLASSIFIER, name);
			if (classifier == null) {
				classifier = localGraph.findOrCreateVertex(OntClass.CLASSIFIER, name);
				Vertex known = mainGraph.findVertex(OntClass.CLASSIFIER, name);
				if (known != null) {
					classifier.copyParameters(known);
				} else if (logWriter != null) {
					logWriter.println("LibraryResolver/Not in the main graph : " + name);
				}
			}
			return classifier;
		}
	}
}
