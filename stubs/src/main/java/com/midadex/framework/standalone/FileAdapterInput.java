// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.standalone;

import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;
import com.midadex.framework.vertex.persistence.rdf.VertexLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * The runner's source: one file on disk and the run's parameters.
 */
public class FileAdapterInput implements IAdapterInput {

	private final File file;
	private final Map<String, String> parameters;

	public FileAdapterInput(File file, Map<String, String> parameters) {
		this.file = file.getAbsoluteFile();
		this.parameters = parameters;
	}

	public String getParameterValue(String name) {
		return parameters.getOrDefault(name, "");
	}

	public String getFileName() {
		return file.getName();
	}

	public String getExtension() {
		return FilenameUtils.getExtension(file.getName());
	}

	public String getRoot() {
		return getRootDirectory();
	}

	public String getRootDirectory() {
		String root = getParameterValue("root");
		return root.length() > 0 ? root : file.getParent();
	}

	public String getRelativePath() {
		return new File(getRootDirectory()).getAbsoluteFile().toPath().relativize(file.toPath()).toString().replace('\\', '/');
	}

	public String getEncoding() {
		String encoding = getParameterValue("encoding");
		return encoding.length() > 0 ? encoding : "UTF-8";
	}

	public InputStream getStream() throws IOException {
		return new ByteArrayInputStream(Files.readAllBytes(file.toPath()));
	}

	public Graph loadAsGraph(VertexPersistence persistence) throws Exception {
		Graph graph = VertexFactory.getInstance().createGraph(persistence, getRelativePath());
		new VertexLoader(graph).loadContent(getStream());
		return graph;
	}
}
