// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.core;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;

/**
 * A task plug-in: the host calls execute once per file.
 */
public interface IFrameworkGraphene {

	TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception;
}
