// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.metrics;

/**
 * Constants of the tasks that run through a task support.
 */
public interface TransitionalConstants {
}
