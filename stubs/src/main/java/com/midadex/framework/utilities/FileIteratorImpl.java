// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.utilities;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

/**
 * Iterates the files below a folder, at any depth, that have the given extension.
 */
public class FileIteratorImpl implements Iterator<Object> {

	private final Iterator<File> files;

	public FileIteratorImpl(String root, String extension) {
		File folder = new File(root);
		Collection<File> found = folder.isDirectory() ? FileUtils.listFiles(folder, new String[] { extension }, true) : java.util.List.of();
		files = found.iterator();
	}

	public boolean hasNext() {
		return files.hasNext();
	}

	public Object next() {
		return files.next();
	}
}
