/*
 * Merges tokens into a per-file graph. The input is loaded as an in-memory graph, and VertexLoader
 * then reads the source stream into that same graph. Constraints are set on TOKEN, and
 * VertexTokenInsert adds tokens using the shared graph, the folder from "include-token-dir", and
 * the input's extension, root and encoding. The result is written as RDF, plus an XML copy when
 * the target is not in production mode.
 */
package com.ibm.arc.lang.pl1.task;

import com.ibm.arc.lang.pl1.process.token.VertexTokenInsert;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.constraint.SelfLoopConstraint;
import com.midadex.framework.vertex.constraint.UniquenessConstraint;
import com.midadex.framework.vertex.factory.GraphContainer;
import com.midadex.framework.vertex.factory.VertexPersistence;
import com.midadex.framework.vertex.persistence.rdf.VertexLoader;

public  class VertexMergeTokens implements IFrameworkGraphene, CoreConstants {

	public TaskStatus execute(IAdapterInput source, IAdapterOutput target,
			IEnvironment parm) throws Exception {
				
		TaskStatus arcResult = new TaskStatus();
	
		String includeDir = source.getParameterValue("include-token-dir");
		
		String fieldID = source.getParameterValue("vertex-field");
		Graph mainGraph = GraphContainer.getInstance().getGraph(fieldID);
		
		if (mainGraph != null) {
			
			Graph localGraph = source.loadAsGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX);
					
			VertexLoader axiomLoader  = new VertexLoader(localGraph);
			axiomLoader.loadContent(source.getStream());		
		
		
			VertexTokenInsert insert = new VertexTokenInsert();
			
			// The two uniqueness constraints, on NEXT_IN_SEQUENCE and on CONTAINS, are added
			// separately, together with a SelfLoopConstraint. All three are set before addTokens,
			// so they are in place for every token it inserts.
			localGraph.addBehaviour(OntClass.TOKEN,UniquenessConstraint.getInstance(new OntProperty[] {OntProperty.NEXT_IN_SEQUENCE}));
			localGraph.addBehaviour(OntClass.TOKEN,UniquenessConstraint.getInstance(new OntProperty[] {OntProperty.CONTAINS}));
			localGraph.addBehaviour(OntClass.TOKEN,new SelfLoopConstraint());
		
			insert.addTokens(mainGraph, localGraph, includeDir, source.getExtension(), source.getRoot(),source.getEncoding());
			
			localGraph.toRDF(target.getPrintWriter());
			
			
			if (!target.isProductionMode()) {
				// The relative path "/../../xml/" plus the file name plus ".xml" is passed to the
				// target, so A.pl1 gives a file ending in xml/A.pl1.xml.
				localGraph.toXML(target.getPrintWriter("/../../xml/" + source.getFileName()+ ".xml"));
			}
		}
		// If the shared graph is missing, all work is skipped and nothing is written, with no
		// warning logged.
		return arcResult;
	}
}
