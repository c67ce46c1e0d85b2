// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.adapter;

/**
 * The host's environment handed to each task; the tasks of this project read nothing from it.
 */
public interface IEnvironment {
}
