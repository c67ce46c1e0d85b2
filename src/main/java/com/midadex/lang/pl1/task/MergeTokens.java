/*
 * Wraps source and target in a CobolSupport and hands the merge to MergeTokensImpl, returning its
 * TaskStatus as this task's result.
 */
package com.midadex.lang.pl1.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.CobolSupport;
import com.midadex.lang.pl1.task.impl.MergeTokensImpl;

public class MergeTokens implements IFrameworkGraphene, CoreConstants {

	@Override
	public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception {
		
		// The class holds no fields, and a new support and implementation are built for every
		// call, so no state carries between executions.
		ITaskSupport support = new CobolSupport(source, target);
		
		MergeTokensImpl mergeTokens = new MergeTokensImpl();
		
		return mergeTokens.execute(support);
	}

}
