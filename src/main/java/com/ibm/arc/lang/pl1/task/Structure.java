/*
 * Hands the input stream to AnalyzeStructure and sets the stream returned by structureDocument as
 * the target's output. The status stays at its default, and exceptions reach the caller.
 */
package com.ibm.arc.lang.pl1.task;

import com.ibm.arc.lang.pl1.process.ast.AnalyzeStructure;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;

import java.io.InputStream;

public  class Structure implements IFrameworkGraphene, CoreConstants {

	public TaskStatus execute(IAdapterInput source, IAdapterOutput target,
			IEnvironment parm) throws Exception {
		TaskStatus arcResult = new TaskStatus();
		
		
		InputStream isSource = source.getStream();
		InputStream isTarget = null;
		
		AnalyzeStructure structure = new AnalyzeStructure(isSource);
		// Any stream structureDocument returns, including null, is passed straight to the target.
		isTarget = structure.structureDocument();
		target.setStream(isTarget);

		return arcResult;
	}
	
}
