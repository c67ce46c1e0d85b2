/*
 * Adapts SemanticProcessor for PL/I. The constructor hands stream, whitespace mode, case mode,
 * name, writer and prefix to the superclass unchanged, and both define hooks are left empty.
 */
package com.ibm.arc.lang.pl1.process.token;

import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.enumeration.CaseSensitivity;
import com.midadex.framework.enumeration.WhitespaceProcessing;
import com.midadex.framework.semantic.processor.SemanticProcessor;

import java.io.InputStream;
import java.io.PrintWriter;

public class PL1SemanticProcessorVertex extends SemanticProcessor implements CoreConstants {
	
	public PL1SemanticProcessorVertex(InputStream targetStream, WhitespaceProcessing includeblank, CaseSensitivity caseProcessing, String name, PrintWriter out, String prefix) throws Exception {
		super(targetStream, includeblank, caseProcessing, name, out, prefix);
	}

	// no tokens or keywords are defined
	protected void defineTokens() throws Exception { 	}
	protected void defineKeywords() { 	}


	
}
