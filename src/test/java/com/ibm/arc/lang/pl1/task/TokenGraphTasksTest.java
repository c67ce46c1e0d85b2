package com.ibm.arc.lang.pl1.task;

import static com.midadex.framework.constants.OntClass.COMPOUNDTYPE;
import static com.midadex.framework.constants.OntClass.MODULE;
import static com.midadex.framework.constants.OntClass.MODULEFRAGMENT;
import static com.midadex.framework.constants.OntClass.TOKEN;
import static com.midadex.framework.constants.OntProperty.BEHAVIOUR_DEFINED_BY;
import static com.midadex.framework.constants.OntProperty.DEFINED_BY;
import static com.midadex.framework.constants.OntProperty.DEFINES;
import static com.midadex.framework.constants.OntProperty.IMPORTS;
import static com.midadex.framework.constants.OntProperty.JUMP;
import static com.midadex.framework.constants.OntProperty.NEXT_IN_SEQUENCE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.standalone.TaskRunner;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;
import com.midadex.framework.vertex.persistence.rdf.VertexLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.StringJoiner;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The token-graph tasks, run as the host runs them, on graphs written by hand in the RDF of DESIGN.md.
 * A vertex is given as "CLASS:name|PROPERTY=value|EDGE>CLASS:name".
 */
public class TokenGraphTasksTest {

	@TempDir
	Path dir;

	private Path rdf(String name, String... vertices) throws Exception {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.1\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:g=\"urn:pl1-tasks:graph#\">");
		for (String vertex : vertices) {
			String[] fields = vertex.split("\\|");
			sb.append("<rdf:Description rdf:about=\"" + fields[0] + "\"><g:class>" + StringUtils.substringBefore(fields[0], ":")
					+ "</g:class><g:baseName>" + StringUtils.substringAfter(fields[0], ":") + "</g:baseName>");
			for (String field : Arrays.copyOfRange(fields, 1, fields.length)) {
				String key = field.split("[=>]")[0], value = field.substring(key.length() + 1);
				sb.append(field.charAt(key.length()) == '>' ? "<g:" + key + " rdf:resource=\"" + value + "\"/>"
						: "<g:" + key + ">" + StringEscapeUtils.escapeXml11(value).replace("\r", "&#13;") + "</g:" + key + ">");
			}
			sb.append("</rdf:Description>");
		}
		Path file = dir.resolve(name);
		Files.createDirectories(file.getParent());
		Files.writeString(file, sb + "</rdf:RDF>");
		return file;
	}

	/** ROOT CONTAINS the first token, each token NEXT_IN_SEQUENCE the one after it. */
	private static String[] chain(String... tokens) {
		String[] result = { "ENTITY:ROOT|CONTAINS>" + tokens[0].split("\\|")[0] };
		for (int i = 0; i < tokens.length; i++) {
			result = ArrayUtils.add(result, tokens[i] + (i + 1 < tokens.length ? "|NEXT_IN_SEQUENCE>" + tokens[i + 1].split("\\|")[0] : ""));
		}
		return result;
	}

	private static Graph load(Path file) throws Exception {
		Graph graph = VertexFactory.getInstance().createGraph(VertexPersistence.MEMORY_BASED_VERTEX, file.toString());
		try (InputStream in = Files.newInputStream(file)) {
			new VertexLoader(graph).loadContent(in);
		}
		return graph;
	}

	private static String sequence(Graph graph) {
		StringJoiner result = new StringJoiner(" ");
		for (Vertex token = graph.findVertex(OntClass.ENTITY, "ROOT").getFirstVertex(OntProperty.CONTAINS); token != null; token = token.getNextVertex(NEXT_IN_SEQUENCE)) {
			result.add(token.testProperty(VertexProperty.TAG, "end-include") ? "end" : token.getBaseName());
		}
		return result.toString();
	}

	private static void run(Class<?> task, Path source, Path target, String... parameters) throws Exception {
		TaskRunner.run(ArrayUtils.addAll(new String[] { task.getName(), source.toString(), target.toString() }, parameters));
	}

	private static Vertex vertex(Graph graph, OntClass ontClass, String name) {
		return graph.findVertex(ontClass, name);
	}

	@Test
	public void vertexTokenizeWritesAnEmptyGraphWithoutReadingTokens() throws Exception {
		Path source = dir.resolve("MAIN.pli");
		Files.writeString(source, " DCL X FIXED;\n");
		run(VertexTokenize.class, source, dir.resolve("out/MAIN.rdf"));
		String out = Files.readString(dir.resolve("out/MAIN.rdf"));
		assertTrue(out.contains("rdf:RDF"));
		assertFalse(out.contains("Description"));
	}

	@Test
	public void includeMatrixLinksIncludeToNameAndKeepsTokenTextsThroughRdf() throws Exception {
		Path field = dir.resolve("field.rdf");
		Path source = rdf("main.tok", chain("TOKEN:P1|TAG=include|TEXT=%INCLUDE", "TOKEN:P2|TAG=blank-character|TEXT= ",
				"TOKEN:P3|TAG=identifier|TEXT=Cpy1", "TOKEN:P4|TAG=eol|TEXT=\r\n", "TOKEN:P5|TAG=string|TEXT='<&\"\u0001'"));
		run(BuildIncludeMatrixVertex.class, source, dir.resolve("out/main.rdf"), "vertex-field=" + field);
		Graph tokens = load(dir.resolve("out/main.rdf"));
		assertEquals("P1 P2 P3 P4 P5", sequence(tokens));
		assertSame(vertex(tokens, TOKEN, "P3"), vertex(tokens, TOKEN, "P1").getFirstVertex(IMPORTS));
		assertEquals(" ", vertex(tokens, TOKEN, "P2").getProperty(VertexProperty.TEXT));
		assertEquals("\r\n", vertex(tokens, TOKEN, "P4").getProperty(VertexProperty.TEXT));
		assertEquals("'<&\"\u0001'", vertex(tokens, TOKEN, "P5").getProperty(VertexProperty.TEXT));
		Graph graph = load(field);
		assertSame(vertex(graph, MODULEFRAGMENT, "CPY1"), vertex(graph, MODULE, "MAIN.TOK").getFirstVertex(IMPORTS));

		run(BuildIncludeMatrixVertex.class, source, dir.resolve("none/main.rdf"));
		assertFalse(Files.exists(dir.resolve("none")));
	}

	@Test
	public void retrieveImportsFindsImportedFragmentsOnlyAndCopiesThem() throws Exception {
		Path field = rdf("field.rdf", "MODULEFRAGMENT:LOOSE");
		Path source = rdf("main.tok", chain("TOKEN:P1|TAG=include", "TOKEN:P2|TAG=identifier|TEXT=cpy1", "TOKEN:P3|TAG=comma",
				"TOKEN:P4|TAG=identifier|TEXT=gone", "TOKEN:P5|TAG=include", "TOKEN:P6|TAG=identifier|TEXT=gone"));
		run(BuildIncludeMatrixVertex.class, source, dir.resolve("main.rdf"), "vertex-field=" + field);
		Path in = Files.createDirectories(dir.resolve("in/sub"));
		Files.writeString(in.resolve("CPY1.pli"), " DCL A;\n DCL B;\n");
		Files.writeString(dir.resolve("in/LOOSE.pli"), "X;\n");
		String base = "/" + Path.of("test").toAbsolutePath().relativize(dir);
		run(RetrieveImports.class, dir.resolve("in/LOOSE.pli"), dir.resolve("x/y"), "root=" + base + "/in", "target-root=" + base + "/out",
				"vertex-field=" + field);
		Graph graph = load(field);
		Vertex cpy1 = vertex(graph, MODULEFRAGMENT, "CPY1");
		assertEquals("/sub/CPY1.pli", cpy1.getProperty(VertexProperty.FILE));
		assertEquals("2", cpy1.getProperty(VertexProperty.BASE_LINE_COUNT));
		assertEquals(" DCL A;\n DCL B;\n", Files.readString(dir.resolve("out/sub/CPY1.pli")));
		assertSame(vertex(graph, MODULE, "MISSING_MODULE"), vertex(graph, MODULEFRAGMENT, "GONE").getFirstVertex(BEHAVIOUR_DEFINED_BY));
		assertNull(vertex(graph, MODULEFRAGMENT, "LOOSE").getProperty(VertexProperty.FILE));
		assertFalse(Files.exists(dir.resolve("out/LOOSE.pli")));
	}

	@Test
	public void vertexMergeTokensSplicesEachIncludeOnceWithItsOwnSuffix() throws Exception {
		Path main = rdf("MAIN.tok", ArrayUtils.addAll(chain("TOKEN:P1|TAG=include", "TOKEN:P2|TAG=identifier|TEXT=cpy1", "TOKEN:P3|TAG=semicolon",
				"TOKEN:P4|TAG=include", "TOKEN:P5|TAG=identifier|TEXT=Cpy1", "TOKEN:P6|TAG=include", "TOKEN:P7|TAG=identifier|TEXT=nofile"),
				"TOKEN:P1|IMPORTS>TOKEN:P2", "TOKEN:P4|IMPORTS>TOKEN:P5", "TOKEN:P6|IMPORTS>TOKEN:P7"));
		// the copybook includes itself: the copied chain's own include must not be followed again
		rdf("tok/sub/CPY1.tok", ArrayUtils.add(chain("TOKEN:C1|TAG=include", "TOKEN:C2|TAG=identifier|TEXT=CPY1"), "TOKEN:C1|IMPORTS>TOKEN:C2"));
		Path field = rdf("field.rdf", "MODULEFRAGMENT:CPY1|FILE=/sub/CPY1.tok", "MODULEFRAGMENT:NOFILE");
		Path target = dir.resolve("a/b/MAIN.rdf");
		assertTimeoutPreemptively(Duration.ofSeconds(20),
				() -> run(VertexMergeTokens.class, main, target, "root=" + dir, "include-token-dir=tok", "vertex-field=" + field));

		Graph graph = load(target);
		assertEquals("P1 P2 C1_1 C2_1 end P3 P4 P5 C1_2 C2_2 end P6 P7", sequence(graph));
		assertEquals(13, graph.getVertexList(TOKEN).size());
		assertEquals("CPY1", vertex(graph, TOKEN, "C2_2").getProperty(VertexProperty.TEXT));
		assertSame(vertex(graph, TOKEN, "C1_1"), vertex(graph, TOKEN, "P2").getFirstVertex(DEFINES));
		assertSame(vertex(graph, TOKEN, "P3"), vertex(graph, TOKEN, "C2_1").getNextVertex(NEXT_IN_SEQUENCE).getFirstVertex(JUMP));
		assertEquals("MODULE:MISSING_MODULE", vertex(load(field), MODULEFRAGMENT, "NOFILE").getFirstVertex(BEHAVIOUR_DEFINED_BY).getName());
		assertTrue(Files.readString(dir.resolve("xml/MAIN.tok.xml")).contains("<identifier id=\"C2_2\" text=\"CPY1\"/><end-include"));

		run(VertexMergeTokens.class, main, dir.resolve("p/q/r/MAIN.rdf"), "root=" + dir, "include-token-dir=tok", "vertex-field=" + field,
				"production-mode=true");
		assertFalse(Files.exists(dir.resolve("p/xml")));
	}

	@Test
	public void vertexMergeTokensGoesOnPastAnIncludeWhoseTokensAreMissing() throws Exception {
		Path main = rdf("MAIN.tok", ArrayUtils.addAll(chain("TOKEN:P1|TAG=include", "TOKEN:P2|TAG=identifier|TEXT=gone", "TOKEN:P3|TAG=include",
				"TOKEN:P4|TAG=identifier|TEXT=cpy1", "TOKEN:P5|TAG=semicolon"), "TOKEN:P1|IMPORTS>TOKEN:P2", "TOKEN:P3|IMPORTS>TOKEN:P4"));
		rdf("tok/CPY1.tok", chain("TOKEN:C1|TAG=identifier|TEXT=X"));
		Path field = rdf("field.rdf", "MODULEFRAGMENT:GONE|FILE=/GONE.tok", "MODULEFRAGMENT:CPY1|FILE=/CPY1.tok");
		run(VertexMergeTokens.class, main, dir.resolve("MAIN.rdf"), "root=" + dir, "include-token-dir=tok", "vertex-field=" + field);
		assertEquals("P1 P2 P3 P4 C1_2 end P5", sequence(load(dir.resolve("MAIN.rdf"))));
	}

	@Test
	public void vertexStructureBlocksWritesTheTokenTree() throws Exception {
		Path source = rdf("blocks.tok", ArrayUtils.addAll(chain("TOKEN:P1|TAG=dcl|TEXT=DCL", "TOKEN:P2|TAG=identifier|TEXT=X", "TOKEN:P3|TAG=semicolon|TEXT=;"),
				"TOKEN:P2|CONTAINS>TOKEN:Q1", "TOKEN:Q1|TAG=dimension|TEXT=(2)"));
		run(VertexStructureBlocks.class, source, dir.resolve("blocks.xml"));
		assertTrue(Files.readString(dir.resolve("blocks.xml")).endsWith("<root><dcl id=\"P1\" text=\"DCL\"/><identifier id=\"P2\" text=\"X\">"
				+ "<dimension id=\"Q1\" text=\"(2)\"/></identifier><semicolon id=\"P3\" text=\";\"/></root>"));
	}

	@Test
	public void populateMapTable2CopybookLinksTablesToSameNamedFragments() throws Exception {
		Path field = rdf("field.rdf", "COMPOUNDTYPE:ABTX", "MODULEFRAGMENT:ABTX", "COMPOUNDTYPE:ABTY");
		run(PopulateRepositoryMapTable2Copybook.class, field, dir.resolve("out.txt"), "vertex-field=" + field);
		Graph graph = load(field);
		assertSame(vertex(graph, MODULEFRAGMENT, "ABTX"), vertex(graph, COMPOUNDTYPE, "ABTX").getFirstVertex(DEFINED_BY));
		assertNull(vertex(graph, COMPOUNDTYPE, "ABTY").getFirstEdge(DEFINED_BY));
		assertNull(vertex(graph, MODULEFRAGMENT, "ABTY"));
	}

	@Test
	public void validateRepositoryLogsUnreadTableCopybooksAndLeavesTheGraph() throws Exception {
		Path field = rdf("field.rdf", "MODULE:M1|IMPORTS>MODULEFRAGMENT:ABTA|IMPORTS>MODULEFRAGMENT:ABTB|IMPORTS>MODULEFRAGMENT:ABTC|IMPORTS>MODULEFRAGMENT:ABXD|READ>COMPOUNDTYPE:ABTB",
				"MODULEFRAGMENT:ABTA", "MODULEFRAGMENT:ABTB", "MODULEFRAGMENT:ABTC", "MODULEFRAGMENT:ABXD", "COMPOUNDTYPE:ABTB", "COMPOUNDTYPE:ABTC");
		StringWriter before = new StringWriter();
		load(field).toRDF(new PrintWriter(before));
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			run(ValidateRepository.class, field, dir.resolve("out.txt"), "vertex-field=" + field);
			run(ValidateRepository.class, field, dir.resolve("out.txt"));
		} finally {
			System.setErr(stderr);
		}
		String log = err.toString();
		assertTrue(log.contains("Table not referenced for copbook ABTA" + System.lineSeparator()) && log.contains("imported by module M1"));
		assertTrue(log.contains("Table not referenced for copbook ABTC in Module M1"));
		assertFalse(log.contains("ABTB") || log.contains("ABXD"));
		assertTrue(log.contains("WARNING axiom field =\"\" does not exist!"));
		assertEquals(before.toString(), Files.readString(field));
	}
}
