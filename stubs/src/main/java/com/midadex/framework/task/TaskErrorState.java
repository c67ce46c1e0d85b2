// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.task;

/**
 * Whether a task's run stayed valid; a pass that finds a fault marks it invalid.
 */
public class TaskErrorState {

	private boolean valid = true;

	public boolean isValid() {
		return valid;
	}

	public void setInvalid() {
		valid = false;
	}
}
