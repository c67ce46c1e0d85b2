// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.semantic.processor;

import com.midadex.framework.enumeration.CaseSensitivity;
import com.midadex.framework.enumeration.WhitespaceProcessing;

import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A tokenizer: a subclass defines token patterns (defineTokens) and keywords (defineKeywords); the
 * constructor reads the whole stream, splits it into tokens and writes them to the writer as an XML
 * document, one element per token in source order, named by the token name, with attributes
 * text and id.
 * <p>
 * At each position every pattern is tried there (Matcher.region + lookingAt); the longest match
 * wins, then the lower priority number (a pattern without one ranks after all numbered ones), then
 * the pattern defined first. A character no pattern matches gives an unknown-character token. The
 * region's bounds are transparent and not anchoring, so a pattern sees the whole text: ^ matches only
 * at the start of the text, not at every token start.
 */
public abstract class SemanticProcessor {

	private static final int UNNUMBERED = Integer.MAX_VALUE;

	private final List<TokenPattern> patterns = new ArrayList<>();

	private final Map<String, String> keywords = new HashMap<>();

	private final CaseSensitivity caseSensitivity;

	public SemanticProcessor(InputStream in, WhitespaceProcessing whitespace, CaseSensitivity caseSensitivity,
			String name, PrintWriter out, String prefix) throws Exception {
		this.caseSensitivity = caseSensitivity;
		defineTokens();
		defineKeywords();
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (TokenPattern p : patterns) {
			p.matcher.reset(text);
		}

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement(name);
		doc.appendChild(root);
		int count = 0;
		int pos = 0;
		while (pos < text.length()) {
			TokenPattern best = null;
			int bestEnd = pos + 1;
			for (TokenPattern p : patterns) {
				p.matcher.region(pos, text.length());
				if (!p.matcher.lookingAt()) {
					continue;
				}
				int end = p.matcher.end();
				// patterns are kept in definition order, so an equal match defined later loses
				if (end > pos && (best == null || end > bestEnd || end == bestEnd && p.priority < best.priority)) {
					best = p;
					bestEnd = end;
				}
			}
			String tokenText = text.substring(pos, bestEnd);
			String tokenName = best == null ? "unknown-character" : best.name;
			if (tokenName.equals("identifier")) {
				tokenName = keywords.getOrDefault(keyOf(tokenText), tokenName);
			}
			Element token = doc.createElement(tokenName);
			token.setAttribute("text", tokenText);
			token.setAttribute("id", prefix + "." + ++count);
			root.appendChild(token);
			pos = bestEnd;
		}

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		out.flush();
	}

	/** Adds the token patterns, by addMatchPattern and addHintPattern. */
	protected abstract void defineTokens() throws Exception;

	/** Adds the keywords, by addKeyword. */
	protected abstract void defineKeywords();

	/** Text that regex matches gives a token named name, ranked after all numbered patterns. */
	protected void addMatchPattern(String regex, String name) {
		addMatchPattern(regex, name, UNNUMBERED);
	}

	/** Text that regex matches gives a token named name; on equal length a lower priority wins. */
	protected void addMatchPattern(String regex, String name, int priority) {
		int flags = caseSensitivity == CaseSensitivity.INSENSITIVE ? Pattern.CASE_INSENSITIVE : 0;
		patterns.add(new TokenPattern(Pattern.compile(regex, flags), name, priority));
	}

	/** The literal text gives a token named name. */
	protected void addHintPattern(String literal, String name) {
		addMatchPattern(Pattern.quote(literal), name);
	}

	/**
	 * An identifier token whose text is word is named word instead. The number is accepted as the
	 * callers give it; nothing here uses it.
	 */
	protected void addKeyword(String word, int number) {
		keywords.put(keyOf(word), word);
	}

	/** A regex matching word in any case: "pic" gives [Pp][Ii][Cc]; other characters are escaped. */
	protected static String regExAllCase(String word) {
		StringBuilder regex = new StringBuilder();
		for (char c : word.toCharArray()) {
			char upper = Character.toUpperCase(c);
			char lower = Character.toLowerCase(c);
			if (upper != lower) {
				regex.append('[').append(upper).append(lower).append(']');
			} else if (Character.isLetterOrDigit(c)) {
				regex.append(c);
			} else {
				regex.append('\\').append(c);
			}
		}
		return regex.toString();
	}

	private String keyOf(String word) {
		return caseSensitivity == CaseSensitivity.INSENSITIVE ? word.toLowerCase(Locale.ROOT) : word;
	}

	private static class TokenPattern {

		final Matcher matcher;

		final String name;

		final int priority;

		TokenPattern(Pattern pattern, String name, int priority) {
			this.matcher = pattern.matcher("").useAnchoringBounds(false).useTransparentBounds(true);
			this.name = name;
			this.priority = priority;
		}
	}
}
