/*
 * Runs the structure step for one input by building a CobolSupport over source and target and
 * returning Pl1StructureImpl's TaskStatus. Although the class extends VertexTask, execute uses
 * none of its inherited members, so all the work rests on the implementation.
 */
package com.midadex.lang.pl1.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.metrics.TransitionalConstants;
import com.midadex.framework.standalone.CobolSupport;
import com.midadex.framework.vertex.support.VertexTask;
import com.midadex.lang.pl1.task.impl.Pl1StructureImpl;

public class Structure extends VertexTask implements IFrameworkGraphene, TransitionalConstants {

	@Override
	public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception {
		
		ITaskSupport support = new CobolSupport(source, target);
		
		Pl1StructureImpl task = new Pl1StructureImpl();
		
		return task.execute(support);
	}
}
