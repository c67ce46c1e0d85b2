// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.utilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FilenameUtils;

/**
 * File names, paths and copies.
 */
public class FileUtilities {

	/** "a/B.pli" gives "a/B"; a name without extension is unchanged. */
	public static String removeExtension(String fileName) {
		return FilenameUtils.removeExtension(fileName);
	}

	/**
	 * Forward slashes only, with or without a leading and a trailing slash as asked, e.g. "inc\x" with
	 * (true, false) gives "/inc/x".
	 */
	public static String cannonicalizePath(String path, boolean leadingSeparator, boolean trailingSeparator) {
		String result = path.replace('\\', '/');
		result = result.replaceAll("^/+", "").replaceAll("/+$", "");
		if (leadingSeparator) {
			result = "/" + result;
		}
		if (trailingSeparator && !result.endsWith("/")) {
			result = result + "/";
		}
		return result;
	}

	public static void copyFile(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The file's text read in one encoding and handed on as bytes in another; a missing file throws FileNotFoundException. */
	public static ByteArrayInputStream getByteArrayInputStream(File file, String encodingIn, String encodingOut) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			String content = new String(in.readAllBytes(), Charset.forName(encodingIn));
			return new ByteArrayInputStream(content.getBytes(Charset.forName(encodingOut)));
		}
	}
}
