/*
 * Runs RepositoryPopulationMapTable2Copybook over the whole shared graph named by "vertex-field".
 * It reads nothing from the input stream and writes nothing to the target. A missing graph logs a
 * warning and leaves the status at its default.
 */
package com.ibm.arc.lang.pl1.task;

import com.ibm.arc.lang.pl1.populate.RepositoryPopulationMapTable2Copybook;
import com.midadex.framework.TaskResultState;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;

public  class PopulateRepositoryMapTable2Copybook implements IFrameworkGraphene, CoreConstants {
	
	public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm)  {
		TaskStatus arcResult = new TaskStatus();
		
		
		// Every exception is caught here: the status becomes EXCEPTION and the error is logged, so
		// execute declares no checked exception and callers must read the returned status.
		try {
			String fieldID = source.getParameterValue("vertex-field");
			Graph axiomField = GraphContainer.getInstance().getGraph(fieldID);
	
			if (axiomField != null) {
				RepositoryPopulationMapTable2Copybook repositoryPopulation = new RepositoryPopulationMapTable2Copybook(axiomField);
				repositoryPopulation.populate();	
			} else {
				CoreLogger.warning("axiom field =\"" + fieldID + "\" does not exist!" );
			}
		}catch (Exception e) {
			arcResult.setResult(TaskResultState.EXCEPTION);
			CoreLogger.error(e);
		}
		
		return arcResult;
	}
	
}
