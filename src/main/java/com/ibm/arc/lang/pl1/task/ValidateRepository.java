/*
 * Runs RepositoryValidation over the whole shared graph named by "vertex-field". The input and
 * target are not read or written. A missing graph logs a warning, and a thrown exception turns the
 * status into EXCEPTION after being logged.
 */
package com.ibm.arc.lang.pl1.task;

import com.ibm.arc.lang.pl1.populate.RepositoryValidation;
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

public  class ValidateRepository implements IFrameworkGraphene, CoreConstants {
	
	public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm)  {
		TaskStatus arcResult = new TaskStatus();
		// Because every exception is caught, execute declares none, and a failed validation shows
		// only in the returned status.
		try {
			String fieldID = source.getParameterValue("vertex-field");
			Graph axiomField = GraphContainer.getInstance().getGraph(fieldID);
	
			if (axiomField != null) {
			    RepositoryValidation repositoryValidation = new RepositoryValidation(axiomField);
				repositoryValidation.validate();	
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
