/*
 * Resolves the static content of one parsed source into a new per-file graph. It fetches the
 * shared graph named by "vertex-field" and adds uniqueness rules for sequence edges on three
 * classes. It then builds an ASTDocument from the input and a fresh in-memory graph keyed by the
 * relative path. StaticContentPopulation fills that graph using the shared one, and only the
 * per-file graph is written as RDF to the target.
 */
package com.ibm.arc.lang.pl1.task;

import com.ibm.arc.lang.pl1.populate.StaticContentPopulation;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.utilities.FileUtilities;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.constraint.UniquenessConstraint;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;
import com.midadex.framework.vertex.support.VertexTask;

public  class PopulateStaticContent extends VertexTask implements IFrameworkGraphene, CoreConstants {
	
	public TaskStatus execute(IAdapterInput source, IAdapterOutput target,
			IEnvironment parm) throws Exception {	
	
		TaskStatus arcResult = new TaskStatus();
		
		// getGraph is inherited from VertexTask and is used here without a null check before the
		// behaviours are added.
		Graph mainGraph = getGraph(source.getParameterValue("vertex-field"));

		
		// TRANSFERTARGET, VARIABLE and COMPUTATIONALDIRECTIVE each get a UniquenessConstraint over
		// NEXT_IN_SEQUENCE and PREVIOUS_IN_SEQUENCE. They are added to the shared graph on every
		// call, before resolve runs.
		mainGraph.addBehaviour(OntClass.TRANSFERTARGET,UniquenessConstraint.getInstance(new OntProperty[] {OntProperty.NEXT_IN_SEQUENCE,OntProperty.PREVIOUS_IN_SEQUENCE}));
		mainGraph.addBehaviour(OntClass.VARIABLE,UniquenessConstraint.getInstance(new OntProperty[] {OntProperty.NEXT_IN_SEQUENCE,OntProperty.PREVIOUS_IN_SEQUENCE}));
		mainGraph.addBehaviour(OntClass.COMPUTATIONALDIRECTIVE,UniquenessConstraint.getInstance(new OntProperty[] {OntProperty.NEXT_IN_SEQUENCE,OntProperty.PREVIOUS_IN_SEQUENCE}));
			
		
		ASTDocument doc = new ASTDocument(source);
		Graph localGraph = VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX, source.getRelativePath());

		
		StaticContentPopulation resolver = new StaticContentPopulation(mainGraph, localGraph, doc );
		// The log writer comes from VertexTask. The second argument is the input's file name with
		// its extension removed by FileUtilities.
		resolver.resolve(getLogWriter(source,target), FileUtilities.removeExtension(source.getFileName()));
		
        // Anything resolve adds to mainGraph is not written here.
        localGraph.toRDF(target.getPrintWriter());
							
		return arcResult;
	}
	

}
