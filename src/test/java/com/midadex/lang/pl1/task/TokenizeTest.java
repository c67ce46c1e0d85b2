/*
 * Runs the tokenizer in two ways. The first goes through TaskRunner on a file and checks that the
 * tokens' text joins back to the source and that IDs are numbered from 1 under the upper-cased
 * file name. The second calls Pl1SemanticProcessor directly on a string and renders the non-blank
 * tokens as name[text]. That rendering checks longest match, equal-length ties, keyword case and
 * unmatched characters.
 */
package com.midadex.lang.pl1.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.standalone.TaskRunner;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tokenize as the host runs it, and the tokenizer's rules as Pl1SemanticProcessor's patterns meet them.
 */
public class TokenizeTest {

	@TempDir
	Path dir;

	private static ASTList tokens(byte[] xml) throws Exception {
		// The root's children are the tokens, in source order.
		return new ASTDocument(new ByteArrayInputStream(xml)).getDocumentElement().getChildren();
	}

	// The tokens other than blanks, as name[text].
	private static String tokens(String source) throws Exception {
		StringWriter out = new StringWriter();
		// The constructor alone does the whole run, writing the token XML into out.
		new Pl1SemanticProcessor(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)), new PrintWriter(out), "T");
		StringBuilder sb = new StringBuilder();
		for (ASTElement token : tokens(out.toString().getBytes(StandardCharsets.UTF_8))) {
			if (!token.testName("blank-character")) {
				sb.append(' ').append(token.getName()).append('[').append(token.getAttribute("text")).append(']');
			}
		}
		// trim removes the blank the first token puts in front of itself.
		return sb.toString().trim();
	}

	@Test
	public void tokenizeNamesEveryTokenAndNumbersItUnderTheFileName() throws Exception {
		String source = " MAIN: PROC OPTIONS(MAIN);\n DCL X FIXED INIT(0);\n %INCLUDE ABC;\n"
				+ " IF X ^= 1 THEN CALL SUB('A'); ELSE DO; X = X ** 2; END;\n /* note */\n END MAIN;\n";
		Path in = dir.resolve("main.pli");
		Files.writeString(in, source);
		Path target = dir.resolve("main.xml");
		TaskRunner.run(Tokenize.class.getName(), in.toString(), target.toString());

		StringBuilder names = new StringBuilder();
		StringBuilder text = new StringBuilder();
		int n = 0;
		for (ASTElement token : tokens(Files.readAllBytes(target))) {
			// IDs are expected to run MAIN.PLI.1, MAIN.PLI.2 and so on, one per token with blanks
			// included, named after main.pli in upper case.
			assertEquals("MAIN.PLI." + ++n, token.getID());
			text.append(token.getAttribute("text"));
			if (!token.testName("blank-character")) {
				names.append(token.getName()).append(' ');
			}
		}
		// The text of every token, blanks included, must join back to the source exactly, so no
		// character may be dropped, duplicated or changed.
		assertEquals(source, text.toString());
		assertEquals("identifier colon procedure identifier left-parens identifier right-parens semicolon eol "
				+ "dcl identifier identifier initial left-parens number right-parens semicolon eol "
				+ "include-directive identifier semicolon eol "
				+ "if identifier ne number then call identifier left-parens single-quoted-string right-parens semicolon "
				+ "else do semicolon identifier eq identifier exponentiation number semicolon end semicolon eol "
				+ "multiline-comment eol end identifier semicolon eol ", names.toString());
	}

	@Test
	public void longestMatchWins() throws Exception {
		// Each expected token is the longest match. X**2 yields one exponentiation rather than two
		// asterisks, and GO\n TO is one goto across the line break. PROCEDURE beats PROC, X'1F' is
		// one hex-value rather than X plus a string, and a quoted string or comment may span
		// lines.
		assertEquals("identifier[X] exponentiation[**] number[2] asterisk[*] le[^>] ge[^<] le[<=] gt[>] "
				+ "goto[GO\n TO] procedure[PROCEDURE] initial[INITIAL] hex-value[X'1F'] number[1.5] "
				+ "single-quoted-string['A\nB'] multiline-comment[/* C\n */]",
				tokens("X**2 * ^> ^< <= > GO\n TO PROCEDURE INITIAL X'1F' 1.5 'A\nB' /* C\n */"));
	}

	@Test
	public void equalLengthGoesToANumberedPatternThenToTheFirstDefined() throws Exception {
		// These texts could match at equal length under more than one name; the expected winners
		// are, for example, procedure for PROC and initial for INIT, and -3 is one number token
		// with its sign.
		assertEquals("procedure[PROC] initial[INIT] goto[GO] inline-comment[--] hash[#] number[12] number[-3] end-if[\\ENDIF]",
				tokens("PROC INIT GO -- # 12 -3 \\ENDIF"));
	}

	@Test
	public void keywordsNameWholeIdentifiersInAnyCase() throws Exception {
		// Keywords are matched in any case but only as whole identifiers: CALLS and DONE stay
		// identifiers, and END inside quotes stays part of the string.
		assertEquals("call[call] identifier[Sub] semicolon[;] if[If] identifier[x] then[Then] do[do] "
				+ "dcl[dcl] identifier[CALLS] identifier[DONE] single-quoted-string['END'] end[End]",
				tokens("call Sub; If x Then do dcl CALLS DONE 'END' End"));
	}

	@Test
	public void unmatchedTextGivesOneUnknownCharacterEach() throws Exception {
		// Each unmatched character becomes its own unknown-character token, so ¬¬ gives two. \r is
		// expected as lf and \n as eol.
		assertEquals("identifier[A] unknown-character[¬] unknown-character[¬] lf[\r] eol[\n] tab[\t] identifier[B] unknown-character[`]",
				tokens("A¬¬\r\n\tB`"));
	}
}
