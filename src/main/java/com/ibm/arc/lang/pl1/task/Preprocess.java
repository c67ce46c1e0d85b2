/*
 * Passes the input stream through Preprocessor.preprocessPL1 and sets the returned stream as the
 * target's output. The status stays at its default.
 */
package com.ibm.arc.lang.pl1.task;

import com.ibm.arc.lang.pl1.process.source.Preprocessor;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;

import java.io.InputStream;

public  class Preprocess implements IFrameworkGraphene {

	public TaskStatus execute(IAdapterInput source, IAdapterOutput target,
			IEnvironment parm) throws Exception {
		TaskStatus arcResult = new TaskStatus();
		
				
		InputStream isSource = source.getStream();		
		// The source stream is handed over whole; nothing here closes it.
		InputStream isPre1 = Preprocessor.preprocessPL1(isSource);
	
		target.setStream(isPre1);	
		
		return arcResult;
	}
}
