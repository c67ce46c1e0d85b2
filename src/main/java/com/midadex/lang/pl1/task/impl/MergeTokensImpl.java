/*
 * Splices included fragments into a parsed PL/I token document and then splits declarations that
 * contain commas. The identifier of each include directive is looked up in the shared graph, and
 * only names found there as module fragments are read from disk. Each of those is parsed and its
 * top-level elements are appended under the directive's parent. The updated document is then saved
 * to the target.
 */
package com.midadex.lang.pl1.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.GraphContainer;
import com.midadex.lang.pl1.task.Pl1Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MergeTokensImpl implements CoreConstants, IStandaloneTask {

	public TaskStatus execute(ITaskSupport support) throws IOException {
		TaskStatus result = new TaskStatus();
		Graph graph = GraphContainer.getInstance().getGraph(support.getParameterValue("vertex-field")); //$NON-NLS-1$
		String includeDir = support.getParameterValue("include-token-dir"); //$NON-NLS-1$

		ASTDocument ast = new ASTDocument(support.getSource().getStream());
		ASTList initialList = ast.getElementList();
		for (ASTElement include : initialList.retain("include-directive").getNext("identifier")) {
			// The preceding include keyword is renamed to processed before the graph lookup, so
			// the directive is marked even when no fragment is found.
			include.getPreviousElements("include").renameElement("processed");
			String includeFile = Pl1Utils.getFilesystemName(include);
			Vertex vSource = graph.findVertex(OntClass.MODULEFRAGMENT, includeFile);
			if (vSource != null) {
				// The path is source root, then the include-token-dir parameter, then the name
				// plus the source's own extension; for example root /src, directory inc, name ABC
				// and extension tok give /src/inc/ABC.tok.
				String filePath = support.getSource().getRoot() + "/" + includeDir + "/" + includeFile + "." + support.getSource().getExtension();
				try (InputStream fis = new FileInputStream(filePath)) {
					ASTDocument astImport = new ASTDocument(fis);
					ASTElement insertionPoint = include.getParent();
					insertionPoint.wrapAllChildren("import");
					for (ASTElement elem : astImport.getDocumentElement().getChildren()) {
						insertionPoint.appendChild(ast.importElement(elem, true));
					}
				} catch (Exception e) {
					CoreLogger.warning("Unable to read : " + filePath);
				}
			}
		}
		initialList.retain("dcl").getFirstChild("comma").getParent("dcl").process(new ASTCustomProcessor() {
			public void process(ASTElement elem) {
				elem.isolateChildren("dcl", "comma");
				if (elem.hasChild("dcl")) {
					elem.removeElementPreserveChildren();
				}
			}
		});
		support.getTarget().save(ast);
		return result;
	}

	@Override
	public boolean isRunOnce() {
		return false;
	}

	public boolean isAlwaysExecute() {
		return false;
	}

}
