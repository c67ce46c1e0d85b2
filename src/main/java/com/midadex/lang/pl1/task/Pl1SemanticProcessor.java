/*
 * Defines the token and keyword vocabulary for a PL/I-like dialect on top of SemanticProcessor.
 * The constructor fixes default whitespace processing, the case-insensitive setting, a "cbl"
 * argument, the output writer and a prefix. The two overridden hooks register regular-expression
 * match patterns, fixed hint markers and reserved words, most with a numeric argument. Several
 * token names are reached by more than one pattern, so later stages see one kind whichever
 * spelling the source used.
 */
package com.midadex.lang.pl1.task;

import com.midadex.framework.constants.CobolConstants;
import com.midadex.framework.enumeration.CaseSensitivity;
import com.midadex.framework.enumeration.WhitespaceProcessing;
import com.midadex.framework.semantic.processor.SemanticProcessor;

import java.io.InputStream;
import java.io.PrintWriter;

public class Pl1SemanticProcessor extends SemanticProcessor implements CobolConstants {

	public Pl1SemanticProcessor(InputStream inputStream, PrintWriter out,
			String prefix) throws Exception {
		super(inputStream, WhitespaceProcessing.DEFAULT, CaseSensitivity.INSENSITIVE, "cbl", out,
				prefix);
	}

	@Override
	protected void defineTokens() throws Exception {
		
		// This quoted-string pattern may span lines, unlike the single-line form registered near
		// the end under the same name.
		addMatchPattern("'[^']*'", "single-quoted-string");

		addMatchPattern("/\\*[^\000]*?\\*/", "multiline-comment");
		
		// Each hint pattern pairs a fixed §§-delimited marker with the token name it produces.
		addHintPattern("§§LINE§§", "line-number");

		addHintPattern("§§LINE_COMMENT§§", "line-comment");

		addHintPattern("§§BLOCK_COMMENT§§", "block-comment");

		addHintPattern("§§TRACE_ID§§", "trace-id");
		
		addMatchPattern("[ ]+", "blank-character", 8192);

		addMatchPattern("\\&", "ampersand", 8192);

		addMatchPattern("\\*", "asterisk", 8192);

		addMatchPattern("\\*\\*", "exponentiation", 8192);

		addMatchPattern("@", "at-sign", 8192);

		addMatchPattern("!", "bang", 8192);

		addMatchPattern("\\^", "caret", 8192);
		
		addMatchPattern("\\:", "colon", 8192);

		addMatchPattern("\\;", "semicolon", 8192);

		addMatchPattern("\\,", "comma", 8192);

		addMatchPattern("/", "slash", 8192);

		addMatchPattern("\\$", "dollar", 8192);

		addMatchPattern("\"", "dquote", 8192);

		addMatchPattern("\\.", "dot", 8192);
		
		addMatchPattern("=", "eq", 8192);

		addMatchPattern(">", "gt", 8192);

		// A caret negates a comparison: "^>" means not greater, hence le, and "^<" below means not
		// less, hence ge.
		addMatchPattern("\\^>", "le", 8192);

		addMatchPattern("#", "hash", 8192);

		addMatchPattern("=>", "implies", 8192);
		
		addMatchPattern("<", "lt", 8192);

		addMatchPattern("\\^<", "ge", 8192);

		addMatchPattern("-", "minus", 8192);

		// Inequality is reached four ways: "!=", "^=", "not =" and "<>" all produce ne.
		addMatchPattern("!=", "ne", 8192);
		
		addMatchPattern("%", "pct", 8192);

		addMatchPattern("\\|", "pipe", 8192);

		addMatchPattern("\\+", "plus", 8192);

		addMatchPattern("'", "squote", 8192);

		addMatchPattern("\\?", "question", 8192);

		addMatchPattern("\\~", "tilde", 8192);

		addMatchPattern("\\_", "underscore", 8192);

		addMatchPattern("\\{", "body", 8192);

		addMatchPattern("\\}", "end-body", 8192);

		addMatchPattern("\\[", "left-bracket", 8192);

		addMatchPattern("\\]", "right-bracket", 8192);

		addMatchPattern("\\(", "left-parens", 8192);

		addMatchPattern("\\)", "right-parens", 8192);
		
		addMatchPattern("\\n", "eol", 8192);

		addMatchPattern("\\r", "lf", 8192);

		addMatchPattern("\\t+", "tab", 8192);


		addMatchPattern("--", "inline-comment", 8192);


		// Abbreviated words map to full token names: pic to picture, fil to filler and def to
		// definition, with comp, proc and init handled further down.
		addMatchPattern(regExAllCase("pic"), "picture", 8);
		
		addMatchPattern(regExAllCase("fil"), "filler", 8);
		
		addMatchPattern(regExAllCase("def"), "definition", 8);
		
		// [\s]+ lets any whitespace, line breaks included, split the two words, so "GO\n  TO" is
		// one goto token; a bare go is also mapped to goto below.
		addMatchPattern(regExAllCase("go") + "[\\s]+" + regExAllCase("to"), "goto", 36);

		addMatchPattern("\\^=","ne", 8);

		// The not forms allow any run of whitespace before the operator, e.g. "NOT   >" gives le.
		addMatchPattern(regExAllCase("not") + "[\\s]+" + regExAllCase("="), "ne", 8);

		addMatchPattern(regExAllCase("not") + "[\\s]+" + regExAllCase(">"), "le", 8);

		addMatchPattern(regExAllCase("not") + "[\\s]+" + regExAllCase("<"), "ge", 8);

		addMatchPattern(regExAllCase("<>"), "ne", 8);

		addMatchPattern(regExAllCase(">="), "ge", 8);

		addMatchPattern(regExAllCase("<="), "le", 8);

		addMatchPattern(regExAllCase("current-date"), "current-date", 8192);
		
		addMatchPattern(regExAllCase("block") + "[\\s]+" + regExAllCase("contains"), "block-contains", 8);

		addMatchPattern(regExAllCase("record") + "[\\s]+" + regExAllCase("contains"), "record-contains", 8);

		addMatchPattern(regExAllCase("assign") + "[\\s]+" + regExAllCase("to"), "assign-to", 8);

		addMatchPattern(regExAllCase("invalid") + "[\\s]+" + regExAllCase("key"), "invalid-key", 4);

		addMatchPattern(regExAllCase("stop") + "[\\s]+" + regExAllCase("run"), "stop-run", 4);

		addMatchPattern(regExAllCase("after") + "[\\s]+" + regExAllCase("positioning"), "after-positioning", 8);

		addMatchPattern(regExAllCase("with") + "[\\s]+" + regExAllCase("pointer"), "with-pointer", 8);
		
		addMatchPattern(regExAllCase("go"), "goto", 36);
		
		// comp and each comp-N spelling are separate patterns with distinct token names.
		addMatchPattern(regExAllCase("comp"), "computational", 8);

		addMatchPattern(regExAllCase("comp-1"), "computational-1", 8);
		
		addMatchPattern(regExAllCase("comp-2"), "computational-2", 8);

		addMatchPattern(regExAllCase("comp-3"), "computational-3", 8);
		
		addMatchPattern(regExAllCase("comp-4"), "computational-4", 8);
		
		addMatchPattern(regExAllCase("proc"), "procedure", 8);
		
		addMatchPattern(regExAllCase("init"), "initial", 8);
		
		
		//Directives

		addMatchPattern("%" + regExAllCase("dcl"), "dcl-directive");
		
		addMatchPattern("%" + regExAllCase("deact"), "deactivate-directive");

		addMatchPattern("%" + regExAllCase("include"), "include-directive");

		addMatchPattern("%" + regExAllCase("line"), "line-directive");
				
		addMatchPattern("%" + regExAllCase("noprint"), "noprint-directive");
		
		addMatchPattern("%" + regExAllCase("note"), "note-directive");

		addMatchPattern("%" + regExAllCase("page"), "page-directive", 8);
		
		addMatchPattern("%" + regExAllCase("pop"), "pop-directive", 8);

		addMatchPattern("%" + regExAllCase("print"), "print-directive", 8);
						
		addMatchPattern("%" + regExAllCase("process"), "process-directive", 8);

		addMatchPattern("%" + regExAllCase("push"), "push-directive", 8);

		addMatchPattern("%" + regExAllCase("skip"), "skip-directive", 8);

		addMatchPattern("%" + regExAllCase("xinclude"), "xinclude-directive", 8);
		
		//Macros
		
		addMatchPattern("##[A-Z0-9]+", "macro-call", 8192);
		
		
		addMatchPattern("->", "pointer");
		
		//Structure Elements
		
		addMatchPattern("\\\\DO", "do", 4);

		addMatchPattern("\\\\IF", "if", 4);
		
		addMatchPattern("\\\\ENDIF", "end-if");

		addMatchPattern("\\\\THEN", "then", 4);
		
		addMatchPattern("\\\\ELSE", "else", 4);

		addMatchPattern("\\\\WHEN", "when", 4);
		
		addMatchPattern("\\\\SEL", "select", 4);

		// Both \SEL and \SELECT give select.
		addMatchPattern("\\\\SELECT", "select", 4);
		
		addMatchPattern("\\\\ENDSEL", "end-select");
		
		addMatchPattern("\\\\ENDDO", "end-do");

		addMatchPattern("\\\\", "back-slash");

		addMatchPattern("[+-]?[\\d]+", "number");

		// The decimal form needs digits on both sides of the point, e.g. "-12.50"; "12." does not
		// match it.
		addMatchPattern("[+-]?[\\d]+[\\.][\\d]+", "number");
		
		addMatchPattern("[\\p{Lo}|\\-\\@A-Z0-9\uff01-\uffe5|\u2010-\u33cd]+", "identifier");

		// After Java unescaping, the class admits $, backslash, #, @, underscore, ASCII letters
		// and digits, e.g. "CUST$NO".
		addMatchPattern("[\\$\\\\#\\\\@\\_\\\\A-Za-z_0-9]+", "identifier");

		// Accepts X'1F' or x"1f"; the later 'C1'X form takes uppercase hex digits only.
		addMatchPattern("[Xx][\"'][0-9abcdefABCDEF]+[\"']", "hex-value");

		// Matches repeated-bit values such as "(8)'0'B"; the next pattern matches forms like
		// "(4)\HEX('00')".
		addMatchPattern("\\(\\d+\\)\'0\'B","binary-value");
		
		addMatchPattern("\\(\\d+\\)\\\\HEX\\('\\d+'\\)","hex-value");

		// A quoted hex-digit run, then B and digits, e.g. "'1'B4".
		addMatchPattern("'[0-9ABCDEF]+'B\\d+","binary-value");

		addMatchPattern("'[0-9ABDCEF]+'X", "hex-value");

		// #\SUB opens a method declaration with or without a following MOD; calls come as \CALL
		// MOD, #\CALL MOD or #\CALL.
		addMatchPattern("\\#\\\\SUB","method-declaration");
		
		addMatchPattern("\\#\\\\SUB\\s+MOD","method-declaration");

		addMatchPattern("\\\\CALL\\s+MOD","call");

		addMatchPattern("\\#\\\\CALL\\s+MOD","call");

		addMatchPattern("\\#\\\\CALL","call");
		
		// A single letter of either case also yields identifier.
		addMatchPattern("[a-zA-Z]", "identifier");

		addMatchPattern("\"[^\"\r\n]*\"", "double-quoted-string");
		
		addMatchPattern("'[^'\r\n]*'", "single-quoted-string");

		// A trailing B after the closing quote still yields single-quoted-string, e.g. '101'B.
		addMatchPattern("'[^'\r\n]*'B", "single-quoted-string");

		// Text between paired double equals with no = inside, e.g. ==ABC==.
		addMatchPattern("==[^=]+==", "copybook-replacement", 8);

	}

	@Override
	protected void defineKeywords() {

		// Reserved words are listed in lowercase, each with the same argument 4, while the
		// superclass is built with CaseSensitivity.INSENSITIVE.
		addKeyword("alias", 4);

		addKeyword("allocate", 4);

		addKeyword("assert", 4);

		addKeyword("attach", 4);

		addKeyword("begin", 4);

		addKeyword("call", 4);

		addKeyword("cancel", 4);

		addKeyword("close", 4);

		addKeyword("dcl", 4);

		addKeyword("declare", 4);

		addKeyword("default", 4);

		addKeyword("define", 4);

		addKeyword("delay", 4);
		
		addKeyword("delete", 4);

		addKeyword("detach", 4);

		addKeyword("display", 4);

		addKeyword("do", 4);

		addKeyword("else", 4);

		addKeyword("end", 4);

		addKeyword("entry", 4);

		addKeyword("exit", 4);

		addKeyword("fetch", 4);

		addKeyword("flush", 4);

		addKeyword("format", 4);

		addKeyword("free", 4);

		addKeyword("goto", 4);

		addKeyword("if", 4);

		addKeyword("initial", 4);

		addKeyword("iterate", 4);
		
		addKeyword("leave", 4);

		addKeyword("locate", 4);
		
		addKeyword("next", 4);
		
		addKeyword("open", 4);

		addKeyword("ordinal", 4);

		addKeyword("other", 4);
		
		addKeyword("otherwise", 4);
		
		addKeyword("package", 4);
		
		addKeyword("procedure", 4);
		
		addKeyword("put", 4);

		addKeyword("qualify", 4);

		addKeyword("read", 4);
		
		addKeyword("reinit", 4);

		addKeyword("release", 4);

		addKeyword("resignal", 4);
		
		addKeyword("return", 4);

		addKeyword("revert", 4);

		addKeyword("rewrite", 4);
		
		addKeyword("select", 4);

		addKeyword("signal", 4);

		addKeyword("stop", 4);
		
		addKeyword("sentence", 4);

		addKeyword("structure", 4);

		addKeyword("thread", 4);
		
		addKeyword("then", 4);
		
		addKeyword("until", 4);
		
		addKeyword("wait", 4);

		addKeyword("when", 4);
		
		addKeyword("while", 4);
		
		addKeyword("write", 4);

		addKeyword("xdefine", 4);
		
		addKeyword("xprocedure", 4);
	}

}
