// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.ast;

/**
 * What ASTList.process does with each element of the list.
 */
public interface ASTCustomProcessor {

	void process(ASTElement elem);
}
