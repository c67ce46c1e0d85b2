/*
 * Wraps the input stream in AnalyseVertexLogic and sets the stream returned by rightEdge, called
 * with the input's file name, as the target's output. The status is never changed from its default
 * here; exceptions pass to the caller.
 */
package com.ibm.arc.lang.pl1.task;

import com.ibm.arc.lang.pl1.process.ast.AnalyseVertexLogic;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;

import java.io.InputStream;

public  class LogicThreads implements IFrameworkGraphene {

	public TaskStatus execute(IAdapterInput source, IAdapterOutput target,
			IEnvironment parm) throws Exception {
		
		TaskStatus arcResult = new TaskStatus();
		
		InputStream isSource = source.getStream();
		InputStream isTarget = null;
		String fileName = source.getFileName();
		
		AnalyseVertexLogic astVertex = new AnalyseVertexLogic( isSource);
		isTarget = astVertex.rightEdge(fileName);
		
		target.setStream(isTarget);
		return arcResult;
	}
}
