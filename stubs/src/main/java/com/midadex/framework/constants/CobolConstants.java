// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.constants;

/**
 * Constants shared by the language tasks.
 */
public interface CobolConstants {
}
