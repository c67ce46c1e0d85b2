/*
 * Asks the VertexFactory singleton for an extended-memory graph keyed by the input's relative
 * path. When one comes back, it is written as RDF to the target writer. The TaskStatus is returned
 * unchanged either way.
 */
package com.ibm.arc.lang.pl1.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.utilities.FileUtilities;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;

public class VertexTokenize implements IFrameworkGraphene, CoreConstants {

	@Override
	public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception {
		
		TaskStatus result = new TaskStatus();
		
		Graph graph = VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX, source.getRelativePath());
		
		// A null graph skips all output, so the target gets no RDF for this input.
		if (graph != null) {

			FileUtilities.removeExtension(source.getRelativePath());
			
			graph.toRDF(target.getPrintWriter());
		}
				
		return result;
	}

}
