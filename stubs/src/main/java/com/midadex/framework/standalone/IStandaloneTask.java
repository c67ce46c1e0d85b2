// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.standalone;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.metrics.ITaskSupport;

/**
 * A task implementation that works through a task support.
 */
public interface IStandaloneTask {

	TaskStatus execute(ITaskSupport support) throws Exception;

	/** Whether the host runs it once for all files. */
	boolean isRunOnce();

	/** Whether the host runs it even when an earlier step stopped the file. */
	boolean isAlwaysExecute();
}
