/*
 * Runs Tokenize, Structure and GenerateInitialValueMapping in that order, each reading the file
 * the previous one wrote, and checks the HTML table of initial values.
 */
package com.midadex.lang.pl1.task;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.framework.standalone.TaskRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The initial-value table of Structure's output.
 */
public class GenerateInitialValueMappingTest {

	@TempDir
	Path dir;

	@Test
	public void tablesInitialValuesOfStructuredDeclarationsSortedAndEscaped() throws Exception {
		// The source has one DCL with two INIT parts, a DCL without INIT and a spelled-out
		// DECLARE. The table must therefore skip NOINIT and take both keywords.
		Path pli = Files.writeString(dir.resolve("P.pli"), " P: PROC;\n DCL ZETA CHAR(3) INIT('A<B'), ALPHA FIXED INIT(7);\n DCL NOINIT FIXED;\n DECLARE LIMIT FIXED BIN(15) INIT(7);\n END;\n");
		TaskRunner.run(Tokenize.class.getName(), pli.toString(), dir.resolve("P.tok").toString());
		TaskRunner.run(Structure.class.getName(), dir.resolve("P.tok").toString(), dir.resolve("P.xml").toString());
		TaskRunner.run(GenerateInitialValueMapping.class.getName(), dir.resolve("P.xml").toString(), dir.resolve("P.html").toString());
		String html = Files.readString(dir.resolve("P.html"));
		// Rows are expected sorted by name (ALPHA, LIMIT, ZETA rather than source order), with the
		// < inside the string literal written as &lt;.
		assertTrue(html.contains("<tr><th>Variable Name</th><th>Initial Value</th></tr>\n<tr><td>ALPHA</td><td>7</td></tr>\n<tr><td>LIMIT</td><td>7</td></tr>\n<tr><td>ZETA</td><td>'A&lt;B'</td></tr>\n</table>"), html);
	}
}
