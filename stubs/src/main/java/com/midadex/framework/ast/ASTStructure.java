// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.ast;

/**
 * Base of a structure analysis: holds the document it works on.
 */
public class ASTStructure {

	protected ASTDocument _ast;

	public ASTStructure(ASTDocument ast) {
		_ast = ast;
	}
}
