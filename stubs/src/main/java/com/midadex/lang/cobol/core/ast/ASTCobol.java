// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.lang.cobol.core.ast;

import com.midadex.framework.ast.ASTDocument;

import java.io.IOException;
import java.io.InputStream;

/**
 * The token document of a legacy source, read from the XML the tokenizer wrote.
 */
public class ASTCobol extends ASTDocument {

	public ASTCobol(InputStream is) throws IOException {
		super(is);
	}
}
