/*
 * Tokenizes one input by delegating to TokenizeImpl through a CobolSupport built over source and
 * target. The IEnvironment argument is ignored, and the implementation's TaskStatus is returned
 * directly.
 */
package com.midadex.lang.pl1.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.CobolSupport;
import com.midadex.lang.pl1.task.impl.TokenizeImpl;

public class Tokenize implements IFrameworkGraphene {

	@Override
	public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception {
		
		ITaskSupport support = new CobolSupport(source, target);
		
		TokenizeImpl task = new TokenizeImpl();
		
		return task.execute(support);
	}

}
