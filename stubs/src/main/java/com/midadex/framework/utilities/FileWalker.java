// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

/**
 * Walks a text line by line, the line ends left out.
 */
public class FileWalker {

	private final BufferedReader reader;
	private String nextLine;

	public FileWalker(InputStream stream) throws IOException {
		this(new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)));
	}

	public FileWalker(StringBuffer content) throws IOException {
		this(new BufferedReader(new StringReader(content.toString())));
	}

	public FileWalker(File file) throws IOException {
		this(new FileInputStream(file));
	}

	private FileWalker(BufferedReader reader) throws IOException {
		this.reader = reader;
		nextLine = reader.readLine();
	}

	public boolean hasNext() {
		return nextLine != null;
	}

	public String next() throws IOException {
		String line = nextLine;
		nextLine = reader.readLine();
		return line;
	}

	public void close() {
		try {
			reader.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}
}
