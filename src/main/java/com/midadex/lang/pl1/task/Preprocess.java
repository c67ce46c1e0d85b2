/*
 * Delegates preprocessing of one input to PreprocessImpl, wrapping source and target in a
 * CobolSupport and passing back the TaskStatus it returns.
 */
package com.midadex.lang.pl1.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.standalone.CobolSupport;
import com.midadex.lang.pl1.task.impl.PreprocessImpl;

public class Preprocess implements IFrameworkGraphene {

	@Override
	public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception {
		
		CobolSupport support = new CobolSupport(source, target);
		
		PreprocessImpl task = new PreprocessImpl();
		
		// Any exception from the implementation propagates, as execute declares throws Exception.
		return task.execute(support);
	}

}
