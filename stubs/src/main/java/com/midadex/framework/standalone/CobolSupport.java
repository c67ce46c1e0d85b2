// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.standalone;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.graph.AstVertexMap;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The task support of the com.midadex tasks over the runner's source and target.
 */
public class CobolSupport implements ITaskSupport {

	private final IAdapterInput source;
	private final IAdapterOutput target;
	private final Map<String, Graph> graphs = new HashMap<String, Graph>();

	public CobolSupport(IAdapterInput source, IAdapterOutput target) {
		this.source = source;
		this.target = target;
	}

	public IAdapterInput getSource() {
		return source;
	}

	public IAdapterOutput getTarget() {
		return target;
	}

	public String getParameterValue(String name) {
		return source.getParameterValue(name);
	}

	public String getFileName() {
		return source.getFileName();
	}

	public PrintWriter getPrintWriter() throws IOException {
		return target.getPrintWriter();
	}

	public void flushAndClose(PrintWriter out) {
		out.flush();
		out.close();
	}

	public PrintWriter getSupplementalPrintWriter(String name) throws IOException {
		String path = getParameterValue(name);
		if (path.length() == 0) {
			path = ((FileAdapterOutput) target).getFile().getPath() + "." + name;
		}
		return ((FileAdapterOutput) target).getPrintWriter(new File(path).getAbsoluteFile());
	}

	public Reader getSupplementalFileReader(String name) throws IOException {
		String path = getParameterValue(name);
		if (path.length() == 0) {
			return new InputStreamReader(source.getStream(), StandardCharsets.UTF_8);
		}
		return new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8);
	}

	public Graph getGraphLocalIncludes() {
		return getGraph("includes");
	}

	public Graph getGraphLocalSSA() {
		return getGraph("ssa");
	}

	public Graph getGraphLocalCics() {
		return getGraph("cics");
	}

	public Graph getGraphLocalCall() {
		return getGraph("call");
	}

	public Graph getGraphLocalLogic() {
		return getGraph("logic");
	}

	private Graph getGraph(String kind) {
		return graphs.computeIfAbsent(kind, k -> VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX, source.getFileName() + "#" + k));
	}

	public Graph generateLogicResults(ITaskSupport support, ASTDocument ast, TreeResolverConfig trc, String graphml, String rdf, String pseudoCode,
			String graphmlReduced, String rdfReduced, String pseudoCodeReduced, AstVertexMap astVertexMap, Object filter) throws Exception {
		return LogicResults.generate(support, ast, trc, new String[] { graphml, rdf, pseudoCode, graphmlReduced, rdfReduced, pseudoCodeReduced }, astVertexMap);
	}
}
