/*
 * Records which include fragments a module uses. parse first stores the module as a MODULE vertex,
 * which markGraph needs. It then scans the source graph for include tokens and resolves each to
 * the first identifier after it along NEXT_IN_SEQUENCE. That identifier's upper-cased text names a
 * MODULEFRAGMENT vertex, which the module IMPORTS. The include token also gets an IMPORTS edge to
 * the identifier, and VertexTokenInsert follows that edge later.
 */
package com.ibm.arc.lang.pl1.process.token;

import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.Iterator;

public class IncludeMatrix implements CoreConstants {

	Graph _axiomField = null;
	
	private Vertex  _moduleVertex = null;
	private String _moduleName = null;
		
	public void parse(Graph axiomSource, Graph axiomGraph, String moduleName) throws Exception {
		
		_moduleName = moduleName.toUpperCase();
		_moduleVertex = axiomGraph.findOrCreateVertex(OntClass.MODULE, _moduleName); 
		
		Iterator<Vertex> iter = axiomSource.getIterator();

		while (iter.hasNext()) {
			
			Vertex nodeVertex = iter.next();
			// process an include
			if (nodeVertex.testProperty(VertexProperty.TAG, "include")) {
				// name is next identifier
				Vertex nodeIdentifier = nodeVertex.getNextVertex(OntProperty.NEXT_IN_SEQUENCE);
				while (nodeIdentifier != null) {
					if (nodeIdentifier.testProperty(VertexProperty.TAG, "identifier")) {
						String includeName = nodeIdentifier.getProperty(VertexProperty.TEXT).toUpperCase();
						markGraph(includeName, axiomGraph);
						
						nodeVertex.addEdge(OntProperty.IMPORTS, nodeIdentifier);
						// Clearing the cursor stops the search at the first identifier; if none
						// follows, the walk ends at the end of the chain.
						nodeIdentifier = null;
					} else {
						nodeIdentifier = nodeIdentifier.getNextVertex(OntProperty.NEXT_IN_SEQUENCE);
					}
				}
			}
		}
	}
	

	private void markGraph(String includeName, Graph axiomGraph) throws Exception {
		Vertex axiomFragment = axiomGraph.findOrCreateVertex(OntClass.MODULEFRAGMENT, includeName);
		_moduleVertex.addEdge(OntProperty.IMPORTS, axiomFragment);
	}
	
	
}
