/*
 * Tests that run the PL/I AST tasks through TaskRunner inside a per-test temporary directory and
 * compare either the whole XML they write or the graph they produce. run writes the source to
 * in.xml and passes task class, input path, output path and any extra parameters. It returns
 * out.xml's text, or null when the task wrote nothing. logOf captures what an action prints to
 * stderr, load reads an RDF file into a memory-based graph, and targets renders edges as
 * TYPE:baseName strings. The nested Logic class drives AnalyseVertexLogic directly so a test can
 * inspect the token graph it builds.
 */
package com.ibm.arc.lang.pl1.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.arc.lang.pl1.process.ast.AnalyseVertexLogic;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.standalone.TaskRunner;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;
import com.midadex.framework.vertex.persistence.rdf.VertexLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AST tasks (Structure, LogicThreads, StructureSchema, PopulateRepository), run as the host runs them.
 */
public class AstTasksTest {

	/**
	 * Expected outputs are prefixed with this declaration and newline, because every task output
	 * compared in full starts with it.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	/**
	 * JUnit supplies a fresh directory per test, but every run call within one test reuses in.xml
	 * and out.xml there, so a later run overwrites the earlier files.
	 */
	@TempDir
	Path dir;

	/**
	 * Arguments are laid out as class name, input path, output path, then the parameters in order,
	 * for example {"...PopulateRepository", ".../in.xml", ".../out.xml", "vertex-field=..."}.
	 */
	private String run(Class<?> task, String source, String... parameters) throws Exception {
		Path in = dir.resolve("in.xml");
		Files.writeString(in, source);
		Path out = dir.resolve("out.xml");
		String[] args = new String[3 + parameters.length];
		args[0] = task.getName();
		args[1] = in.toString();
		args[2] = out.toString();
		System.arraycopy(parameters, 0, args, 3, parameters.length);
		TaskRunner.run(args);
		// Null rather than an exception when no output exists lets
		// populateRepositoryWithoutAFieldGraphOnlyWarns assert that nothing was written.
		return Files.exists(out) ? Files.readString(out) : null;
	}

	/** What the task logs while it runs. */
	private static String logOf(Executable action) throws Throwable {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush and UTF-8 ensure each message reaches the buffer and can be decoded with the
		// same charset at the end.
		System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
		try {
			action.execute();
		} finally {
			// Restoring in finally keeps a failing action from leaving stderr redirected for later
			// tests.
			System.setErr(err);
		}
		return log.toString(StandardCharsets.UTF_8);
	}

	private static Graph load(Path rdf) throws Exception {
		// The graph is keyed by the file path and starts empty; loadContent then fills it from the
		// same file.
		Graph graph = VertexFactory.getInstance().createGraph(VertexPersistence.MEMORY_BASED_VERTEX, rdf.toString());
		try (InputStream in = Files.newInputStream(rdf)) {
			new VertexLoader(graph).loadContent(in);
		}
		return graph;
	}

	private static String ref(Vertex vertex) {
		// Null targets print as "-", so a missing vertex shows up in a list comparison instead of
		// throwing.
		return vertex == null ? "-" : vertex.getType() + ":" + vertex.getBaseName();
	}

	/** The targets of the vertex's edges of the property, each followed by where it CALLS when it does. */
	private static List<String> targets(Vertex vertex, OntProperty property) {
		List<String> result = new ArrayList<String>();
		for (Edge edge : vertex.getEdgeList(property)) {
			Vertex target = edge.getTargetVertex();
			// Only the first CALLS target is shown, as in "TRANSFERPOINT:CALL.in.xml.B.1 >
			// TRANSFERTARGET:in.xml.B".
			Vertex called = target.getFirstVertex(OntProperty.CALLS);
			result.add(ref(target) + (called == null ? "" : " > " + ref(called)));
		}
		return result;
	}

	@Test
	public void structureLeavesTheDocumentAsItIs() throws Exception {
		// Structure must return the document unchanged apart from the XML declaration.
		String doc = "<program><label id=\"1\" text=\"A\"><call id=\"2\"/></label></program>";
		assertEquals(XML + doc, run(Structure.class, doc));
	}

	@Test
	public void logicThreadsPutsThenAndElseUnderTheirIf() throws Exception {
		// A then or else that directly follows an if moves inside it, after any existing child
		// such as condition. The then with id 6 follows a call, not the if, so it stays a sibling,
		// while else 8 directly follows if 7 and moves in.
		String out = run(LogicThreads.class, "<program><if id=\"1\"><condition/></if><then id=\"2\"/><else id=\"3\"/>"
				+ "<label><if id=\"4\"/><call id=\"5\"/><then id=\"6\"/><if id=\"7\"/><else id=\"8\"/></label></program>");
		assertEquals(XML + "<program><if id=\"1\"><condition/><then id=\"2\"/><else id=\"3\"/></if>"
				+ "<label><if id=\"4\"/><call id=\"5\"/><then id=\"6\"/><if id=\"7\"><else id=\"8\"/></if></label></program>", out);
	}

	/** Gives the test the graph the pass builds. */
	private static class Logic extends AnalyseVertexLogic {
		Logic(String doc) throws Exception {
			super(new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8)));
			rightEdge("in.xml");
		}

		Vertex vertex(String id) {
			// Tokens are found by their id attribute as TOKEN vertices in the graph the inherited
			// constructor built.
			return _graph.findVertex(OntClass.TOKEN, id);
		}
	}

	@Test
	public void logicThreadsGivesEachElseTheNearestIfWithRoomForIt() throws Exception {
		// Trace: e is the first else and goes to c, the nearest if that still lacks one. f skips
		// c, which is now full, and lands on a. g finds no if with room left, so it gets no
		// CONTAINED_BY edge.
		Logic logic = new Logic("<program><if id=\"a\"/><then id=\"b\"/><if id=\"c\"/><then id=\"d\"/>"
				+ "<else id=\"e\"/><else id=\"f\"/><else id=\"g\"/></program>");
		assertEquals(List.of("TOKEN:d", "TOKEN:e"), targets(logic.vertex("c"), OntProperty.CONTAINS));
		assertEquals(List.of("TOKEN:b", "TOKEN:f"), targets(logic.vertex("a"), OntProperty.CONTAINS));
		assertNull(logic.vertex("g").getFirstVertex(OntProperty.CONTAINED_BY));
	}

	@Test
	public void logicThreadsStopsAtAChainThatRunsInACircle() throws Throwable {
		// The timeout runs inside logOf so anything printed while looping is still captured, and
		// 10 seconds turns an endless walk into a failure. The two ifs share the id "a", which
		// makes the chain circle back on itself.
		String log = logOf(() -> assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			String out = run(LogicThreads.class, "<program><if id=\"a\"/><then id=\"b\"/><if id=\"a\"/><else id=\"c\"/></program>");
			assertEquals(XML + "<program><if id=\"a\"><then id=\"b\"/></if><if id=\"a\"><else id=\"c\"/></if></program>", out);
		}));
		// Passing the log as the message shows the whole captured stderr when the check fails.
		assertTrue(log.contains("Circular reference at"), log);
	}

	private static String item(String id, String level, String name, String type) {
		// The level text goes into a number element and the name into an identifier, and the type
		// markup is appended verbatim; an empty type gives a group item.
		return "<item id=\"" + id + "\"><number text=\"" + level + "\"/><identifier text=\"" + name + "\"/>" + type + "</item>";
	}

	/**
	 * Becomes the schema type fixed_3.
	 */
	private static final String FIXED_3 = "<fixed text=\"FIXED\"><left-parens text=\"(\"><number text=\"3\"/></left-parens></fixed>";

	@Test
	public void structureSchemaTurnsTheDeclareIntoNestedSchemaElements() throws Exception {
		// Trace: REC at level 1 with no type becomes a complexType whose sequence holds the
		// level-2 items. AMT FIXED(5,2) becomes type fixed_5_2 and INIT(-1) becomes
		// arc:initial-value "-1". NAME CHAR(10) becomes char_10. CNT returns to level 1 beside
		// REC, and all items are replaced by one arc:schema-fragment.
		String out = run(StructureSchema.class, "<program><declare id=\"d1\">"
				+ item("i1", "1", "REC", "")
				+ item("i2", "2", "AMT", "<fixed text=\"FIXED\"><left-parens text=\"(\"><number text=\"5\"/><comma text=\",\"/>"
						+ "<number text=\"2\"/></left-parens></fixed><initial text=\"INIT\"><left-parens text=\"(\">"
						+ "<minus text=\"-\"/><number text=\"1\"/></left-parens></initial>")
				+ item("i3", "2", "NAME", "<char text=\"CHAR\"><left-parens text=\"(\"><number text=\"10\"/></left-parens></char>")
				+ item("i4", "1", "CNT", FIXED_3) + "</declare></program>");
		assertEquals(XML + "<program><declare id=\"d1\"><arc:schema-fragment><xs:element name=\"REC\"><xs:complexType><xs:sequence>"
				+ "<xs:element arc:initial-value=\"-1\" name=\"AMT\" type=\"fixed_5_2\"/><xs:element name=\"NAME\" type=\"char_10\"/>"
				+ "</xs:sequence></xs:complexType></xs:element><xs:element name=\"CNT\" type=\"fixed_3\"/></arc:schema-fragment>"
				+ "</declare></program>", out);
	}

	@Test
	public void structureSchemaClimbsBackOverSeveralLevelsAndSkipsItemsWithoutALevel() throws Exception {
		// C at level 3 sits under B. D at level 2 closes B's group, and E at level 1 closes A's
		// group. Y has the non-numeric level "X", so it stays as a plain item and comes out before
		// the fragment.
		String out = run(StructureSchema.class, "<program><declare id=\"d\">" + item("a", "1", "A", "") + item("b", "2", "B", "")
				+ item("c", "3", "C", FIXED_3) + item("d", "2", "D", FIXED_3) + item("x", "X", "Y", FIXED_3)
				+ item("e", "1", "E", FIXED_3) + "</declare></program>");
		assertEquals(XML + "<program><declare id=\"d\">" + item("x", "X", "Y", FIXED_3) + "<arc:schema-fragment>"
				+ "<xs:element name=\"A\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"B\"><xs:complexType><xs:sequence><xs:element name=\"C\" type=\"fixed_3\"/></xs:sequence></xs:complexType></xs:element>"
				+ "<xs:element name=\"D\" type=\"fixed_3\"/></xs:sequence></xs:complexType></xs:element>"
				+ "<xs:element name=\"E\" type=\"fixed_3\"/></arc:schema-fragment></declare></program>", out);
	}

	@Test
	public void structureSchemaGoesOnAfterANestedGroupAtEachLevel() throws Exception {
		// After C's nested group ends at D, E continues A's sequence. F then opens a new level-1
		// group that H closes again.
		String out = run(StructureSchema.class, "<program><declare id=\"d\">" + item("a", "1", "A", "") + item("b", "2", "B", "") + item("c", "2", "C", "")
				+ item("d", "3", "D", "") + item("e", "2", "E", "") + item("f", "1", "F", "") + item("g", "2", "G", "") + item("h", "1", "H", "") + "</declare></program>");
		String seq = "<xs:complexType><xs:sequence>", end = "</xs:sequence></xs:complexType></xs:element>";
		assertEquals(XML + "<program><declare id=\"d\"><arc:schema-fragment><xs:element name=\"A\">" + seq + "<xs:element name=\"B\"/><xs:element name=\"C\">" + seq
				+ "<xs:element name=\"D\"/>" + end + "<xs:element name=\"E\"/>" + end + "<xs:element name=\"F\">" + seq + "<xs:element name=\"G\"/>" + end
				+ "<xs:element name=\"H\"/></arc:schema-fragment></declare></program>", out);
	}

	@Test
	public void populateRepositoryWritesTheProgramGraphAndRecordsTheModuleInTheField() throws Exception {
		Path source = dir.resolve("src/a.pli");
		// The source lives under src/ inside dir so that root=dir yields the module name
		// "src/a.pli" and the package "SRC".
		Files.createDirectories(source.getParent());
		try (InputStream in = getClass().getResourceAsStream("/populate-repository/program.pli")) {
			Files.copy(in, source);
		}
		Path field = dir.resolve("field.rdf");
		TaskRunner.run(PopulateRepository.class.getName(), source.toString(), dir.resolve("a.rdf").toString(),
				"root=" + dir, "vertex-field=" + field);
		Graph graph = load(dir.resolve("a.rdf"));
		Vertex module = graph.findVertex(OntClass.MODULE, "src/a.pli");
		assertEquals(module, graph.findVertex(OntClass.PACKAGE, "SRC").getFirstVertex(OntProperty.CONTAINS));
		assertEquals("15", module.getProperty(VertexProperty.LINE_COUNT));
		assertEquals("40", module.getProperty(VertexProperty.BASE_LINE_COUNT));
		// Labels become transfer targets named module + "." + label. The IF uses the path without
		// extension plus _IF_1, and the entry definition is upper-cased.
		assertEquals(List.of("TRANSFERTARGET:src/a.pli.MAIN", "COMPUTATIONALLOGIC:src/a_IF_1", "COMPUTATIONALDEFINITION:SRC/A.PLI.E1",
				"TRANSFERTARGET:src/a.pli.DONE", "TRANSFERTARGET:src/a.pli.SPARE"), targets(module, OntProperty.HOLDS));
		assertEquals("10", graph.findVertex(OntClass.TRANSFERTARGET, "src/a.pli.MAIN").getProperty(VertexProperty.LINE_COUNT));
		// Each branch holds one directive whose call goes through a numbered transfer point: CALL
		// for the then branch with 1, GOTO for the else branch with 2.
		assertEquals(List.of("COMPUTATIONALDIRECTIVE:src/a_THEN_1_1 > TRANSFERPOINT:CALL.src/a.pli.DONE.1",
				"COMPUTATIONALDIRECTIVE:src/a_ELSE_1_1 > TRANSFERPOINT:GOTO.src/a.pli.DONE.2"),
				targets(graph.findVertex(OntClass.COMPUTATIONALLOGIC, "src/a_IF_1"), OntProperty.HOLDS));
		assertEquals(List.of("TRANSFERPOINT:CALL.src/a.pli.DONE.1 > TRANSFERTARGET:src/a.pli.DONE"),
				targets(graph.findVertex(OntClass.COMPUTATIONALDIRECTIVE, "src/a_THEN_1_1"), OntProperty.CALLS));
		// Besides its labels, the module calls the external PROG9 and a cics-return directive.
		assertEquals(List.of("MODULE:PROG9", "COMPUTATIONALDIRECTIVE:cics-return"), targets(module, OntProperty.CALLS));
		assertEquals("QUEUE:LOGQ", graph.findVertex(OntClass.COMPUTATIONALDEFINITION, "LOGQ").getFirstVertex(OntProperty.UPDATE).getName());
		assertEquals("QUEUE:OLDQ", graph.findVertex(OntClass.COMPUTATIONALDEFINITION, "OLDQ").getFirstVertex(OntProperty.DELETE).getName());
		// READ and CREATE are followed twice: from the module to its first READ or CREATE target,
		// then on to the compound type it reads or creates.
		assertEquals(List.of("COMPOUNDTYPE:EMPLOYEE"), targets(module.getFirstVertex(OntProperty.READ), OntProperty.READ));
		assertEquals(List.of("COMPOUNDTYPE:ACCOUNT"), targets(module.getFirstVertex(OntProperty.CREATE), OntProperty.CREATE));
		assertNotNull(load(field).findVertex(OntClass.MODULE, "src/a.pli"));
	}

	@Test
	public void populateRepositoryResolvesCallsToFetchedModulesEntriesAndLabels() throws Exception {
		// Trace: B resolves to the label b as target in.xml.B, e1 to the entry as in.xml.E1, and
		// the fetched ext to MODULE:EXT. Inside label b, E1 resolves to MODULE:E1. The goto, with
		// its identifier a as the next sibling, resolves to target A. Transfer points are numbered
		// 1 to 5 in document order.
		run(PopulateRepository.class, "<program><label text=\"a\"><call><identifier text=\"B\"/></call>"
				+ "<call><identifier text=\"e1\"/></call><call><identifier text=\"ext\"/></call></label>"
				+ "<entry><identifier text=\"e1\"/></entry><label text=\"b\"><call><identifier text=\"E1\"/></call>"
				+ "<goto/><identifier text=\"a\"/></label><fetch><identifier text=\"ext\"/></fetch></program>",
				"vertex-field=" + dir.resolve("field.rdf"));
		// Here out.xml holds the RDF graph, and the module takes the input file name in.xml.
		Vertex module = load(dir.resolve("out.xml")).findVertex(OntClass.MODULE, "in.xml");
		assertEquals(List.of("TRANSFERPOINT:CALL.in.xml.B.1 > TRANSFERTARGET:in.xml.B",
				"TRANSFERPOINT:CALL.in.xml.E1.2 > TRANSFERTARGET:in.xml.E1", "TRANSFERPOINT:CALL.in.xml.EXT.3 > MODULE:EXT",
				"TRANSFERPOINT:CALL.in.xml.E1.4 > MODULE:E1", "TRANSFERPOINT:GOTO.in.xml.A.5 > TRANSFERTARGET:in.xml.A"),
				targets(module, OntProperty.CALLS));
		// HOLDS lists the labels and the entry definition in document order.
		assertEquals(List.of("TRANSFERTARGET:in.xml.A", "COMPUTATIONALDEFINITION:IN.XML.E1", "TRANSFERTARGET:in.xml.B"),
				targets(module, OntProperty.HOLDS));
	}

	@Test
	public void populateRepositoryWithoutAFieldGraphOnlyWarns() throws Throwable {
		// Without vertex-field no output file is written, and the missing field graph is only
		// reported on stderr.
		String log = logOf(() -> assertNull(run(PopulateRepository.class, "<program><label text=\"a\"/></program>")));
		assertTrue(log.contains("does not exist"), log);
	}
}
