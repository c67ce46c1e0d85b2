/*
 * Parses a source stream, lets StructureResolver rewrite its declare items into schema fragments,
 * records the document history and returns the changed document as a new stream.
 */
package com.ibm.arc.lang.pl1.process.ast;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.log.CoreLogger;

import java.io.InputStream;

public class DataSchema
{
    public static InputStream addSchema ( final InputStream isSource, final String fileName ) throws Exception
    {
	final ASTDocument dom = new ASTDocument ( isSource );

	final StructureResolver resolver = new StructureResolver ( dom, fileName );
	resolver.resolve ();

	CoreLogger.updateHistory ( dom );

	return ( dom.toInputStream () );
    }
}
