// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.log;

import com.midadex.framework.ast.ASTDocument;

/**
 * The host's log: every line goes to standard error, so that a task's output files stay clean.
 */
public class CoreLogger {

	public static void info(String message) {
		System.err.println("INFO    " + message);
	}

	public static void warning(String message) {
		System.err.println("WARNING " + message);
	}

	public static void showWarning(String message, String locator) {
		warning(message + " : " + locator);
	}

	public static void error(String message) {
		System.err.println("ERROR   " + message);
	}

	public static void error(Exception e) {
		error(String.valueOf(e));
	}

	public static void captureException(Exception e) {
		error(e);
	}

	public static void println(String message) {
		System.err.println(message);
	}

	/**
	 * The host keeps a history of each document's versions; here only the step is logged.
	 */
	public static void updateHistory(ASTDocument dom) {
		info("history updated");
	}
}
