package com.ibm.arc.lang.pl1.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.midadex.framework.TaskResultState;
import com.midadex.framework.standalone.TaskRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plain text tasks, run as the host runs them.
 */
public class TextTasksTest {

	@TempDir
	Path dir;

	private Path write(String name, String content) throws Exception {
		Path file = dir.resolve(name);
		Files.writeString(file, content);
		return file;
	}

	@Test
	public void extractSourceFilesSplitsMembersAndKeepsTheLastLine() throws Exception {
		Path dump = write("dump.txt", "\u0002\u000FPROGA   SRCLIB\n001 A: PROC;\n002\n003 END A;\n"
				+ "\u0002\u000FPROGB   CPYLIB\n001 DCL X FIXED;\n002 DCL Y FIXED;\n");
		TaskRunner.run(ExtractSourceFiles.class.getName(), dump.toString(), dir.resolve("out/all.pli").toString());
		assertEquals(" A: PROC;\n END A;\n", Files.readString(dir.resolve("out/srclib/PROGA.pli")));
		assertEquals(" DCL X FIXED;\n DCL Y FIXED;\n", Files.readString(dir.resolve("out/cpylib/PROGB.pli")));
	}

	@Test
	public void identifyFilesPassesPl1OnWholeAndStopsOtherText() throws Exception {
		String pl1 = "/* payroll\n   main */\n MAIN: PROC OPTIONS(MAIN);\n   PUT LIST('X');\n END;\n";
		Path target = dir.resolve("out.pli");
		TaskRunner.run(IdentifyFilesPL1.class.getName(), write("a.pli", pl1).toString(), target.toString());
		assertEquals(pl1, Files.readString(target));

		Path other = dir.resolve("other.out");
		assertEquals(TaskResultState.TERMINATE, TaskRunner.run(IdentifyFilesPL1.class.getName(), write("b.txt", "IDENTIFICATION DIVISION.\n").toString(), other.toString()).getResult());
		assertFalse(Files.exists(other));
	}

	@Test
	public void preprocessCutsFixedColumnsAndDropsCommentLines() throws Exception {
		String first = " MAIN: PROC OPTIONS(MAIN);";
		String source = String.format("%-72s%s\n", first, "00010000") + "* comment\n\n   X = 1;\n END MAIN;\n";
		Path target = dir.resolve("pre.pli");
		TaskRunner.run(Preprocess.class.getName(), write("in.pli", source).toString(), target.toString());
		assertEquals(String.format("%-71s", first.substring(1)) + "\n  X = 1;\nEND MAIN;\n", Files.readString(target));
	}

	@Test
	public void preprocessSecondPassDropsShortAndStarredLinesOfNonPl1() throws Exception {
		String source = " 00010*COMMENT\n 00020 X = 1;\n ABC\n";
		Path target = dir.resolve("pre.pli");
		TaskRunner.run(Preprocess.class.getName(), write("in.pli", source).toString(), target.toString());
		assertEquals("00020 X = 1;\n", Files.readString(target));
	}
}
