// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.exception;

/**
 * An action on a graph that is not allowed.
 */
public class VertexInvalidActionException extends Exception {

	private static final long serialVersionUID = 1L;

	public VertexInvalidActionException(String message) {
		super(message);
	}
}
