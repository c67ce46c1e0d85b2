/*
 * Builds a field graph holding one module-fragment vertex, ABC, and saves it as RDF. It then
 * writes the same token file under two names, ABC.xml and MAIN.xml, and runs CopyImports through
 * TaskRunner on each, pointing both runs at that graph with vertex-field. The test expects the
 * file whose name matches a fragment vertex to be copied byte for byte into inc/, and the other
 * not to be copied at all.
 */
package com.midadex.lang.pl1.task;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.standalone.TaskRunner;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CopyImports as the host runs it, over a field graph loaded from its RDF file.
 */
public class CopyImportsTest {

	@TempDir
	Path dir;

	@Test
	public void copyImportsHandsOnModuleFragmentsWholeAndNothingElse() throws Exception {
		Path field = dir.resolve("field.rdf");
		// The graph is created with the path of the very RDF file it is written to below, and the
		// vertex is added before that write so the saved file holds it.
		Graph graph = VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX, field.toString());
		graph.findOrCreateVertex(OntClass.MODULEFRAGMENT, "ABC");
		try (PrintWriter out = new PrintWriter(field.toFile())) {
			graph.toRDF(out);
		}
		// The non-ASCII character and the CRLF ending make the byte comparison below catch any
		// re-encoding or line-ending change made during the copy.
		byte[] content = "<cbl><identifier id=\"ABC.1\" text=\"¬W\"/></cbl>\r\n".getBytes(StandardCharsets.UTF_8);
		Files.write(dir.resolve("ABC.xml"), content);
		Files.write(dir.resolve("MAIN.xml"), content);

		// inc/ is never created by the test, so the ABC run has to create the target directory
		// itself.
		TaskRunner.run(CopyImports.class.getName(), dir.resolve("ABC.xml").toString(), dir.resolve("inc/ABC.xml").toString(), "vertex-field=" + field);
		TaskRunner.run(CopyImports.class.getName(), dir.resolve("MAIN.xml").toString(), dir.resolve("inc/MAIN.xml").toString(), "vertex-field=" + field);
		assertArrayEquals(content, Files.readAllBytes(dir.resolve("inc/ABC.xml")));
		// MAIN.xml holds the same bytes as ABC.xml, so only its name, which has no vertex in the
		// graph, decides that no copy is made.
		assertFalse(Files.exists(dir.resolve("inc/MAIN.xml")));
	}
}
