/*
 * Runs DataSchema.addSchema on the input stream together with the input's file name and sets the
 * returned stream as the target's output. The status is left at its default.
 */
package com.ibm.arc.lang.pl1.task;

import com.ibm.arc.lang.pl1.process.ast.DataSchema;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;

import java.io.InputStream;

public  class StructureSchema implements IFrameworkGraphene, CoreConstants {

	public TaskStatus execute(IAdapterInput source, IAdapterOutput target,
			IEnvironment parm) throws Exception {
		TaskStatus arcResult = new TaskStatus();
		
				
		InputStream isSource = source.getStream();
		InputStream isTarget = null;
		String fileName = source.getFileName();
			
		// The file name is passed with its extension, unlike tasks that strip it.
		isTarget = DataSchema.addSchema(isSource, fileName);
		
		
		target.setStream(isTarget);

		
		return arcResult;
	}
}
