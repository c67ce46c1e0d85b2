// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.data;

import com.midadex.framework.container.NameValueListPairData;
import com.midadex.framework.metrics.ITaskSupport;

/**
 * Reads the data files that a run names by parameters.
 */
public class DataMapper {

	private static final DataMapper instance = new DataMapper();

	public static DataMapper getInstance() {
		return instance;
	}

	public NameValueListPairData getBusinessAbbrivations(ITaskSupport support, String parameterName) {
		throw new UnsupportedOperationException("DataMapper.getBusinessAbbrivations");
	}
}
