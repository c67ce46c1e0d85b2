/*
 * Loads the input as an extended-memory vertex graph and has VertexAnalyseBlocks resolve its
 * blocks against the input's file name. It then writes that same graph object as XML to the target
 * writer. The returned TaskStatus is a fresh one that execute never alters.
 */
package com.ibm.arc.lang.pl1.task;

import com.ibm.arc.lang.pl1.process.ast.VertexAnalyseBlocks;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.VertexPersistence;

public class VertexStructureBlocks implements IFrameworkGraphene {

	@Override
	public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception {
		
		TaskStatus result = new TaskStatus();
		
		Graph graph = source.loadAsGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX);

		String fileName = source.getFileName();
		
		VertexAnalyseBlocks astVertex = new VertexAnalyseBlocks(graph);
		
		// Block resolution must run before toXML, so the XML is written only after the analysis
		// has worked on the shared graph.
		astVertex.resolveBlocks(fileName);
		
		graph.toXML(target.getPrintWriter());
		
		return result;
	}

}
