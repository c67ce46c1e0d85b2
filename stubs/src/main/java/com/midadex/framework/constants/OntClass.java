// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.constants;

/**
 * The ontology classes a vertex can belong to.
 */
public enum OntClass {
	ABSTRACTTARGET, CLASS, CLASSIFIER, COMMENT, COMPOUNDTYPE, COMPUTATIONALDEFINITION, COMPUTATIONALDIRECTIVE,
	COMPUTATIONALLOGIC, CONTAINER, ENTITY, EXCEPTIONBLOCK, EXTERNALRESOURCE, FIELD, MODULE, MODULEFRAGMENT, PACKAGE,
	PARAMETER, QUEUE, RETURN, SATTELITEREPOSITORY, TOKEN, TRANSFERPOINT, TRANSFERTARGET, VARIABLE;

	/** The class's name as graphs and RDF write it, e.g. "MODULE". */
	public static String getName(OntClass ontClass) {
		return ontClass.name();
	}
}
