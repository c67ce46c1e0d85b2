/*
 * Splits one input stream that holds many members into separate output files. Each line is cut to
 * 75 characters. A line starting with the two marker characters names the next member: its first 8
 * characters give the file name, and the rest, lower-cased, gives the folder. Every other line
 * loses its first three characters and is buffered unless blank. writeToFile flushes the buffer at
 * each marker and once more at the end.
 */
package com.ibm.arc.lang.pl1.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.utilities.FileWalker;

import java.io.PrintWriter;

public  class ExtractSourceFiles implements IFrameworkGraphene {

	public TaskStatus execute(IAdapterInput source, IAdapterOutput target,
			IEnvironment parm) throws Exception {
		TaskStatus arcResult = new TaskStatus();
		
		String fileName = "";
		String module = "";
		char markerFirst = getCharFromHex("0002");
		char markerSecond = getCharFromHex("000F");
		StringBuffer sb = new StringBuffer();
		
		FileWalker fw = new FileWalker(  source.getStream());
		while (fw.hasNext()) { 
			String line = fw.next();
			// For example, an 80-character line keeps characters 0 to 74, so the last five columns
			// are dropped.
			if (line.length() > 75) line = line.substring(0,75);
			// a line starting with the 0x02 0x0F marker begins a new member
			if ((line.length() > 1) && (line.charAt(0) == markerFirst) && (line.charAt(1) == markerSecond)){
				// On the first marker, fileName is still empty, so this flush writes nothing.
				writeToFile(target,module, fileName, sb);
				// A marker on the last line keeps the previous name, but the buffer is reset, so
				// the final flush writes nothing.
				if (fw.hasNext()) {
					// trim also strips both marker characters, since they sort below a space; the
					// trimmed line needs at least 8 characters or substring throws.
					line = line.trim();
					fileName = line.substring(0,8).trim();
					module = line.substring(8).trim().toLowerCase();
				}
				sb = new StringBuffer();
			} 
			else {
				// Lines of three or more characters lose their first three, so a three-character
				// line becomes empty and is skipped; lines of one or two characters are kept
				// whole.
				if (line.length() > 2) line = line.substring(3);
				if (line.trim().length() != 0) {
					sb.append(line);
					sb.append("\n");
				}
			}
		}
		// the last member is written once its last line is in the buffer
		writeToFile(target,module, fileName, sb);
		return arcResult;
	}

	/**
	 * Writes nothing when either the buffer or the name is empty; otherwise the path is
	 * module/fileName plus the target's extension.
	 */
	private void writeToFile(IAdapterOutput target,String module, String fileName, StringBuffer sb) throws Exception {
		if ((sb.length() > 0) && (fileName.length() > 0)) {
			String relativePath = module + "/" + fileName + "." + target.getExtension();
			if (!isWithinOutput(relativePath)) {
				CoreLogger.warning("member path =\"" + relativePath + "\" leaves the output folder, skipped");
				return;
			}
			PrintWriter writer = target.getPrintWriter(relativePath);
			writer.write(sb.toString());
		}
	}
	/**
	 * Rejects the path if any segment split on / or \ trims to "..": "../x/A" fails, while
	 * "a..b/A" passes.
	 */
	private boolean isWithinOutput(String relativePath) {
		for (String part : relativePath.split("[/\\\\]")) {
			if (part.trim().equals("..")) return false;
		}
		return true;
	}
	private char getCharFromHex(String hex) {
		return (char) Integer.parseInt(hex, 16);
	}
}
