/*
 * Builds an in-memory graph over the if, then and else elements of a parsed AST document and
 * returns the document as a new stream. Vertices are chained in document order by NEXT_IN_SEQUENCE
 * from a RIGHT_EDGE start vertex. A then is marked CONTAINED_BY the element just before it, and an
 * else is added by CONTAINS to the nearest earlier if whose CONTAINS count is not two. The chain
 * is then walked to detect cycles, adoptFollowingSibling is applied to the if/then and if/else
 * pairs, and the document history is updated.
 */
package com.ibm.arc.lang.pl1.process.ast;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.semantic.ASTVertexAbstract;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.io.InputStream;
import java.util.Stack;

public class AnalyseVertexLogic extends ASTVertexAbstract implements CoreConstants
{
    /**
     * Parsed document, changed in place by rightEdge and returned as is by getDOM.
     */
    protected ASTDocument _dom = null;

    /**
     * Creates a new AnalyseVertexLogic object.
     */
    public AnalyseVertexLogic ( final InputStream is ) throws Exception
    {
	_dom = new ASTDocument ( is );
    }


    public InputStream rightEdge ( final String fileName ) throws Exception
    {
	// The graph is built first because processRightEdge walks the chain it creates; the document
	// is regrouped only afterwards.
	buildGraphRight ();
	processRightEdge ();

	_dom.adoptFollowingSibling ( new String[] { "if", "then" } );
	_dom.adoptFollowingSibling ( new String[] { "if", "else" } );

	CoreLogger.updateHistory ( _dom );
	return ( _dom.toInputStream () );
    }


    private void processRightEdge () throws Exception
    {
	buildRightStructure ();
    }


    private void buildRightStructure () throws Exception
    {
	final Stack<String> stack = new Stack<String> ();

	final Vertex axiom = _graph.findOrCreateVertex ( OntClass.TOKEN, "RIGHT_EDGE" );
	Vertex next = getNextVertex ( axiom );
	// Stops at the first vertex name seen twice, so a cyclic chain is logged instead of looping
	// forever; this loop only records names and builds nothing.
	while ( next != null )
	{
	    final String name = next.getName ();
	    if ( stack.contains ( name ) )
	    {
		CoreLogger.info ( "Circular reference at \"" + name + "\"" );
		break;
	    }
	    stack.push ( name );
	    next = getNextVertex ( next );
	}
    }


    private void buildGraphRight () throws Exception
    {
	// Each call starts a fresh memory-based graph, so vertices from any earlier call are not
	// reused.
	_graph = VertexFactory.getInstance ().createGraph ( VertexPersistence.MEMORY_BASED_VERTEX, "AST" );

	Vertex axiomPrev = createVertex ( "RIGHT_EDGE" );
	for ( ASTElement elem : _dom.getDescendantsOrSelf ( new String[] {
		"if", "then", "else"
	} ) )
	{
	    Vertex axiom = getVertexRight ( elem );
	    _domMap.put ( axiom.getName (), elem );

	    axiomPrev.addEdge ( OntProperty.NEXT_IN_SEQUENCE, axiom );

	    final Stack<Vertex> stack = new Stack<Vertex> ();
	    if ( elem.testName ( new String[] {
		    "if"
	    } ) )
	    {
		stack.push ( axiom );
	    }
	    else if ( elem.testName ( new String[] {
		    "then"
	    } ) )
	    {
		// A then is tied to axiomPrev, whichever element came directly before it in document
		// order.
		axiom.addEdge ( OntProperty.CONTAINED_BY, axiomPrev );
	    }
	    else if ( elem.testName ( new String[] {
		    "else"
	    } ) )
	    {
		final Vertex axiomIf = findPreviousAvailableVertex ( axiom );
		if ( axiomIf != null )
		{
		    axiomIf.addEdge ( OntProperty.CONTAINS, axiom );
		}
	    }
	    axiomPrev = axiom;
	}
    }


    // Walks back to the nearest "if" that does not yet hold both branches
    private Vertex findPreviousAvailableVertex ( final Vertex axiom ) throws Exception
    {
	// The test is on the vertex description, ignoring case, and accepts an if whose CONTAINS count
	// is anything but exactly two; the stack of visited vertices ends the walk on a cycle.
	Vertex result = null;

	Vertex current = getPrevVertex ( axiom );
	final Stack<Vertex> stack = new Stack<Vertex> ();
	while ( current != null )
	{
	    if ( stack.contains ( current ) )
	    {
		CoreLogger.warning ( "Circular Stack" );
		break;
	    }
	    stack.push ( current );

	    if ( current.getDescription ().compareToIgnoreCase ( "if" ) == 0 )
	    {
		if ( current.getEdgeCount ( new OntProperty[] {
			OntProperty.CONTAINS
		} ) != 2 )
		{
		    result = current;
		    break;
		}
	    }

	    current = getPrevVertex ( current );
	}

	return ( result );
    }


    public ASTDocument getDOM ()
    {
	return ( _dom );
    }


    private Vertex getVertexRight ( final ASTElement elem ) throws Exception
    {
	// Elements without an id get a temporary TMP: id built from their hash code, written back to
	// the element so later lookups find the same vertex.
	if ( elem.getAttribute ( "id" ).length () == 0 )
	{
	    elem.setAttribute ( "id", "TMP:" + elem.hashCode () );
	}
	Vertex axiom = _graph.findVertex ( OntClass.TOKEN, elem.getAttribute ( "id" ) );
	if ( axiom == null )
	{
	    axiom = createVertex ( elem.getAttribute ( "id" ) );
	}
	_domMap.put ( axiom.getName (), elem );

	return ( axiom );
    }
}
