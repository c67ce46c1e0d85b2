/*
 * Runs the PL/I structuring step on one source, choosing a processor mode from the processor-mode
 * parameter and passing the file name without its extension to the analyzer. A valid result is
 * saved as the target. An invalid one instead produces two supplemental outputs: the serialized
 * tree, and a copy of the source code read from the source-code-path reader. Whenever nothing is
 * thrown, the task returns a new, empty status.
 */
package com.midadex.lang.pl1.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.enumeration.OptimizationLevel;
import com.midadex.framework.enumeration.ProcessorMode;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.task.TaskErrorState;
import com.midadex.framework.vertex.exception.FatalTaskException;
import com.midadex.framework.vertex.support.VertexTask;
import com.midadex.lang.pl1.task.AnalyzePl1Structure;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class Pl1StructureImpl extends VertexTask implements IStandaloneTask, CoreConstants {

	public TaskStatus execute(ITaskSupport support) throws FileNotFoundException {

		TaskStatus result = new TaskStatus();

		OptimizationLevel optimizationLevel = OptimizationLevel.getOptimizationLevel(support.getParameterValue("processor-mode")); //$NON-NLS-1$
		ProcessorMode mode;
		// Optimization levels 1, 2 and 3 select full optimization, and every other level falls
		// through to the default mode.
		if (optimizationLevel == OptimizationLevel.LEVEL_1) {
			mode = ProcessorMode.FULL_OPTIMIZATION;
		} else if (optimizationLevel == OptimizationLevel.LEVEL_2) {
			mode = ProcessorMode.FULL_OPTIMIZATION;
		} else if (optimizationLevel == OptimizationLevel.LEVEL_3) {
			mode = ProcessorMode.FULL_OPTIMIZATION;
		} else {
			mode = ProcessorMode.DEFAULT;
		}

		String fileName = support.getFileName();
		// Only the last extension is removed, so PROG.PLI becomes PROG and A.B.PLI becomes A.B; a
		// name with no dot is used unchanged.
		if (fileName.contains(".")) { //$NON-NLS-1$
			fileName = StringUtils.substringBeforeLast(fileName, "."); //$NON-NLS-1$
		}

		TaskErrorState tes = new TaskErrorState();
		AnalyzePl1Structure structure = new AnalyzePl1Structure();
		try {
			ASTDocument ast = structure.structureDocument(support, fileName, testParameters(support.getSource(), "test-name", "test-value"), mode, tes); //$NON-NLS-2$
			if (tes.isValid()) {
				support.getTarget().save(ast);
			} else {

				support.getSupplementalPrintWriter("target-errors").print(ast.serialize(true)); //$NON-NLS-1$

				Reader reader = support.getSupplementalFileReader("source-code-path");
				try {
					PrintWriter writer = support.getSupplementalPrintWriter("target-error-case-1");
					IOUtils.copy(reader, writer);
				} catch (IOException e) {
					CoreLogger.captureException(e);
				}
			}
		} catch (Exception e) {
			CoreLogger.captureException(e);
			String message = e.getMessage();
			if (message != null && message.contains("NOT IMPLEMENTED")) { //$NON-NLS-1$
				throw new FatalTaskException(e);
			}
		}

		return result;
	}

	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}

}
