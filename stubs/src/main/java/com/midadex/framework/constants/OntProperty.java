// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.constants;

/**
 * The edge types of a graph; an edge type with an inverse is recorded on its target as well.
 */
public enum OntProperty {
	ACCESSES(null), CALLS("CALLED_BY"), CALLED_BY("CALLS"), CALLS_ON_ERROR(null), JUMP("JUMP_FROM"), JUMP_FROM("JUMP"),
	IMPORTS("IMPORTED_BY"), IMPORTED_BY("IMPORTS"), CONTAINS("CONTAINED_BY"), CONTAINED_BY("CONTAINS"),
	NEXT_IN_SEQUENCE("PREVIOUS_IN_SEQUENCE"), PREVIOUS_IN_SEQUENCE("NEXT_IN_SEQUENCE"), NEXT_IN_SEQUENCE_IF_TRUE(null),
	NEXT_IN_SEQUENCE_IF_FALSE(null), NEXT_PARAMETER(null), DEFINES("DEFINED_BY"), DEFINES_CLASSIFIER("DEFINED_BY"),
	DEFINED_BY("DEFINES"), DEFINES_VARIABLE("VARIABLE_DEFINED_BY"), VARIABLE_DEFINED_BY("DEFINES_VARIABLE"),
	DEFINES_BEHAVIOUR("BEHAVIOUR_DEFINED_BY"), BEHAVIOUR_DEFINED_BY("DEFINES_BEHAVIOUR"), DATA_TYPE_DEFINED_BY(null),
	VALUE_CALCULATED_BY(null), HAS_RETURN_TYPE(null), HAS_COMMENT(null), DETAILS_AT(null), EXTENDS(null), HOLDS(null),
	OVERWRITES(null), CREATE(null), READ(null), UPDATE(null), DELETE(null);

	private final String inverse;

	OntProperty(String inverse) {
		this.inverse = inverse;
	}

	/** The edge type recorded on the target, null when there is none. */
	public OntProperty getInverse() {
		return inverse == null ? null : valueOf(inverse);
	}

	/** The property's name as graphs and RDF write it, e.g. "CALLS". */
	public static String getName(OntProperty property) {
		return property.name();
	}
}
