package com.midadex.lang.pl1.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.utilities.FileUtilities;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;

public class CopyImports implements IFrameworkGraphene, CoreConstants {

	@Override
	public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception {

		// The graph is looked up by the name in the "vertex-field" parameter, so that parameter
		// must name a graph the container already holds.
		Graph graph = GraphContainer.getInstance().getGraph(source.getParameterValue("vertex-field"));
		
		TaskStatus result = new TaskStatus();
		
		// Only files registered as a module fragment, by their name without extension as the includes
		// name them, are passed through; other files get no output stream.
		if (graph.findVertex(OntClass.MODULEFRAGMENT, FileUtilities.removeExtension(source.getFileName())) != null) {

			target.setStream(source.getStream());
		}
		
		return result;
	}

}
