/*
 * Strips fixed-format layout from PL/I source and returns the text as a new stream. A first pass
 * drops column one, comment lines and blank lines. Only if IdentifyPl1.isPl1 finds no procedure in
 * that text does a second pass filter it by line length and column.
 */
package com.ibm.arc.lang.pl1.process.source;

import com.ibm.arc.lang.pl1.Pl1Constants;
import com.midadex.framework.utilities.FileWalker;
import com.midadex.framework.utilities.StreamUtilities;

import java.io.InputStream;

/***
 * SIMPLISTIC PREPROCESSOR
 *
 */

public class Preprocessor implements Pl1Constants {

	public synchronized static InputStream preprocessPL1 (InputStream sourceStream) throws Exception {

		// ###########################
		// # first check if FIXED format
		
		StringBuffer sb = new StringBuffer();
		FileWalker fw = new FileWalker(sourceStream);
		while (fw.hasNext()) { // blank 1st col
			String rLine = fw.next();
			
			// A line beginning with an asterisk is discarded outright.
			if (rLine.startsWith("*")) {
				rLine = "";// TOSSED
			} else if (rLine.length() > 72) {
				// Keeps indices 1 to 71, so an 80-character line becomes 71 characters, losing
				// column 1 and everything past column 72.
				rLine = rLine.substring(1, 72);
			} else if (rLine.length() > 0) {
				rLine = rLine.substring(1);
			}

			// trap and clear white space lines
			if (rLine.trim().length() != 0) { 
				sb.append(rLine);
				sb.append("\n" );
			}
		}
		
		String content = sb.toString();
		if (IdentifyPl1.isPl1(content) == false) {

			sb = new StringBuffer();
			fw = new FileWalker(new StringBuffer(content));
			while (fw.hasNext()) { // drop short lines and lines with '*' in column 6
				String rLine = fw.next();
				
				if (rLine.length() > 5) {
					if (rLine.charAt(5) ==  '*') {
						rLine = "";// TOSSED					
					} else {
						// append
						sb.append(rLine);
						sb.append("\n" );
					}
				}
			}
			
			content = sb.toString();
		}
		
		return StreamUtilities.stringToInputStream(content);
	}

}
