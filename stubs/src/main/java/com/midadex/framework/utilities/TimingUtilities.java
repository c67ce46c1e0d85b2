// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.utilities;

import com.midadex.framework.log.CoreLogger;

/**
 * Logs the time since it was made, when switched on.
 */
public class TimingUtilities {

	private final boolean active;
	private final long start = System.currentTimeMillis();

	public TimingUtilities(boolean active) {
		this.active = active;
	}

	public void printElapsedTime(String step) {
		if (active) {
			CoreLogger.info(step + " : " + (System.currentTimeMillis() - start) + " ms");
		}
	}
}
