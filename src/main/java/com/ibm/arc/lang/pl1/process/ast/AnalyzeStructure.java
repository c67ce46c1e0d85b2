/*
 * Parses an input stream into an AST document, passing false as the second ASTDocument argument,
 * and hands it to the ASTStructure base. structureDocument returns that document as a new stream.
 */
package com.ibm.arc.lang.pl1.process.ast;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTStructure;
import com.midadex.framework.utilities.TimingUtilities;

import java.io.InputStream;

public class AnalyzeStructure extends ASTStructure
{
    private static final String CURSOR_FOR = "cursor-for";

    /**
     * Creates a new AnalyzeStructure object.
     */
    public AnalyzeStructure ( final InputStream is ) throws Exception
    {
	super ( new ASTDocument ( is, false ) );
    }

    private final String SKIP = "skip";


    public InputStream structureDocument () throws Exception
    {
	final TimingUtilities timings = new TimingUtilities ( false );

	return ( _ast.toInputStream () );
    }
}
