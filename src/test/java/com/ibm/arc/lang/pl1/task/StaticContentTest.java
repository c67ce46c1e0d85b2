/*
 * Tests that run PopulateStaticContent and SetReturnTypes through TaskRunner on AST XML documents
 * and inspect the RDF graphs they write. populate writes the AST to name.xml and sends output to
 * out/name.rdf. All runs in one test share the vertex field main.rdf. populatePay feeds the
 * PAY.xml test resource, and SetReturnTypes then takes that run's RDF as its input. The next and
 * xml helpers reduce a vertex to the name of its first edge target or to an attribute of its XML
 * description.
 */
package com.ibm.arc.lang.pl1.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.standalone.TaskRunner;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.impl.GraphImpl;
import com.midadex.framework.vertex.persistence.rdf.VertexLoader;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PopulateStaticContent and SetReturnTypes, run as the host runs them, on AST documents.
 */
public class StaticContentTest {

	/**
	 * Prefix of every vertex inside the procedure. Statements are named prefix + index + ":" +
	 * name, as in "PAY.CALC(String,int):0:TOTAL", and parameters prefix + name + "." + position.
	 */
	private static final String M = "PAY.CALC(String,int):";

	@TempDir
	Path dir;

	private GraphImpl load(Path rdf) throws Exception {
		// GraphImpl is built directly here, and loadContent fills it from the written file.
		GraphImpl graph = new GraphImpl(rdf.toString());
		try (InputStream in = Files.newInputStream(rdf)) {
			new VertexLoader(graph).loadContent(in);
		}
		return graph;
	}

	private Path populate(String name, String ast) throws Exception {
		Path source = dir.resolve(name + ".xml");
		Files.writeString(source, ast);
		// The task creates the out directory itself and writes its .log file beside the target,
		// named after the source file.
		Path target = dir.resolve("out/" + name + ".rdf");
		TaskRunner.run(PopulateStaticContent.class.getName(), source.toString(), target.toString(), "vertex-field=" + dir.resolve("main.rdf"));
		return target;
	}

	private Path populatePay() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/static-content/PAY.xml")) {
			// new String without a charset decodes with the platform default.
			return populate("PAY", new String(in.readAllBytes()));
		}
	}

	private static String next(Vertex vertex, OntProperty property) {
		Vertex target = vertex.getFirstVertex(property);
		// Gives "CLASS:name", or null when the vertex has no edge of that property.
		return target == null ? null : target.getName();
	}

	private static String xml(Vertex vertex, String name, String element, String attribute) {
		// Picks the named XML description, then the first element of the given name at or below
		// its root, then the attribute.
		return vertex.getXMLDescription(name).getFirstDescendantOrSelf(element).getAttribute(attribute);
	}

	@Test
	public void populateStaticContentWritesTheLocalGraphOfTheFile() throws Exception {
		Path target = populatePay();
		GraphImpl graph = load(target);
		assertTrue(Files.exists(dir.resolve("main.rdf")));
		// The log, named after the source file, must mention the String type.
		assertTrue(Files.readString(dir.resolve("out/PAY.xml.log")).contains("java.lang.String"));

		Vertex root = graph.findVertex(OntClass.CLASSIFIER, "PAY");
		assertEquals("root", root.getProperty(VertexProperty.CATEGORY));
		assertEquals("/* payroll */", root.getFirstVertex(OntProperty.HAS_COMMENT).getDescription());
		assertEquals("CLASSIFIER:int", next(graph.findVertex(OntClass.FIELD, "PAY.TOTAL"), OntProperty.DATA_TYPE_DEFINED_BY));
		assertEquals("12", xml(graph.findVertex(OntClass.COMPUTATIONALDIRECTIVE, "PAY.TOTAL"), "logic-model", "single-quoted-string", "text"));

		Vertex method = graph.findVertex(OntClass.TRANSFERTARGET, "PAY.CALC(String,int)");
		// The method's name carries its parameter types, while DEFINED_BY points at a target named
		// without them.
		assertEquals("ABSTRACTTARGET:PAY.CALC", next(method, OntProperty.DEFINED_BY));
		// Parameter KEY at position 0 links to N at position 1.
		assertEquals("PARAMETER:" + M + "N.1", next(graph.findVertex(OntClass.PARAMETER, M + "KEY.0"), OntProperty.NEXT_PARAMETER));
		assertEquals("/* calc */", method.getFirstVertex(OntProperty.HAS_COMMENT).getDescription());

		// Statements form a NEXT_IN_SEQUENCE chain from the method: TOTAL at index 0, the if, the
		// while loop, the SQL call, then the return at index 7.
		Vertex total = method.getFirstVertex(OntProperty.NEXT_IN_SEQUENCE);
		assertEquals("VARIABLE:" + M + "0:TOTAL", total.getName());
		assertEquals("TOTAL", xml(total, "display-text", "display-text", "text"));
		assertEquals("FIELD:PAY.TOTAL", next(total, OntProperty.OVERWRITES));
		Vertex sum = total.getFirstVertex(OntProperty.VALUE_CALCULATED_BY);
		assertEquals("int", xml(sum, "logic-model", "identifier", "type"));
		assertEquals("AMOUNT + 1", xml(sum, "display-text", "display-text", "text"));
		// The expression text reads AMOUNT, yet its READ edge goes to the qualified field
		// PAY.REC.AMOUNT.
		assertEquals("FIELD:PAY.REC.AMOUNT", next(sum, OntProperty.READ));

		Vertex ifVertex = total.getFirstVertex(OntProperty.NEXT_IN_SEQUENCE);
		assertEquals("if (TOTAL > 100)", xml(ifVertex, "display-text", "display-text", "text"));
		Vertex loop = ifVertex.getFirstVertex(OntProperty.NEXT_IN_SEQUENCE);
		assertEquals("while", loop.getProperty(VertexProperty.TYPE));
		// The loop body starts through the true edge at index 5, while NEXT_IN_SEQUENCE continues
		// after the loop.
		assertEquals("VARIABLE:" + M + "5:N", next(loop, OntProperty.NEXT_IN_SEQUENCE_IF_TRUE));
		Vertex sql = loop.getFirstVertex(OntProperty.NEXT_IN_SEQUENCE);
		assertEquals("execute_Sql", xml(sql, "logic-model", "method", "text"));
		assertEquals("MODULE:PROG1", next(sql, OntProperty.CALLS));
		assertEquals("QUEUE:LOGQ", next(graph.findVertex(OntClass.COMPUTATIONALDEFINITION, "LOGQ"), OntProperty.UPDATE));
		Vertex ret = sql.getFirstVertex(OntProperty.NEXT_IN_SEQUENCE);
		assertEquals("RETURN:" + M + "7:return", ret.getName());
		assertEquals("/* done */", ret.getFirstVertex(OntProperty.HAS_COMMENT).getDescription());
		assertEquals("(NAME)", xml(ret.getFirstVertex(OntProperty.VALUE_CALCULATED_BY), "display-text", "display-text", "text"));
	}

	@Test
	public void setReturnTypesTypesTheProcedureAndClearsOverwrittenStructures() throws Exception {
		Path target = dir.resolve("typed/PAY.rdf");
		// SetReturnTypes reads the RDF that PopulateStaticContent wrote, not the AST, and writes
		// to a separate typed directory.
		TaskRunner.run(SetReturnTypes.class.getName(), populatePay().toString(), target.toString(), "vertex-field=" + dir.resolve("main.rdf"));
		GraphImpl graph = load(target);

		assertEquals("CLASSIFIER:java.lang.String", next(graph.findVertex(OntClass.TRANSFERTARGET, "PAY.CALC(String,int)"), OntProperty.HAS_RETURN_TYPE));
		// The REC assignment at index 2 is no longer a VARIABLE. A COMPUTATIONALDIRECTIVE with the
		// same name, method clear and resolved field PAY.REC stands in its place, and the if's
		// true edge leads to it.
		assertNull(graph.findVertex(OntClass.VARIABLE, M + "2:REC"));
		Vertex clear = graph.findVertex(OntClass.COMPUTATIONALDIRECTIVE, M + "2:REC");
		assertEquals("clear", xml(clear, "logic-model", "method", "text"));
		assertEquals("PAY.REC", xml(clear, "logic-model", "resolved-field", "type"));
		assertEquals(clear.getName(), next(graph.findVertex(OntClass.COMPUTATIONALLOGIC, M + "1:if"), OntProperty.NEXT_IN_SEQUENCE_IF_TRUE));
		// The field assignment REC.CODE ends up with no OVERWRITES edge to a CLASSIFIER.
		assertNull(graph.findVertex(OntClass.VARIABLE, M + "3:REC.CODE").getFirstVertex(OntProperty.OVERWRITES, OntClass.CLASSIFIER));
	}

	@Test
	public void itemsAnchorOnTheNearestLowerLevel() throws Exception {
		// Trace: B at level 2 anchors on A. C has no type and becomes classifier LVL.A.C. E at
		// level 3 anchors on C, giving LVL.A.C.E. D at level 2 anchors on A again. F is BASED and
		// becomes a CLASSIFIER defined by A.
		GraphImpl graph = load(populate("LVL", "<pl1>"
				+ "<declare><item><number text='1'/><identifier text='A'/></item>"
				+ "<item><number text='2'/><identifier text='B'/><binary text='BIN'/></item>"
				+ "<item><number text='2'/><identifier text='C'/></item>"
				+ "<item><number text='3'/><identifier text='E'/><binary text='BIN'/></item>"
				+ "<item><number text='2'/><identifier text='D'/><binary text='BIN'/></item>"
				+ "<item><number text='2'/><identifier text='F'/><based text='BASED'/></item></declare></pl1>"));
		assertEquals("CLASSIFIER:LVL.A", next(graph.findVertex(OntClass.FIELD, "LVL.A.B"), OntProperty.VARIABLE_DEFINED_BY));
		assertEquals("CLASSIFIER:LVL.A.C", next(graph.findVertex(OntClass.FIELD, "LVL.A.C.E"), OntProperty.VARIABLE_DEFINED_BY));
		assertEquals("CLASSIFIER:LVL.A", next(graph.findVertex(OntClass.FIELD, "LVL.A.D"), OntProperty.VARIABLE_DEFINED_BY));
		assertEquals("CLASSIFIER:LVL.A", next(graph.findVertex(OntClass.CLASSIFIER, "LVL.A.F"), OntProperty.DEFINED_BY));
		assertEquals("LVL.A.C", xml(graph.findVertex(OntClass.COMPUTATIONALDIRECTIVE, "LVL.A.C"), "logic-model", "new-class", "type"));
	}

	@Test
	public void aPictureIsAStringOnlyWithAnUpperCaseX() throws Exception {
		// Each row holds field, picture and expected type. Only 'A(3)X', with its upper-case X, is
		// a String; '9(5)V99' and the lower-case 'x(8)' are int.
		String[][] cases = { { "P1", "'9(5)V99'", "int" }, { "P2", "'A(3)X'", "java.lang.String" }, { "P3", "'x(8)'", "int" } };
		StringBuilder ast = new StringBuilder("<pl1><declare><item><number text='1'/><identifier text='R'/></item>");
		for (String[] c : cases) {
			ast.append("<item><number text='2'/><identifier text='" + c[0] + "'/><picture text='PIC'><single-quoted-string text=\"" + c[1] + "\"/></picture></item>");
		}
		// P4 has a picture with no string and must end up as java.lang.Object.
		ast.append("<item><number text='2'/><identifier text='P4'/><picture text='PIC'/></item></declare></pl1>");
		GraphImpl graph = load(populate("PIC", ast.toString()));
		for (String[] c : cases) {
			// The picture text is the failure message, which names the case that broke.
			assertEquals("CLASSIFIER:" + c[2], next(graph.findVertex(OntClass.FIELD, "PIC.R." + c[0]), OntProperty.DATA_TYPE_DEFINED_BY), c[1]);
		}
		assertEquals("CLASSIFIER:java.lang.Object", next(graph.findVertex(OntClass.FIELD, "PIC.R.P4"), OntProperty.DATA_TYPE_DEFINED_BY));
	}

	@Test
	public void ifElseIfAndElseChainByTrueAndFalseEdgesAndBranchesRunInSequence() throws Exception {
		// Each statement assigns 1 to the name filled in by String.format.
		String set = "<eq-assign><lhs><identifier text='%s'/></lhs><rhs><number text='1'/></rhs></eq-assign>";
		// Trace of indexes: if 0, A 1, B 2, else-if 3, C 4, D 5, E 6. The true edge runs if to A
		// to B, and the false edge leads to the else-if. The else-if has C on true, D on false,
		// and E as its next statement, while the first if has no NEXT_IN_SEQUENCE at all.
		GraphImpl graph = load(populate("IF", "<pl1><procedure text='P'><if>"
				+ "<condition><gt text='&gt;'><identifier text='X'/><number text='1'/></gt></condition>"
				+ "<then><do>" + String.format(set, "A") + String.format(set, "B") + "</do></then>"
				+ "<else-if><condition><eq-compare text='='><identifier text='X'/><number text='0'/></eq-compare></condition>"
				+ "<then>" + String.format(set, "C") + "</then></else-if>"
				+ "<else>" + String.format(set, "D") + "</else></if>" + String.format(set, "E") + "</procedure></pl1>"));
		Vertex method = graph.findVertex(OntClass.TRANSFERTARGET, "IF.P()");
		Vertex ifVertex = graph.findVertex(OntClass.COMPUTATIONALLOGIC, "IF.P():0:if");
		Vertex elseIf = graph.findVertex(OntClass.COMPUTATIONALLOGIC, "IF.P():3:if");
		// Exactly one edge, so the statements inside the branches are not also chained from the
		// method.
		assertEquals(1, method.getEdgeCount(OntProperty.NEXT_IN_SEQUENCE));
		assertEquals(ifVertex.getName(), next(method, OntProperty.NEXT_IN_SEQUENCE));
		assertEquals("VARIABLE:IF.P():1:A", next(ifVertex, OntProperty.NEXT_IN_SEQUENCE_IF_TRUE));
		assertEquals("VARIABLE:IF.P():2:B", next(graph.findVertex(OntClass.VARIABLE, "IF.P():1:A"), OntProperty.NEXT_IN_SEQUENCE));
		assertEquals(elseIf.getName(), next(ifVertex, OntProperty.NEXT_IN_SEQUENCE_IF_FALSE));
		assertEquals("else-if", elseIf.getProperty(VertexProperty.TYPE));
		assertEquals("if (X = 0)", xml(elseIf, "display-text", "display-text", "text"));
		assertEquals("VARIABLE:IF.P():4:C", next(elseIf, OntProperty.NEXT_IN_SEQUENCE_IF_TRUE));
		assertEquals("VARIABLE:IF.P():5:D", next(elseIf, OntProperty.NEXT_IN_SEQUENCE_IF_FALSE));
		assertEquals("VARIABLE:IF.P():6:E", next(elseIf, OntProperty.NEXT_IN_SEQUENCE));
		assertNull(next(ifVertex, OntProperty.NEXT_IN_SEQUENCE));
	}
}
