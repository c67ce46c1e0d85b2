/*
 * Rewrites variables in a graph that overwrite a classifier, then links return statements to their
 * return type. Each variable with an OVERWRITES edge to a classifier is replaced by a
 * computational directive of the same base name, whose logic model calls clear on that classifier.
 * Each RETURN vertex is then followed to the directive that calculates its value. The type
 * attribute of the first identifier or resolved-field in that directive's logic model is looked up
 * as a classifier. That classifier is attached with HAS_RETURN_TYPE to the transfer target that
 * findContainingTransferTarget finds for the directive.
 */
package com.ibm.arc.lang.pl1.populate;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.support.VertexVariableTracing;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ReturnTypeSetter extends VertexVariableTracing implements CoreConstants
{
    /**
     * Creates a new ReturnTypeSetter object.
     */
    public ReturnTypeSetter ( final Graph mainGraph, final Graph localGraph )
    {
        super ( mainGraph, localGraph, null, null );
    }


    public void resolve ( final Graph graph, final PrintWriter logWriter )
	throws  ClassNotFoundException, ParserConfigurationException, IOException, SAXException
    {
	// Variables are rewritten before return types are read, and both passes change the graph
	// passed in.
	checkVariables ( graph );
	checkReturnType ( graph );
    }


    private void checkReturnType ( final Graph field ) throws ClassNotFoundException
    {
	final Iterator<Vertex> iter = field.getIterator ( OntClass.RETURN );
	while ( iter.hasNext () )
	{
	    final Vertex axiom = iter.next ();

	    // RETURN vertices with no calculating directive are skipped without a log line. Every
	    // other failure below logs its own message and leaves the vertex without a return type.
	    final Vertex axiomCD = axiom.getFirstVertex ( OntProperty.VALUE_CALCULATED_BY, OntClass.COMPUTATIONALDIRECTIVE );
	    if ( axiomCD != null )
	    {
		final ASTElement elem = axiomCD.getXMLDescription ( "logic-model" );
		if ( elem != null )
		{
		    final ASTElement typeElem = elem.getFirstDescendantOrSelf ( new String[] {
			    "identifier", 
			    "resolved-field"
		    } );
		    if ( typeElem != null )
		    {
			final String type = typeElem.getAttribute ( "type" );
			// An empty type attribute counts as unresolved and is logged as return type 1.
			if ( type.length () != 0 )
			{
			    final Vertex axiomType = field.findVertex ( OntClass.CLASSIFIER, type );
			    if ( axiomType != null )
			    {
				final Vertex axiomTransferTarget = findContainingTransferTarget ( axiomCD );
				if ( axiomTransferTarget != null )
				{
				    axiomTransferTarget.addEdge ( OntProperty.HAS_RETURN_TYPE, axiomType );
				}
				else
				{
				    CoreLogger.info ( "ReturnTypeSetter/Unable to find transfer target : " + axiom );
				}
			    }
			    else
			    {
				CoreLogger.info ( "ReturnTypeSetter/Unable to find return type 2 : " + axiom );
			    }
			}
			else
			{
			    CoreLogger.info ( "ReturnTypeSetter/Unable to find return type 1 : " + axiom );
			}
		    }
		    else
		    {
			CoreLogger.info ( "ReturnTypeSetter/Unable to find return type : " + axiom );
		    }
		}
		else
		{
		    CoreLogger.info ( "ReturnTypeSetter/No logic model : " + axiom );
		}
	    }
	}
    }


    private void checkVariables ( final Graph field )
	throws ClassNotFoundException, IOException, ParserConfigurationException, SAXException
    {
	final Iterator<Vertex> iter = field.getIterator ( OntClass.VARIABLE );
	while ( iter.hasNext () )
	{
	    final Vertex axiom = iter.next ();

	    final Vertex axiomClassifier = axiom.getFirstVertex ( OntProperty.OVERWRITES, OntClass.CLASSIFIER );
	    if ( axiomClassifier != null )
	    {
		// Any directive already calculating this variable is deactivated, so that only the one
		// built below stays active.
		Vertex axiomCD = axiom.getFirstVertex ( OntProperty.VALUE_CALCULATED_BY, OntClass.COMPUTATIONALDIRECTIVE );
		if ( axiomCD != null )
		{
		    axiomCD.deactivate ();
		}
		// Replace the variable by a computational directive that clears the classifier
		axiomCD = field.findOrCreateVertex ( OntClass.COMPUTATIONALDIRECTIVE, axiom.getBaseName () );
		// The directive found or created under the variable's base name takes the variable's
		// parameters and edges, and only then is the variable deactivated.
		axiomCD.copyParameters ( axiom );
		axiomCD.copyEdges ( axiom );
		axiom.deactivate ();

		// Builds a logic model of the form rhs/dot/(resolved-field, method), meaning
		// classifier.clear, with the classifier's base name as the field text and passed to
		// setElementType.
		final ASTDocument dom = new ASTDocument ( "VARIABLE_CALCULATION" );
		final ASTElement root = dom.getDocumentElement ();

		final ASTElement rhs = root.createAndAppend ( "rhs" );
		final ASTElement dot = rhs.createAndAppend ( "dot" );
		final ASTElement resolvedClassifier = dot.createAndAppend ( "resolved-field" );
		final ASTElement method = dot.createAndAppend ( "method" );

		resolvedClassifier.setAttribute ( "text", axiomClassifier.getBaseName () );
		setElementType ( resolvedClassifier, axiomClassifier.getBaseName (), null );

		method.setAttribute ( "text", "clear" );

		axiomCD.setXMLDescription ( "logic-model", root.serialize () );
	    }
	}
    }
}
