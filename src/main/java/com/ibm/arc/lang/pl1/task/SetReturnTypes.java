/*
 * Loads the input as an in-memory graph and has ReturnTypeSetter resolve it against the shared
 * graph named by "vertex-field", logging through VertexTask's writer. The local graph is then
 * written as RDF to the target.
 */
package com.ibm.arc.lang.pl1.task;

import com.ibm.arc.lang.pl1.populate.ReturnTypeSetter;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.VertexPersistence;
import com.midadex.framework.vertex.support.VertexTask;

public  class SetReturnTypes extends VertexTask implements IFrameworkGraphene, CoreConstants {
	
	public TaskStatus execute(IAdapterInput source, IAdapterOutput target,
			IEnvironment parm) throws Exception {
		
		TaskStatus arcResult = new TaskStatus();
		
		// load base graph
		Graph mainGraph = getGraph(source.getParameterValue("vertex-field"));
		
		Graph localGraph = source.loadAsGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX);

		ReturnTypeSetter resolver = new ReturnTypeSetter(mainGraph, localGraph );
		// The local graph is passed both to the constructor and to resolve, so it is the graph
		// resolve works on.
		resolver.resolve(localGraph, getLogWriter(source,target));
		
		// dump structured axiom graph
		localGraph.toRDF(target.getPrintWriter());
		
	
		return arcResult;
	
	}	
}
