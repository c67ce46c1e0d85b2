// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.core;

import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.io.IOException;
import java.io.InputStream;

/**
 * The file a task reads, with the run's parameters.
 */
public interface IAdapterInput {

	/** The value given for the parameter, "" when unset. */
	String getParameterValue(String name);

	/** The file's name with its extension. */
	String getFileName();

	/** The extension without the dot. */
	String getExtension();

	String getRoot();

	String getRootDirectory();

	/** The file's path below the root. */
	String getRelativePath();

	String getEncoding();

	/** A new stream over the whole file on each call. */
	InputStream getStream() throws IOException;

	/** The file read as RDF into a new graph named by the relative path. */
	Graph loadAsGraph(VertexPersistence persistence) throws Exception;
}
