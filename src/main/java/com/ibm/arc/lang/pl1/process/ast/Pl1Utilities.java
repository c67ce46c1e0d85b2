package com.ibm.arc.lang.pl1.process.ast;

/**
 * Container for implementation specifics for PL/1
 *
 */
public class Pl1Utilities
{
    /**
     * Qualifies a label by its program, e.g. "PGM" and "L1" give "PGM.L1".
     */
    public static String getLabelID ( final String pgm, final String label )
    {
	final String result = pgm + "." + label;

	return result;
    }
}
