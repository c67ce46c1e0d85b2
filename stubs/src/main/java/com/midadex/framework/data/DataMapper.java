// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.data;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.midadex.framework.container.NameValueListPairData;
import com.midadex.framework.metrics.ITaskSupport;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Reads the data files that a run names by parameters.
 */
public class DataMapper {

	private static final DataMapper instance = new DataMapper();

	public static DataMapper getInstance() {
		return instance;
	}

	/** The JSON object (abbreviation to business words) at the path the parameter gives; empty when unset. */
	public NameValueListPairData getBusinessAbbrivations(ITaskSupport support, String parameterName) throws IOException {
		NameValueListPairData data = new NameValueListPairData();
		String path = support.getParameterValue(parameterName);
		if (!path.isEmpty()) {
			Map<?, ?> values = new ObjectMapper().readValue(new File(path), Map.class);
			for (Map.Entry<?, ?> entry : values.entrySet()) {
				data.put(entry.getKey().toString(), String.valueOf(entry.getValue()));
			}
		}
		return data;
	}
}
