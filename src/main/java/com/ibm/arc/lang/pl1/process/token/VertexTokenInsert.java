/*
 * Splices the tokens of included copybooks into a program's token graph. addTokens walks the
 * tokens under ROOT along NEXT_IN_SEQUENCE. For each token with an IMPORTS edge, as IncludeMatrix
 * adds, it finds the MODULEFRAGMENT of that name in the main graph. If the fragment has a FILE,
 * importCopybook copies the file's tokens through includeVertex, places them between that token
 * and its old successor, and closes them with an end-include token.
 */
package com.ibm.arc.lang.pl1.process.token;

import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.utilities.FileUtilities;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.constraint.SelfLoopConstraint;
import com.midadex.framework.vertex.constraint.UniquenessConstraint;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;
import com.midadex.framework.vertex.persistence.rdf.VertexLoader;
import com.midadex.framework.vertex.support.AbstractVertexInsert;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class VertexTokenInsert  extends AbstractVertexInsert implements CoreConstants {

	
	// #########################
	// # PUBLIC INTERFACE
	//


	public void addTokens(Graph mainGraph, Graph graphVertex, String includeDir, String extension, String root, String encoding) throws Exception {


		// Registered before the walk, so they are in place when importCopybook adds token vertices
		// and edges.
		graphVertex.addBehaviour(OntClass.TOKEN, UniquenessConstraint.getInstance(new OntProperty [] {OntProperty.NEXT_IN_SEQUENCE}));
		graphVertex.addBehaviour(OntClass.TOKEN, UniquenessConstraint.getInstance(new OntProperty [] {OntProperty.CONTAINS}));
		graphVertex.addBehaviour(OntClass.TOKEN, new SelfLoopConstraint());
		
		int incCnt = 0;
		Vertex nodeVertex = graphVertex.findVertex(OntClass.ENTITY, "ROOT");
		if (nodeVertex != null) { nodeVertex = nodeVertex.getFirstVertex(OntProperty.CONTAINS); }

		while (nodeVertex != null) {

			// importCopybook may rewire NEXT_IN_SEQUENCE edges, so the walk continues from the
			// successor this token had beforehand.
			Vertex nextVertex = nodeVertex.getFirstVertex(OntProperty.NEXT_IN_SEQUENCE);
			
			Vertex nodeVertexImport = nodeVertex.getFirstVertex(OntProperty.IMPORTS);	
			
			if (nodeVertexImport != null){
				String moduleName = nodeVertexImport.getProperty(VertexProperty.TEXT).toUpperCase();

				Vertex axiomImport = mainGraph.findVertex(OntClass.MODULEFRAGMENT, moduleName);
					
				if ( axiomImport!= null) {
					
					if (axiomImport.getProperty(VertexProperty.FILE) != null) {
						// The path is root, then the canonicalized includeDir, then the fragment's
						// FILE value, concatenated with no separator added here.
						String procFile = root.concat(FileUtilities.cannonicalizePath(includeDir, true, false)).concat(axiomImport.getProperty(VertexProperty.FILE));
										
						if (procFile != null) { 
							try { 
								// Each import gets its own suffix, _1, _2 and so on, so a copybook
								// included twice yields distinct token names.
								incCnt++;
								importCopybook(procFile, nodeVertexImport, encoding,  "_".concat(Integer.toString(incCnt)));
							} catch (FileNotFoundException e) {
								CoreLogger.info("VertexTokenInsert/MIssing Copybook : " + procFile);
							}
						}
					} else {
						// A fragment known to the main graph but lacking a file is recorded under
						// MISSING_MODULE instead of being loaded.
						Vertex axiomMissing = mainGraph.findOrCreateVertex(OntClass.MODULE,"MISSING_MODULE");
						axiomMissing.addEdge(OntProperty.DEFINES_BEHAVIOUR, axiomImport);
						CoreLogger.info("VertexTokenInsert/Missing Copybook : "  + axiomImport.getBaseName());

					}
	
				}
			} // else - do nothing
			
			nodeVertex = nextVertex;
		}	
	}

	
	
	// #########################
	// # INTERNALS
	//

	private Vertex importCopybook(String mergeFile, Vertex includeNode, String encoding, String uid) throws Exception {
		
		Vertex returnNode = includeNode;
		Graph axiomFieldMain = includeNode.getOwnerGraph();
		
		File copyBookFile = new File (mergeFile);			
		Graph axiomFieldCopy = VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX, mergeFile);
		VertexLoader axiomLoader = new VertexLoader(axiomFieldCopy);
		axiomLoader.loadContent(FileUtilities.getByteArrayInputStream(copyBookFile, encoding, encoding));
			
		Edge mainRel = includeNode.getFirstEdge(OntProperty.NEXT_IN_SEQUENCE);
			
		Vertex mergeRootVertex = axiomFieldCopy.findOrCreateVertex(OntClass.ENTITY, "ROOT");
		Edge relNode = mergeRootVertex.getFirstEdge(OntProperty.CONTAINS);
			
		// Only the CONTAINS edge read just above is kept from the copy's ROOT before it is
		// deactivated.
		mergeRootVertex.deactivate(); // bye bye
			
		if (relNode != null) {
		
			Vertex nodeTarget = relNode.getTargetVertex();
				
			filterImport(nodeTarget);
			
			// The old successor is saved before the edge is deleted, because it becomes the target
			// of the end-include token.
			Vertex mainNext = (mainRel != null) ? mainRel.getTargetVertex() : null;
			if (mainRel != null) {
				// mark start
				includeNode.deleteEdgeAndInverse(mainRel);
				returnNode = includeVertex(nodeTarget, axiomFieldMain, uid);

				includeNode.addEdge(OntProperty.NEXT_IN_SEQUENCE, returnNode);
				includeNode.addEdge(OntProperty.DEFINES, returnNode);
			}
			
			// Copies each token along the copybook's chain; returnNode ends as the copy of the
			// last one.
			while (nodeTarget != null) {
				// create vertex in new graph					
				returnNode = includeVertex(nodeTarget, axiomFieldMain, uid);				
				nodeTarget = nodeTarget.getNextVertex(OntProperty.NEXT_IN_SEQUENCE);
			}	
				
			if (returnNode != null) {
				Vertex endInclude = returnNode.getOwnerGraph().findOrCreateVertex(OntClass.TOKEN);
				endInclude.addProperty(VertexProperty.TAG, "end-include");
				returnNode.addEdge(OntProperty.NEXT_IN_SEQUENCE, endInclude);
				returnNode = endInclude;
				
			}
			if (returnNode != null && mainNext != null) { 
				returnNode.addEdge(OntProperty.NEXT_IN_SEQUENCE, mainNext);
				// Both NEXT_IN_SEQUENCE and JUMP lead from end-include back to the original
				// successor, rejoining the main stream.
				returnNode.addEdge(OntProperty.JUMP, mainNext);
			} 
		}
		return returnNode;
	}
	
	/**
	 * Copies a token and all its properties into the main graph under its base name plus uid, so
	 * T12 with _3 becomes T12_3. Each edge target is named the same way, so edges match the copies
	 * made for those targets.
	 */
	private Vertex includeVertex(Vertex nodeTarget,	Graph axiomFieldMain, String uid) throws Exception {
		
		Vertex newNode = axiomFieldMain.findOrCreateVertex(OntClass.TOKEN, nodeTarget.getBaseName().concat(uid));	
		
		VertexProperty [] props = nodeTarget.getProperties();
		for (VertexProperty prop : props) {
			newNode.addProperty(prop, nodeTarget.getProperty(prop));
		}
		
		List<Edge> rels = nodeTarget.getEdgeList(new OntProperty[0]);
		
		for (Edge relSource : rels) {
			Vertex target = axiomFieldMain.findOrCreateVertex(OntClass.TOKEN, relSource.getTargetVertex().getBaseName().concat(uid));
			newNode.addEdge(relSource.getEdgeType(), target);
		}
		return newNode;
		
	}
	
	
}
