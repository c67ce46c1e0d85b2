// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.louvain;

import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Community detection by modularity, the local-moving phase of the Louvain method.
 */
public class LouvainAnalysis {

	/**
	 * Takes the graph as undirected (a forward edge weighs one, self loops are left out), starts
	 * with each vertex alone and moves each vertex to the neighbouring community with the best
	 * modularity gain until no move helps. Writes one line per community, its vertices' base names
	 * separated by blanks, to the supplemental writer named targetName, and closes it.
	 */
	public static void getAnalysis(Graph graph, String targetName, ITaskSupport support) throws IOException {
		List<Vertex> vertices = new ArrayList<Vertex>();
		Map<Vertex, Integer> index = new HashMap<Vertex, Integer>();
		for (Iterator<Vertex> iter = graph.getIterator(); iter.hasNext();) {
			Vertex vertex = iter.next();
			index.put(vertex, vertices.size());
			vertices.add(vertex);
		}
		int n = vertices.size();
		List<Map<Integer, Double>> weights = new ArrayList<Map<Integer, Double>>();
		for (int i = 0; i < n; i++) {
			weights.add(new LinkedHashMap<Integer, Double>());
		}
		double[] degree = new double[n];
		double twiceTotal = 0;
		for (int i = 0; i < n; i++) {
			for (Edge edge : vertices.get(i).getEdgeList()) {
				Integer j = index.get(edge.getTargetVertex());
				if (!edge.isInverse() && j != null && j != i) {
					weights.get(i).merge(j, 1.0, Double::sum);
					weights.get(j).merge(i, 1.0, Double::sum);
					degree[i]++;
					degree[j]++;
					twiceTotal += 2;
				}
			}
		}
		int[] community = new int[n];
		double[] communityDegree = degree.clone();
		for (int i = 0; i < n; i++) {
			community[i] = i;
		}
		boolean moved = twiceTotal > 0;
		while (moved) {
			moved = false;
			for (int i = 0; i < n; i++) {
				int old = community[i];
				communityDegree[old] -= degree[i];
				Map<Integer, Double> links = new LinkedHashMap<Integer, Double>();
				for (Map.Entry<Integer, Double> weight : weights.get(i).entrySet()) {
					links.merge(community[weight.getKey()], weight.getValue(), Double::sum);
				}
				// the gain of joining c is the weight into c less what c's degree would expect
				int best = old;
				double bestGain = links.getOrDefault(old, 0.0) - communityDegree[old] * degree[i] / twiceTotal;
				for (Map.Entry<Integer, Double> link : links.entrySet()) {
					double gain = link.getValue() - communityDegree[link.getKey()] * degree[i] / twiceTotal;
					if (gain > bestGain + 1e-9) {
						best = link.getKey();
						bestGain = gain;
					}
				}
				community[i] = best;
				communityDegree[best] += degree[i];
				moved |= best != old;
			}
		}
		Map<Integer, StringBuilder> lines = new LinkedHashMap<Integer, StringBuilder>();
		for (int i = 0; i < n; i++) {
			StringBuilder line = lines.get(community[i]);
			if (line == null) {
				lines.put(community[i], new StringBuilder(vertices.get(i).getBaseName()));
			} else {
				line.append(' ').append(vertices.get(i).getBaseName());
			}
		}
		PrintWriter out = support.getSupplementalPrintWriter(targetName);
		for (StringBuilder line : lines.values()) {
			out.println(line);
		}
		support.flushAndClose(out);
	}
}
