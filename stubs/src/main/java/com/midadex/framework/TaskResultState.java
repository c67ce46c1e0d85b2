// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework;

/**
 * Outcome of a task run as the host reads it.
 */
public enum TaskResultState {
	SUCCESS, TERMINATE, EXCEPTION
}
