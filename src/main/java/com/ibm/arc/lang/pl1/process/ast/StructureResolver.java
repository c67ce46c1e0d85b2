/*
 * Turns level-numbered declare items into schema fragments inside the same AST document.
 * buildGraph gives each declare with item children a COMPOUNDTYPE vertex and each item with a
 * numeric level a CONTAINER vertex, links a deeper level by CONTAINS and an equal level by
 * NEXT_IN_SEQUENCE, and wraps each item's type token in a data-type element. restructureUsingGraph
 * then walks each top compound type depth first. It appends to its declare an arc:schema-fragment
 * of xs:element, xs:complexType and xs:sequence nodes and detaches the original items.
 */
package com.ibm.arc.lang.pl1.process.ast;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public class StructureResolver implements CoreConstants
{
    private static final String ARC_INITIAL_VALUE = "arc:initial-value";
    private static final String XS_SEQUENCE = "xs:sequence";
    private static final String XS_COMPLEX_TYPE = "xs:complexType";
    private static final String XS_ELEMENT = "xs:element";
    private static final String ARC_SCHEMA_FRAGMENT = "arc:schema-fragment";
    private static final String NAME = "name";
    private static final String DATA_TYPE = "data-type";
    /**
     * Graph of declares and items, created anew on each resolve call.
     */
    private Graph _axiomField = null;
    /**
     * Maps a vertex name, the trimmed upper-cased id, to the declare or item element it came from.
     */
    private HashMap<String, ASTElement> _domMap = new HashMap<String, ASTElement> ();
    private ASTDocument _dom = null;

    public StructureResolver ( final ASTDocument dom, final String name ) throws Exception
    {
	_dom = dom;
    }

    public void resolve () throws Exception
    {
	_axiomField = VertexFactory.getInstance ().createGraph ( VertexPersistence.MEMORY_BASED_VERTEX, "DECLARE" );
	buildGraph ( _dom );

	restructureUsingGraph ();
    }

    private void restructureUsingGraph () throws Exception
    {
	final Iterator<Vertex> iter = _axiomField.getIterator ();
	while ( iter.hasNext () )
	{
	    final Vertex axiom = iter.next ();

	    // Find axioms that do not have colon relationships to other compound types
	    if ( axiom.getType () == OntClass.COMPOUNDTYPE )
	    {
		// Item vertices are CONTAINER class and are reached only through the walk from their
		// declare's vertex.
		if ( axiom.getFirstEdge ( OntProperty.CONTAINED_BY ) == null )
		{
		    restructureCompoundType ( axiom );
		}
	    }
	}
    }

    private void restructureCompoundType ( Vertex axiom ) throws Exception
    {
	final HashMap<String, ASTElement> anchorMap = new HashMap<String, ASTElement> ();

	// anchorMap holds, per vertex name, the node that the elements of its children are appended
	// to; the declare maps to the new fragment.
	ASTElement decl = _domMap.get(axiom.getName());
	ASTElement contains = decl.createAndAppend(ARC_SCHEMA_FRAGMENT);
	anchorMap.put ( axiom.getName(), contains );

	// getNextVertex visits a parent before its children, so a parent's sequence is already in
	// anchorMap when any child looks it up.
	axiom = getNextVertex ( axiom );
	while ( axiom != null )
	{
	    final ASTElement elem = _domMap.get ( axiom.getName () );
	    
	    final ASTElement child = elem.getFirstChild(new String[] { "identifier" });
	    String name = "UNKNOWN";
	    if (child != null)
	    {
		name = child.getAttribute("text");
	    }

	    final ASTElement anchor = getAnchor(axiom, anchorMap);
	    final ASTElement element = anchor.createAndAppend ( XS_ELEMENT );
	    if (element != null)
	    {
		element.setAttribute ( NAME, name );

		final String dataType = getDataType(elem);
		if (dataType != null)
		{
		    element.setAttribute ( "type", dataType );
		}

		final String initialValue = getInitialValue(elem);
		if (initialValue != null)
		{
		    element.setAttribute ( ARC_INITIAL_VALUE, initialValue );
		}

		// Items with children become complex types holding a sequence
		if (axiom.getFirstEdge(OntProperty.CONTAINS) != null)
		{
		    // A group item keeps no type attribute, and its children go into the xs:sequence
		    // registered for it here.
		    element.removeAttribute("type");
		    contains = element.createAndAppend(XS_COMPLEX_TYPE);
		    contains = contains.createAndAppend(XS_SEQUENCE);
		    anchorMap.put(axiom.getName(), contains);
		}
		
		// The original item element leaves the document but stays reachable through _domMap.
		elem.detachFromParent ();
	    }
	    axiom = getNextVertex ( axiom );
	}	
    }

    private String getDataType(final ASTElement elem)
    {
	String type = null;

	// The type is the local name of the data-type element's first child, with each number inside
	// its left-parens appended after an underscore. For example, char holding 10 gives char_10,
	// and decimal holding 7 and 2 gives decimal_7_2. With no data-type child the result is null.
	final ASTElement dataType = elem.getFirstChild ( new String[] { DATA_TYPE } );
	if ( dataType != null )
	{
	    final ASTElement typeElem = dataType.getFirstChild();
	    if ( typeElem != null )
	    {
		type = typeElem.getLocalName ();
		final ASTElement parens = typeElem.getFirstChild(new String[] { "left-parens" });
		if ( parens != null )
		{
		    final ASTList lengths = parens.getDescendantsOrSelf(new String[] { "number" });
		    for ( final ASTElement length: lengths )
		    {
			type = type.concat("_").concat( length.getAttribute( "text" ));
		    }
		}
	    }
	}
	return type;	
    }
    
    private String getInitialValue(final ASTElement elem)
    {
	String iv = null;
	// The value is the text of every token inside the initial element's left-parens, joined
	// without separators, so the tokens - and 1 give -1.
	final ASTElement initialTag = elem.getFirstChild(new String[] { "initial" });
	if ( initialTag != null )
	{
	    final ASTElement parens = initialTag.getFirstChild(new String[] { "left-parens" });
	    StringBuffer sb = new StringBuffer();
	    detokenize (parens.getChildren(), sb);
	    iv = sb.toString();
	}
	return iv;
    }
    
    private void detokenize(final ASTList elements, final StringBuffer sb)
    {
	for ( final ASTElement elem: elements )
	{
	    sb.append( elem.getAttribute("text") );
	    detokenize( elem.getChildren(), sb );
	}
    }

    private ASTElement getAnchor ( Vertex axiom, final HashMap<String, ASTElement> anchorMap ) throws Exception
    {
	ASTElement result = null;

	// Walks back over earlier siblings to the first item of the group, the one carrying
	// CONTAINED_BY, and returns the anchor registered for its parent. The result is null when no
	// such parent or anchor exists.
	while ( axiom != null )
	{
	    final Edge rel = axiom.getFirstEdge ( OntProperty.CONTAINED_BY );
	    if ( rel != null )
	    {
		axiom = rel.getTargetVertex ();
		break;
	    }

	    axiom = getPreviousVertex ( axiom );
	}

	if ( axiom != null )
	{
	    result = anchorMap.get ( axiom.getName () );
	}
	return ( result );
    }

    private Vertex getPreviousVertex ( final Vertex axiom ) throws Exception
    {
	Vertex result = null;

	// CONTAINED_BY is tried first, so from the first item of a group this steps to the parent and
	// from a later item to the previous sibling; the result is null when neither edge exists.
	Edge rel = axiom.getFirstEdge ( OntProperty.CONTAINED_BY );
	if ( rel == null )
	{
	    rel = axiom.getFirstEdge ( OntProperty.PREVIOUS_IN_SEQUENCE );
	}
	if ( rel != null )
	{
	    result = rel.getTargetVertex ();
	}

	return ( result );
    }

    private Vertex getNextVertex ( final Vertex axiom ) throws Exception
    {
	Vertex result = null;

	// The order tried is first child, then next sibling, then the next sibling of the nearest
	// ancestor that has one. For items A level 1, B level 2, C level 2 and D level 1, the walk
	// from C climbs back to B, which carries CONTAINED_BY, and continues at D, the item after A.
	Edge rel = axiom.getFirstEdge ( OntProperty.CONTAINS );
	if ( rel == null )
	{
	    rel = axiom.getFirstEdge ( OntProperty.NEXT_IN_SEQUENCE );
	}
	// Past the last item of a group, go on after the nearest enclosing item that has a next one
	for ( Vertex up = axiom; rel == null && up != null; up = getPreviousVertex ( up ) )
	{
	    if ( up.getFirstEdge ( OntProperty.CONTAINED_BY ) != null )
	    {
		rel = getPreviousVertex ( up ).getFirstEdge ( OntProperty.NEXT_IN_SEQUENCE );
	    }
	}
	if ( rel != null )
	{
	    result = rel.getTargetVertex ();
	}

	return ( result );
    }

    private void buildGraph ( final ASTDocument dom ) throws Exception
    {
	for ( final ASTElement decl: dom.getDescendantsOrSelf(new String[] { "declare" }) )
	{
	    final ASTElement child = decl.getFirstChild(new String[] { "item" });
	    if ( child != null )
	    {
		// The declare's vertex starts as a level-0 container, so the first item of a positive
		// level is CONTAINS-linked to it, while an item at level 0 or below would be NEXT-linked
		// to it instead.
		final Stack<VertexContainer> stack = new Stack<VertexContainer> ();
		Integer pos = 0;
		// A declare without an id gives a null vertex, and the VertexContainer constructor then
		// throws, which ends resolve.
		final Vertex axiom = createVertex ( OntClass.COMPOUNDTYPE, decl );
		VertexContainer container = new VertexContainer ( axiom, pos );
	
		for ( final ASTElement item: decl.getChildren(new String[] { "item" }) )
		{
		    ASTElement number = item.getFirstChild ();
		    if ( number != null )
		    {
			number = confirmNumber(number);
			if ( number.testName ( new String[] { "number" }) )
			{
			    // process returns the last container it linked, which becomes the previous item
			    // for the next one; items whose first child is not a number are skipped.
			    container = process ( item, stack, number, container );
			}
		    }
		}
	    }
	}

	// Runs once after every declare, so each data-type element inserted by process exists before
	// getDataType reads its first child.
	dom.adoptFollowingSibling(new String[] { DATA_TYPE });
    }
    
    private Vertex createVertex(final OntClass type, final ASTElement elem) throws Exception
    {
	Vertex axiom = null;
	// Ids are trimmed and upper-cased, so ids that differ only in case share one vertex and the
	// later element replaces the earlier one in _domMap; an empty id yields null and no entry.
	final String id = elem.getAttribute( "id" ).trim();
	if (id.length() != 0)
	{
	    axiom = _axiomField.findOrCreateVertex(type, id.toUpperCase());
	    _domMap.put(axiom.getName (), elem);
	}
	return axiom;
    }

    // Renames the element to "number" when its text is an integer level
    private ASTElement confirmNumber ( ASTElement number )
    {
	if ( number != null )
	{
	    if ( ! number.testName( new String[] { "number" }) )
	    {
		try
		{
		    // Text that is not an integer leaves the element unchanged, so buildGraph skips the
		    // item.
		    Integer.parseInt(number.getAttribute( "text" ));
		    number.renameElement( "number" );
		}
		catch (final Exception e)
		{
		}
	    }
	}
	else
	{
	    CoreLogger.info ( "confirmNumber/NULL element passed" );
	}

	return number;
    }

    private VertexContainer process ( ASTElement item, Stack<VertexContainer> stack,  ASTElement number, VertexContainer previousContainer ) throws Exception
    {
	ASTElement identifier = number.getNext();
	ASTElement type = identifier == null ? null : identifier.getNext();

	try
	{
	    // A non-integer level or any other failure here is logged, and an item without an id gets
	    // no vertex; in both cases the previous container is returned unchanged.
	    Integer pos = Integer.parseInt(number.getAttribute( "text" ));

	    Vertex axiom = createVertex(OntClass.CONTAINER, item);
	    if (axiom != null)
	    {
		final VertexContainer container = new VertexContainer ( axiom, pos );
		// Climb back up until the level is not deeper than the new item
		while (! stack.empty () && previousContainer.compareTo ( container ) > 0)
		{
		    // The top of the stack is usually previousContainer itself, so the first pop may
		    // return that same item before a shallower one is reached; popping also stops at an
		    // empty stack.
		    previousContainer = stack.pop ();
		}

		// Example: levels 1, 2, 2, 1 give root CONTAINS the first 1, the first 1 CONTAINS the
		// first 2, then 2 NEXT 2, then 1 NEXT 1. An item joined by NEXT takes the place of the one
		// before it on the stack, so climbing back lands on the last item of each level.
		if ( previousContainer.compareTo ( container ) < 0 ) 
		{
		    previousContainer.getVertex ().addEdge ( OntProperty.CONTAINS, container.getVertex () );
		    stack.push ( container );
		    previousContainer = container;
		}
		else
		{
		    previousContainer.getVertex ().addEdge ( OntProperty.NEXT_IN_SEQUENCE, container.getVertex () );
		    if ( ! stack.empty () && stack.peek () == previousContainer )
		    {
			stack.pop ();
		    }
		    stack.push ( container );
		    previousContainer = container;
		}

		// The token after the level is renamed to "identifier" whatever it was, so
		// restructureCompoundType can read the name.
		if (identifier != null && ! identifier.testName( new String[] { "identifier" }) )
		{
		    identifier.renameElement( "identifier" );
		}

		// A data-type element is inserted before the token after the identifier, whatever that
		// token is. Only an item with a level and no identifier logs a pattern mismatch.
		if ( type != null )
		{
		    item.insertBefore(type.createElement(DATA_TYPE), type);
		}
		else
		{
		    if ( identifier == null )
		    {
			CoreLogger.warning( "Declare pattern mismatch : " + item.getAttribute( "id" ));
		    }
		}
	    }
	}
	catch ( final Exception e )
	{
	    CoreLogger.captureException ( e );
	}

	return previousContainer;
    }
}
