// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.support;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.tracing.VertexNameGenerator;

import java.io.PrintWriter;

/**
 * Base of the passes that trace variables and logic of one file into its local graph.
 */
public class VertexVariableTracing {

	private final Graph mainGraph;
	private final Graph localGraph;

	public VertexVariableTracing(Graph mainGraph, Graph localGraph, PrintWriter logWriter, VertexNameGenerator nameGenerator) {
		this.mainGraph = mainGraph;
		this.localGraph = localGraph;
	}

	protected Graph getMainGraph() {
		return mainGraph;
	}

	protected Graph getLocalGraph() {
		return localGraph;
	}

	protected void setLogWriter(PrintWriter out) {
		throw new UnsupportedOperationException("VertexVariableTracing.setLogWriter");
	}

	protected void copyCustomViews(Graph from, Graph to) {
		throw new UnsupportedOperationException("VertexVariableTracing.copyCustomViews");
	}

	protected LibraryResolver getLibraryResolver() {
		throw new UnsupportedOperationException("VertexVariableTracing.getLibraryResolver");
	}

	protected Vertex buildComputationalDirective(ASTElement elem, Vertex vertex, VertexNameGenerator methodUtil) {
		throw new UnsupportedOperationException("VertexVariableTracing.buildComputationalDirective");
	}

	protected String getLogicXMLAndAssignRelations(ASTElement elem, Vertex vertex) {
		throw new UnsupportedOperationException("VertexVariableTracing.getLogicXMLAndAssignRelations");
	}

	protected Vertex findTypeReference(ASTElement elem) {
		throw new UnsupportedOperationException("VertexVariableTracing.findTypeReference");
	}

	protected Vertex addUnresolvedType(ASTElement elem) {
		throw new UnsupportedOperationException("VertexVariableTracing.addUnresolvedType");
	}

	protected String getDisplayText(ASTElement elem) {
		throw new UnsupportedOperationException("VertexVariableTracing.getDisplayText");
	}

	protected String extractToNonBinaryTreeType(ASTElement elem) {
		throw new UnsupportedOperationException("VertexVariableTracing.extractToNonBinaryTreeType");
	}

	protected ASTList getParameterTypes(ASTElement method, String methodName) {
		throw new UnsupportedOperationException("VertexVariableTracing.getParameterTypes");
	}

	protected Vertex findContainingTransferTarget(Vertex vertex) {
		throw new UnsupportedOperationException("VertexVariableTracing.findContainingTransferTarget");
	}

	protected void setElementType(ASTElement elem, String type, Vertex vertex) {
		throw new UnsupportedOperationException("VertexVariableTracing.setElementType");
	}

	/**
	 * Finds or makes the classifier of a type name.
	 */
	public class LibraryResolver {

		public Vertex resolveClassifier(String name) {
			throw new UnsupportedOperationException("LibraryResolver.resolveClassifier");
		}
	}
}
