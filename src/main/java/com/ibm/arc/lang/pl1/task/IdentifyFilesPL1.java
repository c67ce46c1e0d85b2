/*
 * Acts as a filter. It reads the whole input stream into a string and asks IdentifyPl1 whether it
 * is PL/I. If so, the rewound stream is passed on unchanged; if not, the status becomes TERMINATE
 * and no output stream is set.
 */
package com.ibm.arc.lang.pl1.task;

import com.ibm.arc.lang.pl1.process.source.IdentifyPl1;
import com.midadex.framework.TaskResultState;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.utilities.StreamUtilities;

import java.io.InputStream;

public  class IdentifyFilesPL1 implements IFrameworkGraphene {

	public TaskStatus execute(IAdapterInput source, IAdapterOutput target,
			IEnvironment parm) throws Exception {
		
	
		TaskStatus arcResult = new TaskStatus();
		InputStream isSource = source.getStream();

		// The string copy is used only for this check; the output is the original stream object.
		if (IdentifyPl1.isPl1(StreamUtilities.InputStream2String(isSource))){
			// back to start, as the check has read the stream to its end
			StreamUtilities.reset(isSource);
			target.setStream(isSource);
		} else {
			arcResult.setResult(TaskResultState.TERMINATE);
		}
		
		return arcResult;
	}
}
