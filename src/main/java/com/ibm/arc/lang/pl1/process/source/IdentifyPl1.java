package com.ibm.arc.lang.pl1.process.source;

import com.ibm.arc.lang.pl1.Pl1Constants;
import com.midadex.framework.utilities.StreamUtilities;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Analyze streams to determine 'possibly' a PL1 file
 */

public class IdentifyPl1 implements Pl1Constants {


	// #########################
	// # PUBLIC INTERFACES
	//
	/**
	 * Identify if it is Pl1File
	 * @param inStream
	 * @param defaultExt
	 * @return String (proposed extension)
	 * @throws Exception
	 */
	public static String findExtension(InputStream inStream, String defaultExt) throws Exception {
		// Returned unchanged unless the content matches the PL1 heuristic, in which case "pl1" is
		// proposed.
		String rc = defaultExt;
		
		if (isPl1(inStream)) { rc = "pl1" ; }
		
		// back to start
		StreamUtilities.reset(inStream);
		
		return rc;
	}

	
	// #########################
	// # IMPLEMENTATION
	//

	
	private static boolean isPl1(InputStream inStream) throws Exception {
		return isPl1(StreamUtilities.InputStream2String(inStream));
	}

	public synchronized static boolean isPl1(String content) throws Exception {
		boolean rc = false;

		// Newlines become a marker and later blanks, so the whole source is one line and the
		// anchored pattern below tests only its start.
		String source = content.replaceAll("\n", "\\&nl;").trim();
		
		Pattern pattern = Pattern.compile(_PATTERN_PLI_BLOCK_COMMENT);
		Matcher matcher = pattern.matcher(source);
		source = matcher.replaceAll("");		
		// turn newline markers back into blanks
		source = source.replaceAll("\\&nl;", " ").trim();


		// Matches only when the uncommented text begins with a label, a colon and PROC in any
		// case, e.g. "Main : proc".
		pattern = Pattern.compile(_PATTERN_PLI_PROC);
		matcher = pattern.matcher(source);
		
		// The first match decides; otherwise rc stays false.
		while (matcher.find()) {
			return true;
		}
		
		
		return rc;
	}



	

}
