// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.utilities;

/**
 * Holds one value handed to a pass.
 */
public class ContentContainer<T> {

	private final T content;

	public ContentContainer(T content) {
		this.content = content;
	}
}
