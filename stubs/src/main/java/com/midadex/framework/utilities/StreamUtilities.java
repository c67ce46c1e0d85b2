// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Stream and text conversions, in UTF-8.
 */
public class StreamUtilities {

	public static String InputStream2String(InputStream stream) throws IOException {
		return IOUtils.toString(stream, StandardCharsets.UTF_8);
	}

	public static InputStream stringToInputStream(String content) {
		return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
	}

	/** Back to the stream's start where it supports mark. */
	public static void reset(InputStream stream) throws IOException {
		if (stream.markSupported()) {
			stream.reset();
		}
	}
}
