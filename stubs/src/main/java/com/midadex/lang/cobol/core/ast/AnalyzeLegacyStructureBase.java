// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.lang.cobol.core.ast;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.enumeration.ProcessorMode;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.task.TaskErrorState;

/**
 * Base of the passes that structure a legacy program's tokens into an AST.
 */
public abstract class AnalyzeLegacyStructureBase {

	protected static final String[] _VALID_FILE_CONTROL_INSTRUCTIONS = { "select", "assign-to", "organization", "access-mode", "record-key", "file-status" };
	protected static final String[] _COBOL_INSTRUCTIONS = { "move", "perform", "if", "evaluate", "call", "goto", "compute", "display", "read", "write" };

	protected String _fileName = null;

	public abstract ASTDocument structureDocument(ITaskSupport support, String fileInput, boolean showLineNumbers, ProcessorMode mode, TaskErrorState tes) throws Exception;
}
