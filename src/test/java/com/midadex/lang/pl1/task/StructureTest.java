/*
 * Each test writes PL/I source, runs Tokenize then Structure through the structure helper, and
 * inspects the results. The structured XML is flattened into a compact tree string, the RDF side
 * files into sorted edge strings, and other side files are read as text; all side files are named
 * after the target plus a suffix. The tests cover declarations, conditions, DO/END, IF/ELSE,
 * SELECT and labels, the import, call and jump graphs, pseudo-code, the MODULEFRAGMENT source type
 * and the error files written when a condition cannot be structured.
 */
package com.midadex.lang.pl1.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.framework.standalone.TaskRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Structure on Tokenize's output: the structured AST, its supplemental graphs and the error path.
 */
public class StructureTest {

	@TempDir
	Path dir;

	// Tokenizes the source, structures the tokens into out/PROG.xml and returns that path.
	private Path structure(String source, String... parameters) throws Exception {
		Path pli = Files.writeString(dir.resolve("PROG.pli"), source);
		Path tokens = dir.resolve("PROG.tok");
		TaskRunner.run(Tokenize.class.getName(), pli.toString(), tokens.toString());
		// Extra parameters follow the task name, input and target, the same order the other tests
		// pass to TaskRunner.run.
		List<String> args = new ArrayList<>(List.of(Structure.class.getName(), tokens.toString(), dir.resolve("out/PROG.xml").toString()));
		args.addAll(List.of(parameters));
		// The target lies in out/, which is not created beforehand, so Structure must create it.
		TaskRunner.run(args.toArray(new String[0]));
		return dir.resolve("out/PROG.xml");
	}

	private static Element parse(Path file) throws Exception {
		// This is a plain JDK parse, so blank text nodes between elements stay in the tree; tree
		// and edges skip non-element nodes for that reason.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
	}

	// An element as name:text(children ...), the text left out where it is empty.
	private static String tree(Element elem) {
		StringBuilder sb = new StringBuilder(elem.getTagName());
		// getAttribute returns an empty string when the attribute is missing, so such elements
		// print only their tag name.
		if (!elem.getAttribute("text").isEmpty()) {
			sb.append(':').append(elem.getAttribute("text"));
		}
		// sep is "(" until the first element child is written and " " after it, so the closing
		// parenthesis is added only when there was a child. For example, cbl with children a and b
		// gives cbl(a b), and a leaf with text X gives a:X.
		String sep = "(";
		for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				sb.append(sep).append(tree((Element) n));
				sep = " ";
			}
		}
		return sep.equals(" ") ? sb.append(')').toString() : sb.toString();
	}

	// The forward edges of an RDF graph file as "SOURCE PROPERTY TARGET".
	private static Set<String> edges(Path rdf) throws Exception {
		Set<String> edges = new TreeSet<>();
		// Expects each description element directly under the root, holding its property elements;
		// text nodes between them have no children, so the inner loop does nothing for them.
		for (Node d = parse(rdf).getFirstChild(); d != null; d = d.getNextSibling()) {
			for (Node p = d.getFirstChild(); p != null; p = p.getNextSibling()) {
				if (p instanceof Element && ((Element) p).hasAttribute("rdf:resource")) {
					// substring(2) drops the first two characters of the property's tag name, so a
					// one-letter prefix with its colon, as in x:CALLS, leaves CALLS. Properties
					// without rdf:resource, such as literals, are not counted as edges.
					edges.add(((Element) d).getAttribute("rdf:about") + " " + p.getNodeName().substring(2) + " " + ((Element) p).getAttribute("rdf:resource"));
				}
			}
		}
		return edges;
	}

	private Path out(String name) {
		// Each side file is the target's name plus a dot and a suffix such as target-rdf-3.
		return dir.resolve("out/PROG.xml." + name);
	}

	@Test
	public void structuresProgramAndWritesGraphsAndLogic() throws Exception {
		// The JSON maps CNT to COUNT; the pseudo-code checks below show COUNT where the source and
		// AST keep CNT.
		Path json = Files.writeString(dir.resolve("abbr.json"), "{\"CNT\": \"COUNT\"}");
		// The source is read from the test resource /structure/PROG.pli using the platform's
		// default charset.
		String ast = tree(parse(structure(new String(getClass().getResourceAsStream("/structure/PROG.pli").readAllBytes()), "source-json=" + json)));
		assertTrue(ast.startsWith("cbl(label:PROG(identifier:OPTIONS(left-parens:((identifier:MAIN)) data-definition:DCL(identifier:CNT"), ast);
		assertTrue(ast.contains(" if:IF(condition(eq-compare:=(identifier:CNT number:1)) then:THEN(eq-assign:=(lhs(identifier:NAME) rhs(string:'X')))"
				+ " else:ELSE(eq-assign:=(lhs(identifier:NAME) rhs(string:'Y'))))"), ast);
		assertTrue(ast.contains(" label:FINISH(return:RETURN)) label:WORKER("), ast);
		// target-rdf-1 holds the imports: one module fragment and one external resource.
		assertEquals(Set.of("MODULE:PROG.tok IMPORTS MODULEFRAGMENT:COPYA", "MODULE:PROG.tok IMPORTS EXTERNALRESOURCE:#EXTRES"), edges(out("target-rdf-1")));
		// CALL WORKER(CNT) calls a local label: neither WORKER nor its argument is a module
		assertEquals(Set.of("MODULE:PROG.tok CALLS MODULE:EXTPGM"), edges(out("target-rdf-2")));
		// target-rdf-3 joins the module-level call with the label structure: containment, the call
		// between labels and the jump from a GO TO.
		assertEquals(Set.of("MODULE:PROG.tok CALLS MODULE:EXTPGM", "MODULE:PROG.tok CONTAINS TRANSFERTARGET:PROG", "TRANSFERTARGET:PROG CALLS TRANSFERTARGET:WORKER",
				"TRANSFERTARGET:PROG CONTAINS TRANSFERTARGET:FINISH", "TRANSFERTARGET:PROG JUMP TRANSFERTARGET:FINISH"), edges(out("target-rdf-3")));
		assertTrue(Files.readString(out("target-graphml-3")).contains("<edge source=\"TRANSFERTARGET:PROG\" target=\"TRANSFERTARGET:WORKER\">"));
		// Only control structure appears in the pseudo-code: the assignments in THEN and ELSE
		// leave those branches empty.
		assertTrue(Files.readString(out("target-pseudo-code")).startsWith("label PROG\n  if COUNT = 1\n    then\n    else\n  if COUNT > 2 & COUNT < 9\n"));
		// The reduced form keeps labels, calls and gotos but drops the IF lines.
		assertEquals("label PROG\n  call WORKER(COUNT)\n  goto FINISH\n  call ('EXTPGM')\n  label FINISH\nlabel WORKER\n", Files.readString(out("target-pseudo-code-reduced")));
		// Transfer points are named by kind plus the token ID of their statement, here
		// PROG.PLI.210.
		assertTrue(edges(out("target-rdf-6")).contains("TRANSFERTARGET:PROG CONTAINS TRANSFERPOINT:goto PROG.PLI.210"));
		// Every edge of target-rdf-5 must also be in target-rdf-4.
		assertTrue(edges(out("target-rdf-4")).containsAll(edges(out("target-rdf-5"))));
		assertTrue(Files.readString(out("target-text-2")).contains("FINISH"));
		assertTrue(Files.exists(out("target-rdf-7")) && Files.exists(out("target-graphml-7")));
	}

	@Test
	public void moduleFragmentSourceTypesTheCallTargets() throws Exception {
		// With source-type=MODULEFRAGMENT the callee is typed MODULEFRAGMENT, where the first test
		// gives MODULE for the same kind of call.
		structure(" P: PROC;\n #CALL('EXTPGM');\n END;\n", "source-type=MODULEFRAGMENT");
		assertTrue(edges(out("target-rdf-3")).contains("MODULE:PROG.tok CALLS MODULEFRAGMENT:EXTPGM"));
	}

	@Test
	public void invalidConditionWritesErrorsInsteadOfTarget() throws Exception {
		String source = " P: PROC;\n IF ^FLAG THEN X = 1;\n END;\n";
		// source-code-path names the original source, which is expected back verbatim in
		// target-error-case-1.
		Path target = structure(source, "source-code-path=" + dir.resolve("PROG.pli"));
		// A condition starting with ^ cannot be structured, so no target is written. target-errors
		// instead holds the partial AST, with the caret left as a loose token inside the
		// condition.
		assertFalse(Files.exists(target));
		assertTrue(tree(parse(out("target-errors"))).contains("if:IF(condition(caret:^ identifier:FLAG) then:THEN("));
		assertEquals(source, Files.readString(out("target-error-case-1")));
	}

	@Test
	public void statementsAreIsolatedAndDeclarationsSplit() throws Exception {
		// The DCL with two comma-separated parts becomes two data-definition elements, each
		// keeping its own attributes. 2 * X becomes an asterisk node over its two operands.
		String ast = tree(parse(structure(" P: PROC;\n DCL X FIXED INIT(1), Y CHAR(2);\n IF X = 1 THEN Y = 'A';\n X = 2 * X;\n END;\n")));
		assertTrue(ast.contains("(data-definition(identifier:X identifier:FIXED initial:INIT(left-parens:((number:1))) data-definition(identifier:Y identifier:CHAR(left-parens:((number:2)))"
				+ " if:IF(condition(eq-compare:=(identifier:X number:1)) then:THEN(eq-assign:=(lhs(identifier:Y) rhs(string:'A')))) eq-assign:=(lhs(identifier:X) rhs(asterisk:*(number:2 identifier:X)))"), ast);
	}

	@Test
	public void parensAndDoEndAreBalanced() throws Exception {
		// A DO straight after THEN or ELSE is expected to fold into that branch, while the DO
		// standing alone stays a do element. Each END closes the innermost open DO, so E = 3 lands
		// after the IF.
		String ast = tree(parse(structure(" P: PROC;\n IF (A = 1) & (B = 2) THEN DO;\n DO; C = 1; END;\n D = 2;\n END;\n ELSE DO; C = 2; END;\n E = 3;\n END;\n")));
		assertTrue(ast.contains("if:IF(condition(and:&(left-parens:((eq-compare:=(identifier:A number:1)) left-parens:((eq-compare:=(identifier:B number:2))))"
				+ " then:THEN(do:DO(eq-assign:=(lhs(identifier:C) rhs(number:1))) eq-assign:=(lhs(identifier:D) rhs(number:2)))"
				+ " else:ELSE(eq-assign:=(lhs(identifier:C) rhs(number:2)))) eq-assign:=(lhs(identifier:E) rhs(number:3))"), ast);
	}

	@Test
	public void conditionsGroupByPrecedenceAndWhenAlternatives() throws Exception {
		// Expected grouping: * sits under +, + under >, and | groups E = 1 with F, with & on top
		// of both. WHEN (1, 2) becomes a test holding one parameter per value.
		String ast = tree(parse(structure(" P: PROC;\n IF A + B * C > D & E = 1 | F THEN G = 1;\n SELECT (G);\n WHEN (1, 2) CALL SUB;\n END;\n END;\n")));
		assertTrue(ast.contains("if:IF(condition(and:&(gt:>(plus:+(identifier:A mult:*(identifier:B identifier:C)) identifier:D)"
				+ " or:|(eq-compare:=(identifier:E number:1) identifier:F)))"), ast);
		assertTrue(ast.contains("when:WHEN(condition(condition:((test(parameter(number:1) parameter(number:2)))) then(call:CALL(identifier:SUB))))"), ast);
	}

	@Test
	public void labelsHoldTheirStatementsAndTransfers() throws Exception {
		// Each label is expected to hold the statements that follow it up to the next label. GO
		// TO, placed before any inner label, stays directly under P, and SUB1 comes out as a
		// sibling of P.
		String ast = tree(parse(structure(" P: PROC;\n GO TO L2;\n L1: CALL SUB1;\n L2: X = 1;\n CALL L1;\n SUB1: PROC;\n END;\n END;\n")));
		assertTrue(ast.startsWith("cbl(label:P(goto:GO TO(identifier:L2) label:L1(call:CALL(identifier:SUB1)) label:L2(eq-assign:=(lhs(identifier:X) rhs(number:1))"
				+ " call:CALL(identifier:L1))) label:SUB1("), ast);
		// Each call or jump edge starts at the label holding the statement: CALL SUB1 from L1,
		// CALL L1 from L2, GO TO L2 from P.
		assertEquals(Set.of("MODULE:PROG.tok CONTAINS TRANSFERTARGET:P", "TRANSFERTARGET:P CONTAINS TRANSFERTARGET:L1", "TRANSFERTARGET:P CONTAINS TRANSFERTARGET:L2",
				"TRANSFERTARGET:P JUMP TRANSFERTARGET:L2", "TRANSFERTARGET:L1 CALLS TRANSFERTARGET:SUB1", "TRANSFERTARGET:L2 CALLS TRANSFERTARGET:L1"), edges(out("target-rdf-3")));
	}

	@Test
	public void elseIfHoldsTheInnerIfAndSelectBranchesStandApart() throws Exception {
		// ELSE IF should nest the inner IF, with its own ELSE, inside the outer ELSE. In the
		// SELECT, each WHEN and the OTHER branch should hold only its own statement.
		String ast = tree(parse(structure(" P: PROC;\n IF A = 1 THEN CALL ONE;\n ELSE IF A = 2 THEN CALL TWO;\n ELSE CALL MANY;\n"
				+ " SELECT (A);\n WHEN (1) CALL LOW;\n WHEN (2) B = 0;\n OTHER CALL HIGH;\n END;\n END P;\n")));
		assertTrue(ast.contains("then:THEN(call:CALL(identifier:ONE)) else:ELSE(if:IF(condition(eq-compare:=(identifier:A number:2))"
				+ " then:THEN(call:CALL(identifier:TWO)) else:ELSE(call:CALL(identifier:MANY)))))"), ast);
		assertTrue(ast.contains(" when:WHEN(condition(condition:((number:2)) then(eq-assign:=(lhs(identifier:B) rhs(number:0))))"
				+ " other:OTHER(call:CALL(identifier:HIGH)))"), ast);
	}

	@Test
	public void danglingElseGoesToTheInnermostOpenIfAndOtherwiseStandsApart() throws Exception {
		// The single ELSE on the first IF line belongs to the inner IF. On the second line the
		// first ELSE pairs with the inner IF and the second with the outer. OTHERWISE is handled
		// like OTHER, and CALL X is expected after the SELECT, not inside it.
		String ast = tree(parse(structure(" P: PROC;\n IF A = 1 THEN IF B = 2 THEN C = 1; ELSE C = 2;\n IF A = 3 THEN IF B = 4 THEN C = 3; ELSE C = 4; ELSE C = 5;\n"
				+ " SELECT (A);\n WHEN (1) CALL LOW;\n OTHERWISE CALL HIGH;\n END;\n CALL X;\n END P;\n")));
		assertTrue(ast.contains("then:THEN(if:IF(condition(eq-compare:=(identifier:B number:2)) then:THEN(eq-assign:=(lhs(identifier:C) rhs(number:1)))"
				+ " else:ELSE(eq-assign:=(lhs(identifier:C) rhs(number:2)))))) if:IF("), ast);
		assertTrue(ast.contains(" else:ELSE(eq-assign:=(lhs(identifier:C) rhs(number:4))))) else:ELSE(eq-assign:=(lhs(identifier:C) rhs(number:5)))) select:SELECT("), ast);
		assertTrue(ast.contains(" then(call:CALL(identifier:LOW))) other:OTHERWISE(call:CALL(identifier:HIGH))) call:CALL(identifier:X)"), ast);
	}
}
