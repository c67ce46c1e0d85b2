// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.constants;

/**
 * Constants shared by the tasks.
 */
public interface CoreConstants {

	/** The category of a file's root classifier. */
	String ROOT = "root";
}
