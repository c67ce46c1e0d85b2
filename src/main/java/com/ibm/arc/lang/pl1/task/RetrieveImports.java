/*
 * Copies imported source files into the target tree and records them in the shared graph named by
 * "vertex-field". It first indexes every file with the input's extension under the source root by
 * name without extension. Then it walks the MODULEFRAGMENT vertices and looks up, by base name,
 * each one that has an IMPORTED_BY edge. A found file gets its relative path and line count stored
 * as properties and is copied under the target root. A file that is not found gets a
 * BEHAVIOUR_DEFINED_BY edge to one shared MISSING_MODULE vertex.
 */
package com.ibm.arc.lang.pl1.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.utilities.FileIteratorImpl;
import com.midadex.framework.utilities.FileUtilities;
import com.midadex.framework.utilities.FileWalker;
import com.midadex.framework.utilities.StringUtilities;
import com.midadex.framework.utilities.TimingUtilities;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.exception.VertexInvalidActionException;
import com.midadex.framework.vertex.factory.GraphContainer;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public  class RetrieveImports implements IFrameworkGraphene, CoreConstants {

	public TaskStatus execute(IAdapterInput source, IAdapterOutput target,
			IEnvironment parm) throws VertexInvalidActionException, Exception {
	
		// AXIOM-INTERFACE
		//
		//   source.getParameterValue("vertex-field");  
		//           The ID of the vertex field that is used for the semantic output during the translation.				
		//
	
		
		TaskStatus arcResult = new TaskStatus();
		
		// Both roots are prefixed with the relative folder "test", so they resolve against the
		// working directory.
		String root = "test";
		// The source root is made canonical so that it matches the prefix of the canonical file
		// paths stripped off below; the target root is left as given.
		String rootSourcePath =  new File(root + source.getRootDirectory()).getCanonicalPath();
		String includeTargetPath = root + target.getRootDirectory();
		
	
		String sourceExt = source.getExtension();
		String fieldID = source.getParameterValue("vertex-field");
		Graph axiomField = GraphContainer.getInstance().getGraph(fieldID);
	
		if (axiomField != null) {
		
			// Fetched or created once, before the loop, and shared by every fragment that cannot
			// be resolved.
			Vertex axiomMissing = axiomField.findOrCreateVertex(OntClass.MODULE,"MISSING_MODULE");    
	
		
		
			HashMap<String,String> map = new HashMap<String,String>();
			
		
			FileIteratorImpl impl = new FileIteratorImpl(rootSourcePath, sourceExt);
			while (impl.hasNext()) {
				File file = (File) impl.next();
				
				String name = FileUtilities.removeExtension(file.getName());		
				// Keys drop folder and extension, so two files with the same name in different
				// folders share one key, and the one iterated last wins.
				map.put(name, file.getCanonicalPath());
			}
			TimingUtilities tu = new TimingUtilities(false);
		
		
			Iterator<Vertex> iter = axiomField.getIterator(OntClass.MODULEFRAGMENT);
			while (iter.hasNext()) {
				tu.printElapsedTime("Before Next ");
				Vertex axiom = iter.next();
				tu.printElapsedTime("After Next ");
			
			    String name = axiom.getBaseName();
		    
				tu.printElapsedTime("Importing File : " + name);
				// Fragments without an IMPORTED_BY edge are skipped and get no properties.
				if (axiom.getFirstEdge(OntProperty.IMPORTED_BY) != null) {
				
		    
				
		    		String sourcePath = map.get(name);
		    		if (sourcePath == null) {
		        		axiom.addEdge(OntProperty.BEHAVIOUR_DEFINED_BY,axiomMissing);
		        		tu.printElapsedTime("Importing File : " + name + " NOT FOUND!");
		    		}  else {
					
		    			// For example, root /w/test/src and file /w/test/src/inc/A.pl1 give
		    			// internalPath /inc/A.pl1, so the copy goes to "test" + target root +
		    			// /inc/A.pl1.
		    			String internalPath =  StringUtilities.substringAfter(sourcePath, rootSourcePath);
		    			axiom.addProperty(VertexProperty.FILE, internalPath);	
		    	
		    			String targetPath = includeTargetPath + internalPath;
		    		
		    	
		    			File sourceFile = new File(sourcePath).getCanonicalFile();	    		 
		    			File targetFile = new File(targetPath).getCanonicalFile();
			
		    			// Stored as a string; a read failure yields the count reached so far.
		    			String lines = Integer.toString(getLineCount(sourceFile));
		    			axiom.addProperty(VertexProperty.BASE_LINE_COUNT, lines);
			
				
		    			// Parent folders are created first so that the copy has a folder to write
		    			// into.
		    			targetFile.getParentFile().mkdirs();
		    			FileUtilities.copyFile(sourceFile,targetFile);
		    			tu.printElapsedTime("Importing File : " + name + " COPY COMPLETE");
		    		}
				}
			}
		} else {
			CoreLogger.warning("axiom field =\"" + fieldID + "\" does not exist!" );
		}
		
		return arcResult;
	}

	/**
	 * Counts lines by walking the file with FileWalker. On any exception it returns the partial
	 * count, and the walker is closed whenever it was opened.
	 */
	private int getLineCount(File targetFile) {
		int result = 0;
		FileWalker fw = null;
		try {
			fw = new FileWalker(targetFile);
			while (fw.hasNext()) {
				fw. next();
				result ++;
			}
		} catch (Exception e) {
			return result;
		} finally {
			if (fw != null) fw.close();
		}
		return result;
	}
}
