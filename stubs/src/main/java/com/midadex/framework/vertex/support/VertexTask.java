// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.vertex.support;

import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Base of the tasks that work on registered graphs.
 */
public class VertexTask {

	protected Graph getGraph(String name) {
		return GraphContainer.getInstance().getGraph(name);
	}

	/** A log beside the target, named after the source, e.g. A.pli.log. */
	protected PrintWriter getLogWriter(IAdapterInput source, IAdapterOutput target) throws IOException {
		return target.getPrintWriter(source.getFileName() + ".log");
	}

	/** True when the parameter named by the first name holds the value that the second one gives. */
	protected boolean testParameters(IAdapterInput source, String name, String value) {
		String actual = source.getParameterValue(name);
		return actual.length() > 0 && actual.equals(source.getParameterValue(value));
	}
}
