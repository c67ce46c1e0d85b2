/*
 * Runs Preprocess on fixed-form source and compares the whole output. The first test covers
 * sequence-number columns, an asterisk comment line, comment markers inside a quoted literal, a
 * comment spanning two lines and text from column 73 on; the second covers a line holding two
 * comments.
 */
package com.midadex.lang.pl1.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midadex.framework.standalone.TaskRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sequence numbers, comments, the columns past 72 and quoted literals.
 */
public class PreprocessTest {

	@TempDir
	Path dir;

	@Test
	public void preprocessClearsSequenceNumbersCommentsAndKeepsLiterals() throws Exception {
		String source = "00010 MAIN: PROC OPTIONS(MAIN);\n"
				+ "00020 * A COMMENT LINE\n"
				+ "00030 X = 'A/*B**'; /* NOTE */\n"
				+ "00040 Y = 2; /* START\n"
				+ "00050   MORE */ Z = 3;\n"
				+ String.format("%-72s%s\n", "00060 W = 4;", "TAIL")
				+ "END;\n";
		Path in = dir.resolve("in.pli");
		Files.writeString(in, source);
		Path target = dir.resolve("out.pli");
		TaskRunner.run(Preprocess.class.getName(), in.toString(), target.toString());
		assertEquals("      MAIN: PROC OPTIONS(MAIN);\n\n      X = 'A/*B**';\n      Y = 2; \n Z = 3;\n      W = 4;\n      \n",
				Files.readString(target));
	}

	@Test
	public void preprocessKeepsTheCodeBetweenTwoCommentsOnOneLine() throws Exception {
		Path in = Files.writeString(dir.resolve("in.pli"), "       /* a */ X = 1; /* b */\n");
		Path target = dir.resolve("out.pli");
		TaskRunner.run(Preprocess.class.getName(), in.toString(), target.toString());
		// Both comments are expected to go while X = 1; between them is kept.
		assertEquals("        X = 1;\n", Files.readString(target));
	}
}
