/*
 * Pairs a non-null vertex with its Integer level and orders pairs by level alone, so two items at
 * the same level compare as equal whatever their vertices; StructureResolver uses this order to
 * choose between CONTAINS and NEXT_IN_SEQUENCE.
 */
package com.ibm.arc.lang.pl1.process.ast;

import com.midadex.framework.vertex.Vertex;

/**
 * A vertex together with its level position, ordered by that position
 *
 */
public class VertexContainer implements Comparable<VertexContainer>
{
    private Vertex _axiom = null;
    private Integer _pos = null;


    /**
     * Creates a new VertexContainer object.
     */
    public VertexContainer ( final Vertex axiom, final Integer pos ) throws Exception
    {
	if ( axiom == null )
	{
	    throw ( new Exception ( "Vertex may not be NULL" ) );
	}
	_axiom = axiom;
	_pos = pos;
    }

    public boolean empty ()
    {
	return ( false );
    }

    @Override
    public int compareTo ( final VertexContainer container )
    {
	int result = 0;

	// Levels must be non-null, because both are unboxed here and a null level throws
	// NullPointerException.
	if ( _pos > container._pos )
	{
	    result = 1;
	}
	else if ( _pos < container._pos )
	{
	    result = -1;
	}

	return ( result );
    }

    public Vertex getVertex()
    {
	return _axiom;
    }
}
