// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework;

/**
 * The status a task hands back to the host; SUCCESS unless the task sets another result.
 */
public class TaskStatus {

	private TaskResultState result = TaskResultState.SUCCESS;

	public TaskResultState getResult() {
		return result;
	}

	public void setResult(TaskResultState result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return result.name();
	}
}
