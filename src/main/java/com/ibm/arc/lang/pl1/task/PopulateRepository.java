/*
 * Fills the shared graph named by "vertex-field" from one input. It builds an ASTDocument from the
 * source and hands it with the graph to RepositoryPopulation, which populates using the input's
 * relative path and the target. A missing graph only logs a warning, and the default status is
 * still returned; exceptions propagate.
 */
package com.ibm.arc.lang.pl1.task;

import com.ibm.arc.lang.pl1.populate.RepositoryPopulation;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;

public  class PopulateRepository implements IFrameworkGraphene, CoreConstants {
	
	public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception {
		TaskStatus arcResult = new TaskStatus();
		String fieldID = source.getParameterValue("vertex-field");
		Graph axiomField = GraphContainer.getInstance().getGraph(fieldID);
	
		if (axiomField != null) {
			ASTDocument dom = new ASTDocument(source);
			if ( dom != null ) {
							
				String filePath = source.getRelativePath();
				RepositoryPopulation repositoryPopulation = new RepositoryPopulation(axiomField, dom);
			
				repositoryPopulation.populate(filePath, target);
				
			}
		} else {
			// No error status is set, so later tasks still run with this input unprocessed.
			CoreLogger.warning("axiom field =\"" + fieldID + "\" does not exist!" );
		}
		return arcResult;
	}
	
}
