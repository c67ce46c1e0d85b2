/*
 * Both tests run MergeTokens through TaskRunner. The first saves a field graph with fragment
 * vertices ABC and GONE, tokenizes a source including ABC, GONE and OTHER, and merges with
 * include-token-dir set to inc. It expects the tokenized body wrapped in an import element,
 * followed by ABC's fragment tokens, and a single warning for GONE. The second merges hand-written
 * tokens without any graph and checks how a DCL holding a comma is split.
 */
package com.midadex.lang.pl1.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.standalone.TaskRunner;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MergeTokens as the host runs it: included fragments and the split of DCL statements.
 */
public class MergeTokensTest {

	@TempDir
	Path dir;

	@Test
	public void mergeAppendsKnownFragmentsAndLogsThoseItCannotRead() throws Exception {
		Path field = dir.resolve("field.rdf");
		Graph graph = VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX, field.toString());
		graph.findOrCreateVertex(OntClass.MODULEFRAGMENT, "ABC");
		// GONE has a vertex but no file in inc, which is the case expected to be logged as
		// unreadable.
		graph.findOrCreateVertex(OntClass.MODULEFRAGMENT, "GONE");
		try (PrintWriter out = new PrintWriter(field.toFile())) {
			graph.toRDF(out);
		}
		Files.createDirectories(dir.resolve("inc"));
		String fragment = "<dcl id=\"ABC.1\" text=\"DCL\"/><identifier id=\"ABC.2\" text=\"W\"/>";
		Files.writeString(dir.resolve("inc/ABC.xml"), "<cbl>" + fragment + "</cbl>");
		// OTHER has a token file but no vertex, so its tokens must not appear in the merged
		// output.
		Files.writeString(dir.resolve("inc/OTHER.xml"), "<cbl><identifier id=\"OTHER.1\" text=\"V\"/></cbl>");
		Path source = dir.resolve("main.pli");
		Files.writeString(source, " %INCLUDE ABC;\n %INCLUDE GONE;\n %INCLUDE OTHER;\n");
		Path tokens = dir.resolve("main.xml");
		TaskRunner.run(Tokenize.class.getName(), source.toString(), tokens.toString());

		// System.err is redirected into a buffer to capture the warnings and restored in finally,
		// so a failing run cannot leave later tests writing into the buffer.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		Path target = dir.resolve("out/main.xml");
		try {
			TaskRunner.run(MergeTokens.class.getName(), tokens.toString(), target.toString(),
					"vertex-field=" + field, "include-token-dir=inc");
		} finally {
			System.setErr(err);
		}
		// Only lines containing "Unable to read" are compared, so other log output does not
		// matter; exactly one, naming the missing GONE file under the temp directory, is expected.
		assertEquals(List.of("WARNING Unable to read : " + dir + "/inc/GONE.xml"),
				log.toString().lines().filter(line -> line.contains("Unable to read")).toList());
		String tokenized = Files.readString(tokens);
		// The 5 skips the "<cbl>" tag itself, leaving the tokenized body that must reappear
		// unchanged inside the import element.
		String body = tokenized.substring(tokenized.indexOf("<cbl>") + 5, tokenized.indexOf("</cbl>"));
		String merged = Files.readString(target);
		// Comparison starts at <cbl>, so whatever precedes it, such as an XML declaration, is not
		// checked.
		assertEquals("<cbl><import>" + body + "</import>" + fragment + "</cbl>", merged.substring(merged.indexOf("<cbl>")));
	}

	@Test
	public void mergeSplitsADclHoldingCommasIntoOneDclPerPart() throws Exception {
		Path source = dir.resolve("dcl.xml");
		// The first dcl holds A , B FIXED, with a comma between two parts; the second dcl has no
		// comma.
		Files.writeString(source, "<cbl><dcl text=\"DCL\"><identifier text=\"A\"/><comma text=\",\"/><identifier text=\"B\"/>"
				+ "<identifier text=\"FIXED\"/></dcl><semicolon text=\";\"/><dcl text=\"DCL\"><identifier text=\"C\"/></dcl></cbl>");
		Path target = dir.resolve("out.xml");
		TaskRunner.run(MergeTokens.class.getName(), source.toString(), target.toString());
		String merged = Files.readString(target);
		// One dcl is expected per comma-separated part, with the comma dropped and the new dcl
		// elements carrying no text attribute; FIXED stays with B, the last part. The comma-free
		// dcl is left exactly as written.
		assertEquals("<cbl><dcl><identifier text=\"A\"/></dcl><dcl><identifier text=\"B\"/><identifier text=\"FIXED\"/></dcl>"
				+ "<semicolon text=\";\"/><dcl text=\"DCL\"><identifier text=\"C\"/></dcl></cbl>", merged.substring(merged.indexOf("<cbl>")));
	}
}
