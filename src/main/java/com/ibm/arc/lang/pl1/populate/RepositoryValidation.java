/*
 * Checks module fragments whose base names look like table names against compound-type vertices of
 * the same name and only logs what it finds. When no such table exists and the fragment is
 * imported, every importing module is listed at info level. When the table exists, each importing
 * module's edges are searched for a CREATE, READ, UPDATE or DELETE edge pointing straight at it.
 * If none is found, a warning names the last importing module. The graph itself is not changed.
 */
package com.ibm.arc.lang.pl1.populate;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.Iterator;
import java.util.List;

public class RepositoryValidation
{
	private Graph _axiomField = null;
	
	public RepositoryValidation(Graph axiomField)
	{
		this._axiomField = axiomField;
	}
	
	public void validate() throws Exception
    {
        Iterator<Vertex>     iter                 = this._axiomField.getIterator(OntClass.MODULEFRAGMENT);
        Vertex            axiom                = null;
        String                   name                 = null;
        Vertex            axiomTable           = null;
        List<Edge>         rels                 = null;
        boolean                  found                = false;
        Vertex            axiomModule          = null;
        
        while (iter.hasNext())
        {
            axiom        = iter.next();
            name         = axiom.getBaseName();
            // Only names longer than three characters with 'T' as third character are checked, so
            // "ABTX01" qualifies and "ABC" does not.
            if ((name.length() > 3) && (name.charAt(2) == 'T'))
            {
                axiomTable   = this._axiomField.findVertex(OntClass.COMPOUNDTYPE,name);
                
                if (axiomTable == null)
                {
                	if (axiom.getEdgeCount(OntProperty.IMPORTED_BY) != 0)
                	{
                		CoreLogger.info("***** RepositoryValidation/validate : Table not referenced for copbook "+name);
                		rels = axiom.getEdges(OntProperty.IMPORTED_BY);
                		for (Edge rel:rels)
                		{
                			axiomModule = rel.getTargetVertex();
            		
                			CoreLogger.info("**   >>>> imported by module " + axiomModule.getBaseName());
                		}
                	}
                }
                else
                {
                    found = false;
                    rels = axiom.getEdges(OntProperty.IMPORTED_BY);
                    axiomModule = null;
                    // The break leaves only the inner loop; later modules are still scanned, but
                    // found stays true once set.
                    for (Edge rel:rels)
                    {
                        axiomModule = rel.getTargetVertex();
                        List<Edge> relationList = axiomModule.getEdgeList();
                        for (Edge relCandidate:relationList)
                        {
                        	OntProperty prop = relCandidate.getEdgeType();
                            if ((prop == OntProperty.CREATE) ||
                            	(prop == OntProperty.READ)   || 
                            	(prop == OntProperty.UPDATE) ||
                            	(prop == OntProperty.DELETE))
                            {
                            	// Only a direct edge from the importing module to the table
                            	// counts.
                            	if (relCandidate.getTargetVertex() == axiomTable)
                            	{
                                    found = true;
                                    break;
                            	}
                            }
                        }
                    }
                    if (!found)
                    {
                    	// A fragment with no importers leaves axiomModule null, so no warning is
                    	// given.
                    	if (axiomModule != null)
                    	{
                    		CoreLogger.warning("RepositoryValidation/validate : Table not referenced for copbook "+name+" in Module "+axiomModule.getBaseName());
                    	}
                    }
                }
            }
        }
    }
}
