/*
 * Maps an include element's text to a file-system name by replacing every backslash with a dollar
 * sign, e.g. A\B becomes A$B.
 */
package com.midadex.lang.pl1.task;

import com.midadex.framework.ast.ASTElement;

public class Pl1Utils {

	public static String getFilesystemName(ASTElement include) {
		
		return include.getAttribute("text").replaceAll("\\\\", "\\$");	
	}

}
