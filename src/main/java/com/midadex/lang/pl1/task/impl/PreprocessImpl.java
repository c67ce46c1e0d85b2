/*
 * Cleans fixed-form PL/I source and prints one output line for each input line. Quoted literals
 * are masked first, so comment marks and semicolons inside them are ignored. Each line is then cut
 * to 72 columns, stripped of comments, cut after its first semicolon and cleared of five-digit
 * leading sequence numbers, and its literals are restored. The blockComment flag carries across
 * lines, so text inside a multi-line comment is dropped.
 */
package com.midadex.lang.pl1.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PreprocessImpl implements IStandaloneTask {

	public TaskStatus execute(ITaskSupport support) throws Exception {

		FileWalker fw = new FileWalker(support.getSource().getStream());
		PrintWriter out = support.getPrintWriter();

		boolean blockComment = false;

		while (fw.hasNext()) {
			String lineInitial = fw.next();

			// quoted literals in order of appearance, masked with same-length placeholders
			List<String> quoted = new ArrayList<String>();

			String sq = StringUtils.substringBetween(lineInitial, "'", "'"); //$NON-NLS-1$ //$NON-NLS-2$
			while (sq != null) {
				String orig = "'" + sq + "'"; //$NON-NLS-1$ //$NON-NLS-2$
				// The placeholder is as long as the literal, so 'AB' becomes $&&$, and the cut at
				// 72 and the index 60 test still measure the original columns.
				String repl = "$" + StringUtils.repeat("&", sq.length()) + "$"; //$NON-NLS-1$ //$NON-NLS-2$
				quoted.add(orig);
				lineInitial = StringUtils.replaceOnce(lineInitial, orig, repl);
				sq = StringUtils.substringBetween(lineInitial, "'", "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			String lineStart;
			if (blockComment) {
				if (lineInitial.contains("*/")) { //$NON-NLS-1$
					blockComment = false;
					lineStart = StringUtils.substringAfter(lineInitial, "*/"); //$NON-NLS-1$
				} else {
					lineStart = "";
				}
			} else {
				if (lineInitial.length() < 7) {
					lineStart = "      "; //$NON-NLS-1$
				} else if (lineInitial.length() < 72) {
					lineStart = lineInitial;
				} else {
					lineStart = lineInitial.substring(0,72);
				}
			}

			String lineNoComments;
			if (lineStart.contains("*/")) { //$NON-NLS-1$
				int index = lineStart.indexOf("*/"); //$NON-NLS-1$
				if (index > 60) {
					lineNoComments = StringUtils.substringBefore(lineStart, "/*"); //$NON-NLS-1$
				} else {
					lineNoComments = lineStart.replaceAll("/\\*.*?\\*/",""); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				lineNoComments = lineStart.replaceAll("/\\*.*?\\*/",""); //$NON-NLS-1$ //$NON-NLS-2$
			}

			String lineFinal;
			if (lineNoComments.contains("/*")) { //$NON-NLS-1$
				blockComment = true;
				lineFinal = StringUtils.substringBefore(lineNoComments, "/*"); //$NON-NLS-1$
			} else if (lineNoComments.contains(";")) { //$NON-NLS-1$
				lineFinal = StringUtils.substringBefore(lineNoComments, ";") + ";"; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				lineFinal = lineNoComments;
			}

			String lineOut;
			// Five leading digits mark a sequence area, and the first six characters become
			// spaces, so 12345 X=1; turns into six spaces followed by X=1;.
			if (lineFinal.length() > 6 && StringUtils.isNumeric(lineFinal.subSequence(0, 5))) {
				lineOut = "      " + lineFinal.substring(6); //$NON-NLS-1$
			} else {
				lineOut = lineFinal;
			}

			String result;
			if (lineOut.length() > 6 && lineOut.charAt(6) == '*') {
				result = ""; //$NON-NLS-1$
			} else if (lineOut.contains("**")) { //$NON-NLS-1$
				result = StringUtils.substringBefore(lineOut, "**"); //$NON-NLS-1$
			} else if (lineOut.contains("##\\")) { //$NON-NLS-1$
				result = StringUtils.substringBefore(lineOut, "##\\"); //$NON-NLS-1$
			} else {
				result = lineOut;
			}
			
			// Placeholders are restored in the order the literals were found; one that has been
			// cut away is not found, and that literal is not restored.
			for (String orig : quoted) {
				result = StringUtils.replaceOnce(result, "$" + StringUtils.repeat("&", orig.length() - 2) + "$", orig); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			
			out.println(result);

		}

		support.flushAndClose(out);
		return new TaskStatus();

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
