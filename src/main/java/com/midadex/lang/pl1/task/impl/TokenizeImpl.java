/*
 * Passes one source stream to a Pl1SemanticProcessor, whose constructor alone does the work,
 * writing to the task's output with the upper-cased file name as prefix; the writer is then
 * flushed and closed.
 */
package com.midadex.lang.pl1.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.lang.pl1.task.Pl1SemanticProcessor;

import java.io.PrintWriter;

public class TokenizeImpl implements IStandaloneTask {

	public TaskStatus execute(ITaskSupport support) throws Exception {

		TaskStatus result = new TaskStatus();

		String prefix = support.getFileName().toUpperCase();
		PrintWriter out = support.getPrintWriter();
		
		new Pl1SemanticProcessor(support.getSource().getStream(), out, prefix);
		support.flushAndClose(out);
		return result;
	}

	public boolean isRunOnce() {
		return false;
	}

	public boolean isAlwaysExecute() {
		return false;
	}

}
