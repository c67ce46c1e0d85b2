// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.constants;

/**
 * The named text properties a vertex can carry.
 */
public enum VertexProperty {
	ASSIGNMENTS, BASE_LINE_COUNT, CALLS, CATEGORY, CONDITIONS, CYCLOMATIC_COMPLEXITY, DERIVED_TYPE, DIMENSION, FILE,
	LINE_COUNT, MODIFIER, POSITION, PROCEDURES, STATE, TAG, TEXT, TYPE, VARIABLE_NAME
}
