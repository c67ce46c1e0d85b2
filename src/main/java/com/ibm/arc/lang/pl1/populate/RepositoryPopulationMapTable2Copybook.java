/*
 * Links each compound-type vertex in the graph to the module-fragment vertex with the same base
 * name through a DEFINED_BY edge. Each type processed is logged.
 */
package com.ibm.arc.lang.pl1.populate;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.Iterator;

public class RepositoryPopulationMapTable2Copybook
{
	public  RepositoryPopulationMapTable2Copybook(Graph axiomField)
	{
		_axiomField = axiomField;
	}
	
	private Graph         _axiomField = null;
	
	public void    populate() throws Exception
    {
        Iterator<Vertex>    iter         = this._axiomField.getIterator(OntClass.COMPOUNDTYPE);
        Vertex           axiom        = null;
        String                  name         = null;
        Vertex            copybookVertex   = null;
        while (iter.hasNext())
        {
            axiom           = iter.next();
            name            = axiom.getBaseName();
            CoreLogger.info("RepositoryPopulationMapTable2Copybook/populate : Processing "+name);
            // A null result means no fragment has that name, and the type is left without an edge.
            copybookVertex  = this._axiomField.findVertex(OntClass.MODULEFRAGMENT,name);
            if (copybookVertex != null)
            {
                axiom.addEdge(OntProperty.DEFINED_BY, copybookVertex);
            }
        }
    }
}
