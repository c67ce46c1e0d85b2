// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.factory;

import com.midadex.framework.vertex.Graph;

import java.util.HashMap;
import java.util.Map;

/**
 * The registry of shared graphs by name, such as the field graph of a run.
 */
public class GraphContainer {

	private static final GraphContainer INSTANCE = new GraphContainer();

	private final Map<String, Graph> graphs = new HashMap<String, Graph>();

	public static GraphContainer getInstance() {
		return INSTANCE;
	}

	/** Registers the graph under its name, replacing one of the same name. */
	public void addGraph(Graph graph) {
		graphs.put(graph.getName(), graph);
	}

	/** The graph registered under that name, null when there is none. */
	public Graph getGraph(String name) {
		return graphs.get(name);
	}
}
