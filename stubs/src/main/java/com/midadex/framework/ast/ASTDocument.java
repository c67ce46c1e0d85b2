// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.ast;

import com.midadex.framework.core.IAdapterInput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * An AST held as a JDK DOM document: each element is a token or construct, named by it, with its
 * source text in the attribute "text", its identity in "id" and its line in "line".
 */
public class ASTDocument {

	static final String KEY = "ast-document";

	private final Document _doc;
	private boolean _debug;
	private boolean _immutable;

	/** Parses the XML the stream holds. */
	public ASTDocument(InputStream is) throws IOException {
		try {
			_doc = builder().parse(is);
		} catch (Exception e) {
			throw new IOException("Unable to parse the AST: " + e.getMessage(), e);
		}
		stripBlankText(_doc.getDocumentElement());
		_doc.setUserData(KEY, this, null);
	}

	/** Parses the XML the stream holds; the flag (namespaces or validation) does not change how it is read. */
	public ASTDocument(InputStream is, boolean flag) throws IOException {
		this(is);
	}

	/** Parses the source file. */
	public ASTDocument(IAdapterInput source) throws IOException {
		this(source.getStream());
	}

	/** A new document holding only a root element of that name. */
	public ASTDocument(String rootName) {
		try {
			_doc = builder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		_doc.appendChild(_doc.createElement(rootName));
		_doc.setUserData(KEY, this, null);
	}

	private static DocumentBuilder builder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// names such as arc:schema-fragment stay plain names, so elements can be renamed freely
		factory.setNamespaceAware(false);
		try {
			factory.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
		} catch (ParserConfigurationException e) {
			// another parser: the default expansion will do
		}
		return factory.newDocumentBuilder();
	}

	// The layout whitespace of an indented file is dropped: the content lives in the attributes.
	private static void stripBlankText(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
				node.removeChild(child);
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				stripBlankText(child);
			}
			child = next;
		}
	}

	Document getDocument() {
		return _doc;
	}

	public ASTElement getDocumentElement() {
		return new ASTElement(_doc.getDocumentElement());
	}

	/** Every element below the root, in document order. */
	public ASTList getElementList() {
		ASTList list = getDocumentElement().getDescendantsOrSelf();
		return list.size() == 0 ? list : list.subList(1);
	}

	/** The root and all elements below it with one of the names (any name when none is given), in document order. */
	public ASTList getDescendantsOrSelf(String... names) {
		return getDocumentElement().getDescendantsOrSelf(names);
	}

	/**
	 * Each element named by the first name adopts its following sibling; when more names are
	 * given, only a sibling with one of them is adopted (so {"if", "then"} joins a then to its if).
	 */
	public ASTList adoptFollowingSibling(String... names) {
		ASTList result = new ASTList();
		String[] followers = new String[Math.max(0, names.length - 1)];
		System.arraycopy(names, 1, followers, 0, followers.length);
		for (ASTElement elem : getDescendantsOrSelf(names[0])) {
			ASTElement next = elem.getNext();
			if (next != null && (followers.length == 0 || next.testName(followers))) {
				elem.appendChild(next);
				result.add(elem);
			}
		}
		return result;
	}

	/** Groups, in document order, every operator with one of the names over its two neighbours. */
	public ASTList groupOperators(String... names) {
		return getDescendantsOrSelf(names).groupOperators();
	}

	/** A copy of an element of another document, owned by this one and not yet placed. */
	public ASTElement importElement(ASTElement elem, boolean deep) {
		return new ASTElement((Element) _doc.importNode(elem.node, deep));
	}

	public String serialize() {
		return serialize(false);
	}

	/** The XML of the document, with its declaration; indented when asked. */
	public String serialize(boolean indent) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + write(_doc, indent);
	}

	public InputStream toInputStream() {
		return new ByteArrayInputStream(serialize().getBytes(StandardCharsets.UTF_8));
	}

	// The XML of the node, without declaration; prefixed names (arc:initial-value) need no declared namespace.
	static String write(Node node, boolean indent) {
		Document doc = node instanceof Document ? (Document) node : node.getOwnerDocument();
		LSSerializer serializer = ((DOMImplementationLS) doc.getImplementation()).createLSSerializer();
		serializer.getDomConfig().setParameter("namespaces", false);
		serializer.getDomConfig().setParameter("xml-declaration", false);
		serializer.getDomConfig().setParameter("format-pretty-print", indent);
		return serializer.writeToString(node);
	}

	public void setDebug(boolean debug) {
		_debug = debug;
	}

	public void setImmutable(boolean immutable) {
		_immutable = immutable;
	}
}
