// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.ast;

import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.container.NameValueListPairData;
import com.midadex.framework.enumeration.DisplayType;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;

import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One element of an ASTDocument, wrapping its DOM element. Two wrappers of the same DOM element
 * are equal. A missing attribute reads as "", a missing element as null.
 */
public class ASTElement {

	private static final String INSTRUCTION = "instruction";

	Element node;

	public ASTElement(Element node) {
		this.node = node;
	}

	static ASTElement of(Node node) {
		return node instanceof Element ? new ASTElement((Element) node) : null;
	}

	static boolean matches(Node node, String... names) {
		return node instanceof Element && (names.length == 0 || Arrays.asList(names).contains(node.getNodeName()));
	}

	private static Node nextElement(Node node) {
		do {
			node = node.getNextSibling();
		} while (node != null && !(node instanceof Element));
		return node;
	}

	private static Node previousElement(Node node) {
		do {
			node = node.getPreviousSibling();
		} while (node != null && !(node instanceof Element));
		return node;
	}

	// ---- names and attributes

	public String getName() {
		return node.getNodeName();
	}

	/** The part of the name after a colon. */
	public String getLocalName() {
		String name = getName();
		return name.substring(name.indexOf(':') + 1);
	}

	public boolean testName(String... names) {
		return Arrays.asList(names).contains(getName());
	}

	public ASTElement renameElement(String name) {
		node = (Element) node.getOwnerDocument().renameNode(node, null, name);
		return this;
	}

	public String getAttribute(String name) {
		return node.getAttribute(name);
	}

	public void setAttribute(String name, String value) {
		node.setAttribute(name, value);
	}

	public void removeAttribute(String name) {
		node.removeAttribute(name);
	}

	public boolean hasAttribute(String name) {
		return node.hasAttribute(name);
	}

	public String getID() {
		return getAttribute("id");
	}

	/** Marks the element as an instruction, where adoptFollowingSiblingsToInstruction stops. */
	public ASTElement setInstruction() {
		setAttribute(INSTRUCTION, "true");
		return this;
	}

	/** The id of the element or of its nearest ancestor that has one, else "". */
	public String getNearestTrace() {
		for (Node n = node; n instanceof Element; n = n.getParentNode()) {
			if (((Element) n).hasAttribute("id")) {
				return ((Element) n).getAttribute("id");
			}
		}
		return "";
	}

	/** The path of names from the root, with the nearest id, to find the element in the document. */
	public String getElementLocator() {
		StringBuilder path = new StringBuilder();
		for (Node n = node; n instanceof Element; n = n.getParentNode()) {
			path.insert(0, "/" + n.getNodeName());
		}
		return path + " [id=" + getNearestTrace() + "]";
	}

	public boolean isNumber() {
		return NumberUtils.isCreatable(getAttribute("text").trim());
	}

	// ---- tree reading

	public ASTDocument getOwnerDocument() {
		return (ASTDocument) node.getOwnerDocument().getUserData(ASTDocument.KEY);
	}

	public ASTList asList() {
		ASTList list = new ASTList();
		list.add(this);
		return list;
	}

	/** The parent element, null at the root. */
	public ASTElement getParent() {
		return of(node.getParentNode());
	}

	/** The parent when it has one of the names, else null. */
	public ASTElement getParent(String... names) {
		Node parent = node.getParentNode();
		return matches(parent, names) ? of(parent) : null;
	}

	public boolean hasParent(String... names) {
		return getParent(names) != null;
	}

	/** The nearest ancestor with one of the names (the parent when none is given). */
	public ASTElement getFirstAncestor(String... names) {
		for (Node n = node.getParentNode(); n instanceof Element; n = n.getParentNode()) {
			if (matches(n, names)) {
				return of(n);
			}
		}
		return null;
	}

	ASTElement getFirstAncestorOrSelf(String... names) {
		return matches(node, names) ? this : getFirstAncestor(names);
	}

	public boolean hasAncestor(String... names) {
		return getFirstAncestor(names) != null;
	}

	/** The child elements with one of the names (all when none is given). */
	public ASTList getChildren(String... names) {
		ASTList list = new ASTList();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (matches(n, names)) {
				list.add(of(n));
			}
		}
		return list;
	}

	/** The first child with one of the names (the first child when none is given). */
	public ASTElement getFirstChild(String... names) {
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (matches(n, names)) {
				return of(n);
			}
		}
		return null;
	}

	/** The first child of that name whose attribute has that value. */
	public ASTElement getFirstNamedChild(String name, String attribute, String value) {
		for (ASTElement child : getChildren(name)) {
			if (child.getAttribute(attribute).equals(value)) {
				return child;
			}
		}
		return null;
	}

	/** The text of the first child, "" when there is none. */
	public String getFirstChildText() {
		ASTElement first = getFirstChild();
		return first == null ? "" : first.getAttribute("text");
	}

	public boolean hasChild(String... names) {
		return getFirstChild(names) != null;
	}

	/** The next sibling. */
	public ASTElement getNext() {
		return of(nextElement(node));
	}

	/**
	 * The first element with one of the names among this one's descendants and then its following
	 * siblings and theirs, in document order: so an include directive reaches the name it has
	 * adopted, and on flat tokens the blanks between are passed over. Null when there is none.
	 */
	public ASTElement getNext(String... names) {
		if (names.length == 0) {
			return getNext();
		}
		for (ASTElement elem : getChildren().appendAll(getNextElements())) {
			ASTElement found = elem.getFirstDescendantOrSelf(names);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public boolean hasNextElement() {
		return nextElement(node) != null;
	}

	/** The previous sibling. */
	public ASTElement getPrevious() {
		return of(previousElement(node));
	}

	public boolean hasPrevious() {
		return previousElement(node) != null;
	}

	/** The nearest previous sibling with one of the names (the previous sibling when none is given). */
	public ASTElement getFirstPrevious(String... names) {
		for (Node n = previousElement(node); n != null; n = previousElement(n)) {
			if (matches(n, names)) {
				return of(n);
			}
		}
		return null;
	}

	/** The previous siblings with one of the names, nearest first. */
	public ASTList getPreviousElements(String... names) {
		ASTList list = new ASTList();
		for (Node n = previousElement(node); n != null; n = previousElement(n)) {
			if (matches(n, names)) {
				list.add(of(n));
			}
		}
		return list;
	}

	/** The following siblings, in order. */
	public ASTList getNextElements() {
		ASTList list = new ASTList();
		for (Node n = nextElement(node); n != null; n = nextElement(n)) {
			list.add(of(n));
		}
		return list;
	}

	/** This element and all below it with one of the names, in document order. */
	public ASTList getDescendantsOrSelf(String... names) {
		ASTList list = new ASTList();
		ASTList.descend(node, names, Collections.newSetFromMap(new IdentityHashMap<>()), list);
		return list;
	}

	public ASTElement getFirstDescendantOrSelf(String... names) {
		return getDescendantsOrSelf(names).getFirstElement();
	}

	// ---- tree changes

	/** A new element of this document, not yet placed. */
	public ASTElement createElement(String name) {
		return new ASTElement(node.getOwnerDocument().createElement(name));
	}

	/** Creates a last child of that name and returns it. */
	public ASTElement createAndAppend(String name) {
		return appendChild(createElement(name));
	}

	/** Creates a first child of that name and returns it. */
	public ASTElement createAndAppendAsFirstChild(String name) {
		return appendAsFirstChild(createElement(name));
	}

	/** The first child of that name, created as last child when there is none. */
	public ASTElement findOrCreateAndAppend(String name) {
		ASTElement child = getFirstChild(name);
		return child != null ? child : createAndAppend(name);
	}

	/** Moves the element (from wherever it is) to be the last child, and returns it. */
	public ASTElement appendChild(ASTElement child) {
		node.appendChild(child.node);
		return child;
	}

	public ASTElement appendAsFirstChild(ASTElement child) {
		node.insertBefore(child.node, node.getFirstChild());
		return child;
	}

	public ASTElement detachAndAppendAsChild(ASTElement child) {
		return appendChild(child);
	}

	/** Moves this element to just before the reference element, and returns it. */
	public ASTElement insertBefore(ASTElement ref) {
		ref.node.getParentNode().insertBefore(node, ref.node);
		return this;
	}

	/** Moves the new child to just before the reference child of this element, and returns it. */
	public ASTElement insertBefore(ASTElement newChild, ASTElement refChild) {
		node.insertBefore(newChild.node, refChild == null ? null : refChild.node);
		return newChild;
	}

	/** Moves this element to just after the reference element, and returns it. */
	public ASTElement insertAfter(ASTElement ref) {
		ref.node.getParentNode().insertBefore(node, ref.node.getNextSibling());
		return this;
	}

	/** Takes the element (and all below it) out of the document; it stays usable. */
	public ASTElement detachFromParent() {
		if (node.getParentNode() != null) {
			node.getParentNode().removeChild(node);
		}
		return this;
	}

	/** Puts the children where the element is, and takes the element out. */
	public ASTList removeElementPreserveChildren() {
		ASTList children = getChildren();
		Node parent = node.getParentNode();
		if (parent instanceof Element) {
			for (ASTElement child : children) {
				parent.insertBefore(child.node, node);
			}
			parent.removeChild(node);
		}
		return children;
	}

	public ASTElement clone(boolean deep) {
		return new ASTElement((Element) node.cloneNode(deep));
	}

	/** Puts a new element of that name where this one is, with this one as its child; returns the wrapper. */
	public ASTElement wrap(String name) {
		ASTElement wrapper = createElement(name);
		if (node.getParentNode() != null) {
			node.getParentNode().insertBefore(wrapper.node, node);
		}
		wrapper.appendChild(this);
		return wrapper;
	}

	/** Moves all children into one new last child of that name; returns it. */
	public ASTElement wrapAllChildren(String name) {
		ASTElement wrapper = createElement(name);
		for (ASTElement child : getChildren()) {
			wrapper.appendChild(child);
		}
		return appendChild(wrapper);
	}

	/**
	 * Splits the children at each separator into groups, each wrapped in a new element of the
	 * name, and drops the separators; "dcl a fixed, b char" gives dcl(dcl(a fixed), dcl(b char)).
	 * An element without a separator child is left alone.
	 */
	public ASTList isolateChildren(String name, String separator) {
		ASTList groups = new ASTList();
		if (hasChild(separator)) {
			ASTElement group = null;
			for (ASTElement child : getChildren()) {
				if (child.testName(separator)) {
					child.detachFromParent();
					group = null;
				} else {
					if (group == null) {
						group = insertBefore(createElement(name), child);
						groups.add(group);
					}
					group.appendChild(child);
				}
			}
		}
		return groups;
	}

	/** Takes the next sibling as last child. */
	public ASTElement adoptFollowingSibling() {
		ASTElement next = getNext();
		if (next != null) {
			appendChild(next);
		}
		return this;
	}

	/** Takes the previous sibling as first child. */
	public ASTElement adoptPreviousSibling() {
		ASTElement previous = getPrevious();
		if (previous != null) {
			appendAsFirstChild(previous);
		}
		return this;
	}

	/** Takes all following siblings as children. */
	public ASTElement adoptFollowingSiblings() {
		return adoptFollowingSiblingsToStopper();
	}

	/** Takes the following siblings as children, up to (not including) the first with one of the names. */
	public ASTElement adoptFollowingSiblingsToStopper(String... names) {
		for (ASTElement next = getNext(); next != null && (names.length == 0 || !next.testName(names)); next = getNext()) {
			appendChild(next);
		}
		return this;
	}

	public ASTElement adoptFollowingSiblingsToStoppers(String[] names) {
		return adoptFollowingSiblingsToStopper(names);
	}

	/**
	 * Takes the following siblings as children up to the end of the instruction: the next
	 * statement, semicolon or element marked by setInstruction.
	 */
	public ASTElement adoptFollowingSiblingsToInstruction() {
		for (ASTElement next = getNext(); next != null; next = getNext()) {
			if (next.testName("statement", "semicolon") || next.hasAttribute(INSTRUCTION)) {
				break;
			}
			appendChild(next);
		}
		return this;
	}

	/** Becomes the last child of the previous sibling when that has one of the names (any when none is given); returns that sibling, or null. */
	ASTElement adoptByPreviousSibling(String... names) {
		ASTElement previous = getPrevious();
		if (previous != null && matches(previous.node, names)) {
			previous.appendChild(this);
			return previous;
		}
		return null;
	}

	/** An operator without children takes its previous and next siblings as its two operands. */
	boolean groupOperator() {
		if (!hasChild() && hasPrevious() && hasNextElement()) {
			adoptPreviousSibling();
			adoptFollowingSibling();
			return true;
		}
		return false;
	}

	public ASTElement balanceDescendantOrSelfByStopper(String... names) {
		throw new UnsupportedOperationException("ASTElement.balanceDescendantOrSelfByStopper");
	}

	// ---- text

	/** The XML of the element, without declaration. */
	public String serialize() {
		return ASTDocument.write(node, false);
	}

	/** A dotted (or pointer) expression as one name: left, the operator's text, right. */
	public String resolveDottedExtression() {
		ASTList children = getChildren();
		if (children.size() == 2) {
			return children.get(0).resolveDottedExtression() + getAttribute("text") + children.get(1).resolveDottedExtression();
		}
		return getAttribute("text");
	}

	/**
	 * The expression as text: an element with two children as "left op right" (op its own text,
	 * no blanks round a dot or pointer), a parenthesis element as its children in parentheses,
	 * any other as its text followed by its children.
	 */
	public String resolveBinaryTree(TreeResolverConfig trc) {
		ASTList children = getChildren();
		String text = displayText(trc);
		if (testName("left-parens", "parens") || text.equals("(")) {
			return "(" + join(children, trc, "") + ")";
		}
		if (children.size() == 2) {
			String op = testName("dot", "pointer") ? text : " " + text + " ";
			return children.get(0).resolveBinaryTree(trc) + op + children.get(1).resolveBinaryTree(trc);
		}
		return join(children, trc, text);
	}

	private static String join(ASTList children, TreeResolverConfig trc, String start) {
		StringBuilder sb = new StringBuilder(start);
		for (ASTElement child : children) {
			String part = child.resolveBinaryTree(trc);
			if (sb.length() > 0 && !part.isEmpty() && !child.testName("left-parens", "parens")) {
				sb.append(' ');
			}
			sb.append(part);
		}
		return sb.toString();
	}

	// In business text each part of an identifier that the abbreviation list knows shows as its words.
	private String displayText(TreeResolverConfig trc) {
		String text = getAttribute("text");
		NameValueListPairData abbreviations = trc.getBusinessAbbreviationsList();
		if (trc.getDisplayType() != DisplayType.BUSINESS_PROGRAM_TEXT || abbreviations == null || !testName("identifier")) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		for (String part : text.split("(?<=[_-])|(?=[_-])")) {
			String words = abbreviations.get(part);
			if (words == null) {
				words = abbreviations.get(part.toUpperCase());
			}
			sb.append(words != null ? words : part);
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ASTElement && ((ASTElement) other).node == node;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(node);
	}

	@Override
	public String toString() {
		return getName() + " \"" + getAttribute("text") + "\" [id=" + getNearestTrace() + "]";
	}
}
