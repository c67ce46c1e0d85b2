/*
 * Attaches constraint behaviours to the TOKEN class of the graph given to the constructor: a
 * UniquenessConstraint for NEXT_IN_SEQUENCE, another for CONTAINS, and a SelfLoopConstraint.
 * resolveBlocks adds them on each call and builds no vertices or edges itself.
 */
package com.ibm.arc.lang.pl1.process.ast;

import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.semantic.ASTVertexAbstract;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.constraint.SelfLoopConstraint;
import com.midadex.framework.vertex.constraint.UniquenessConstraint;

import java.util.Stack;

public class VertexAnalyseBlocks extends ASTVertexAbstract implements CoreConstants
{
    protected Stack<Vertex> _sourceStack = new Stack<Vertex> ();

    /**
     * Creates a new VertexAnalyseBlocks object.
     */
    public VertexAnalyseBlocks ( final Graph axiomField ) throws Exception
    {
	_graph = axiomField;
    }

    public void resolveBlocks ( final String fileName ) throws Exception
    {
	// Each property is registered through a separate call, so NEXT_IN_SEQUENCE and CONTAINS are
	// constrained separately rather than as one pair.
	_graph.addBehaviour ( OntClass.TOKEN, UniquenessConstraint.getInstance ( new OntProperty[] {
		OntProperty.NEXT_IN_SEQUENCE
	} ) );
	_graph.addBehaviour ( OntClass.TOKEN, UniquenessConstraint.getInstance ( new OntProperty[] {
		OntProperty.CONTAINS
	} ) );
	_graph.addBehaviour ( OntClass.TOKEN, new SelfLoopConstraint () );
    }
}
