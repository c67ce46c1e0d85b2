// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.exception;

/**
 * A failure that ends the task and the run.
 */
public class FatalTaskException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FatalTaskException(Throwable cause) {
		super(cause);
	}
}
