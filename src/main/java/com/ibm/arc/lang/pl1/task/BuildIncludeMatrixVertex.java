/*
 * Looks up the shared graph named by the "vertex-field" parameter, loads the input file as an
 * in-memory graph, and lets IncludeMatrix parse that graph against the shared one using the
 * input's file name. The local graph is then written to the target as RDF. When no graph has that
 * name, nothing is parsed or written, and the default status is returned.
 */
package com.ibm.arc.lang.pl1.task;

import com.ibm.arc.lang.pl1.process.token.IncludeMatrix;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;
import com.midadex.framework.vertex.factory.VertexPersistence;

public  class BuildIncludeMatrixVertex implements IFrameworkGraphene, CoreConstants {

	/**
	 * Synchronized, so two calls on one instance run one after the other.
	 */
	public synchronized TaskStatus execute(IAdapterInput source,
			IAdapterOutput target, IEnvironment parm) throws Exception {
		
		
	
		TaskStatus arcResult = new TaskStatus();
		
		Graph axiomField = GraphContainer.getInstance().getGraph(source.getParameterValue("vertex-field"));
		if (axiomField != null) {
		
			String name = source.getFileName();
		
			Graph sourceGraph = source.loadAsGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX);
					
			IncludeMatrix includeMatrix = new IncludeMatrix();
			includeMatrix.parse(sourceGraph,axiomField, name);
			// The local graph is written only after parse returns, so anything parse added to it
			// is included.
			sourceGraph.toRDF(target.getPrintWriter());
		}
		
		return arcResult;
	}

}
