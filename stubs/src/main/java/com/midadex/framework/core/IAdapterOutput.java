// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.core;

import com.midadex.framework.ast.ASTDocument;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

/**
 * Where a task writes its results.
 */
public interface IAdapterOutput {

	/** A writer on the target file. */
	PrintWriter getPrintWriter() throws IOException;

	/** A writer on a file below the target's folder, folders created. */
	PrintWriter getPrintWriter(String relativePath) throws IOException;

	/** The target gets the content of the stream from its start. */
	void setStream(InputStream stream) throws IOException;

	/** The target gets the document's XML. */
	void save(ASTDocument ast) throws IOException;

	String getExtension();

	String getRootDirectory();

	boolean isProductionMode();
}
