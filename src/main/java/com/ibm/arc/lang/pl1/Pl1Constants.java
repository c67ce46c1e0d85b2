/*
 * Holds regular expressions used to find procedure labels and block comments in PL/I source.
 */
package com.ibm.arc.lang.pl1;

public interface Pl1Constants
{
	public static final String _PATTERN_PLI_PROC              = "^[\\s]*[A-Za-z_0-9]+[\\s]*[\\:][\\s]*[Pp][Rr][Oo][Cc]";
	public static final String _PATTERN_PLI_BLOCK_COMMENT     = "/\\*[\\s\\S]*?\\*/";
}
