// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.enumeration;

/**
 * The optimization level a run asks for by the parameter processor-mode, e.g. "LEVEL_2" or "2".
 */
public enum OptimizationLevel {
	LEVEL_1, LEVEL_2, LEVEL_3;

	/** The level named by the value, null when it names none. */
	public static OptimizationLevel getOptimizationLevel(String value) {
		for (OptimizationLevel level : values()) {
			if (level.name().equalsIgnoreCase(value) || level.name().equals("LEVEL_" + value)) {
				return level;
			}
		}
		return null;
	}
}
