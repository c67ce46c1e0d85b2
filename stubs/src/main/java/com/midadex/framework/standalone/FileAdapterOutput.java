// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.standalone;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.core.IAdapterOutput;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * The runner's target: one file on disk, and the writers opened on it or beside it, which the runner
 * closes after the task.
 */
public class FileAdapterOutput implements IAdapterOutput {

	private final File file;
	private final Map<String, String> parameters;
	private final Map<File, PrintWriter> writers = new LinkedHashMap<File, PrintWriter>();

	public FileAdapterOutput(File file, Map<String, String> parameters) {
		this.file = file.getAbsoluteFile();
		this.parameters = parameters;
	}

	public File getFile() {
		return file;
	}

	public PrintWriter getPrintWriter() throws IOException {
		return getPrintWriter(file);
	}

	/** The path lies below the target's folder, a leading separator too: "/../x" is x beside that folder. */
	public PrintWriter getPrintWriter(String path) throws IOException {
		return getPrintWriter(new File(file.getParentFile(), path));
	}

	PrintWriter getPrintWriter(File target) throws IOException {
		File key = target.getCanonicalFile();
		PrintWriter writer = writers.get(key);
		if (writer == null) {
			key.getParentFile().mkdirs();
			writer = new PrintWriter(Files.newBufferedWriter(key.toPath(), StandardCharsets.UTF_8));
			writers.put(key, writer);
		}
		return writer;
	}

	public void setStream(InputStream stream) throws IOException {
		file.getParentFile().mkdirs();
		Files.copy(stream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public void save(ASTDocument ast) throws IOException {
		getPrintWriter().print(ast.serialize());
	}

	public String getExtension() {
		return FilenameUtils.getExtension(file.getName());
	}

	public String getRootDirectory() {
		String root = parameters.getOrDefault("target-root", "");
		return root.length() > 0 ? root : file.getParent();
	}

	public boolean isProductionMode() {
		return "true".equals(parameters.get("production-mode"));
	}

	/** Flushes and closes every writer opened here. */
	public void close() {
		for (PrintWriter writer : writers.values()) {
			writer.close();
		}
		writers.clear();
	}
}
