// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.metrics;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.graph.AstVertexMap;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.vertex.Graph;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

/**
 * What a task implementation reads and writes through: the source, the target, supplemental
 * files named by parameters, and the run's local graphs.
 */
public interface ITaskSupport {

	IAdapterInput getSource();

	IAdapterOutput getTarget();

	String getParameterValue(String name);

	String getFileName();

	PrintWriter getPrintWriter() throws IOException;

	void flushAndClose(PrintWriter out);

	/** A writer on the file that the parameter names, else on TARGET.name beside the target. */
	PrintWriter getSupplementalPrintWriter(String name) throws IOException;

	/** A reader on the file that the parameter names, else on the source. */
	Reader getSupplementalFileReader(String name) throws IOException;

	Graph getGraphLocalIncludes();

	Graph getGraphLocalSSA();

	Graph getGraphLocalCics();

	Graph getGraphLocalCall();

	Graph getGraphLocalLogic();

	/**
	 * Builds the logic graph of the document and writes it as GraphML, RDF and pseudo code, in full and
	 * reduced to labels, calls and gotos; returns the full graph.
	 */
	Graph generateLogicResults(ITaskSupport support, ASTDocument ast, TreeResolverConfig trc, String graphml, String rdf, String pseudoCode,
			String graphmlReduced, String rdfReduced, String pseudoCodeReduced, AstVertexMap astVertexMap, Object filter) throws Exception;
}
