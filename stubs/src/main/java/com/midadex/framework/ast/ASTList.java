// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.ast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An ordered list of AST elements. Its methods act on each element in list order and return a new
 * list of the elements they kept or produced, without duplicates: a list in document order gives
 * one in document order, and reverseOrder() turns it round so inner and later elements come first.
 */
public class ASTList implements Iterable<ASTElement> {

	private final List<ASTElement> _elements = new ArrayList<>();

	public void add(ASTElement elem) {
		_elements.add(elem);
	}

	public ASTList appendAll(ASTList other) {
		_elements.addAll(other._elements);
		return this;
	}

	public ASTElement get(int index) {
		return _elements.get(index);
	}

	public int size() {
		return _elements.size();
	}

	@Override
	public Iterator<ASTElement> iterator() {
		return _elements.iterator();
	}

	/** The first element, null for an empty list. */
	public ASTElement getFirstElement() {
		return _elements.isEmpty() ? null : _elements.get(0);
	}

	ASTList subList(int from) {
		ASTList list = new ASTList();
		list._elements.addAll(_elements.subList(from, _elements.size()));
		return list;
	}

	public ASTList reverseOrder() {
		ASTList list = copy();
		Collections.reverse(list._elements);
		return list;
	}

	private ASTList copy() {
		return subList(0);
	}

	// What the function gives for each element, nulls and repeats left out.
	private ASTList map(Function<ASTElement, ASTElement> function) {
		Set<ASTElement> result = new LinkedHashSet<>();
		for (ASTElement elem : copy()) {
			ASTElement produced = function.apply(elem);
			if (produced != null) {
				result.add(produced);
			}
		}
		ASTList list = new ASTList();
		list._elements.addAll(result);
		return list;
	}

	private ASTList flatMap(Function<ASTElement, ASTList> function) {
		Set<ASTElement> result = new LinkedHashSet<>();
		for (ASTElement elem : copy()) {
			result.addAll(function.apply(elem)._elements);
		}
		ASTList list = new ASTList();
		list._elements.addAll(result);
		return list;
	}

	// ---- selecting

	/** The elements with one of the names. */
	public ASTList retain(String... names) {
		return map(e -> e.testName(names) ? e : null);
	}

	/** The elements whose attribute has one of the values. */
	public ASTList retainWithAttributes(String attribute, String... values) {
		return map(e -> Arrays.asList(values).contains(e.getAttribute(attribute)) ? e : null);
	}

	public ASTList retainWithAttributesIgnoreCase(String attribute, String... values) {
		return map(e -> Arrays.stream(values).anyMatch(v -> v.equalsIgnoreCase(e.getAttribute(attribute))) ? e : null);
	}

	/** The values of the attribute on the elements that have it. */
	public List<String> getAttribute(String name) {
		List<String> values = new ArrayList<>();
		for (ASTElement elem : _elements) {
			if (elem.hasAttribute(name)) {
				values.add(elem.getAttribute(name));
			}
		}
		return values;
	}

	/** Each element's next sibling, or with names the first element after it in document order with one of them. */
	public ASTList getNext(String... names) {
		return map(e -> e.getNext(names));
	}

	public ASTList getFirstPrevious(String... names) {
		return map(e -> e.getFirstPrevious(names));
	}

	public ASTList getFirstChild(String... names) {
		return map(e -> e.getFirstChild(names));
	}

	public ASTList getChildren(String... names) {
		return flatMap(e -> e.getChildren(names));
	}

	public ASTList getParent(String... names) {
		return map(e -> e.getParent(names));
	}

	public ASTList getFirstAncestor(String... names) {
		return map(e -> e.getFirstAncestor(names));
	}

	public ASTList getFirstAncestorOrSelf(String... names) {
		return map(e -> e.getFirstAncestorOrSelf(names));
	}

	/** The elements and all below them with one of the names (all when none is given). */
	public ASTList getDescendantsOrSelf(String... names) {
		ASTList list = new ASTList();
		Set<Node> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		for (ASTElement elem : _elements) {
			descend(elem.node, names, seen, list);
		}
		return list;
	}

	public ASTList getDescendants() {
		return getChildren().getDescendantsOrSelf();
	}

	// Adds the start and the elements below it in document order, skipping subtrees already seen.
	static void descend(Node start, String[] names, Set<Node> seen, ASTList out) {
		Deque<Node> stack = new ArrayDeque<>();
		stack.push(start);
		while (!stack.isEmpty()) {
			Node n = stack.pop();
			if (seen.add(n)) {
				if (ASTElement.matches(n, names)) {
					out.add(ASTElement.of(n));
				}
				for (Node c = n.getLastChild(); c != null; c = c.getPreviousSibling()) {
					if (c instanceof Element) {
						stack.push(c);
					}
				}
			}
		}
	}

	// ---- acting on each element

	/** Hands each element to the processor; returns the elements. */
	public ASTList process(ASTCustomProcessor processor) {
		ASTList list = copy();
		for (ASTElement elem : list) {
			processor.process(elem);
		}
		return list;
	}

	public ASTList renameElement(String name) {
		return map(e -> e.renameElement(name));
	}

	public ASTList setInstruction() {
		return map(ASTElement::setInstruction);
	}

	/** Takes the elements (with all below them) out of the document. */
	public ASTList removeElement() {
		return map(ASTElement::detachFromParent);
	}

	/** Puts each element's children where it was and takes it out; returns the children. */
	public ASTList removeElementPreserveChildren() {
		return flatMap(ASTElement::removeElementPreserveChildren);
	}

	/** Gives each element a "line" attribute: one more than the number of end-of-line tokens before it. */
	public ASTList addLineNumbers(String eolName) {
		int line = 1;
		for (ASTElement elem : _elements) {
			elem.setAttribute("line", Integer.toString(line));
			if (elem.testName(eolName)) {
				line++;
			}
		}
		return copy();
	}

	public ASTList adoptFollowingSibling() {
		return map(ASTElement::adoptFollowingSibling);
	}

	public ASTList adoptFollowingSiblings() {
		return map(ASTElement::adoptFollowingSiblings);
	}

	public ASTList adoptPreviousSibling() {
		return map(ASTElement::adoptPreviousSibling);
	}

	/** Each element takes its following siblings up to (not including) the first with one of the names. */
	public ASTList adoptFollowingSiblingsToStopper(String... names) {
		return map(e -> e.adoptFollowingSiblingsToStopper(names));
	}

	/** The same as adoptFollowingSiblingsToStopper. */
	public ASTList adoptFolowingSiblingtoStopper(String... names) {
		return adoptFollowingSiblingsToStopper(names);
	}

	public ASTList adoptFollowingSiblingsToInstruction() {
		return map(ASTElement::adoptFollowingSiblingsToInstruction);
	}

	/**
	 * Each element becomes the last child of its previous sibling, when that has one of the names
	 * (any when none is given); returns the adopting siblings.
	 */
	public ASTList adoptByPreviousSibling(String... names) {
		return map(e -> e.adoptByPreviousSibling(names));
	}

	/** Each element wrapped in a new element of that name; returns the wrappers. */
	public ASTList wrap(String name) {
		return map(e -> e.wrap(name));
	}

	/** Each childless operator takes its previous and next siblings as operands; returns those grouped. */
	public ASTList groupOperators() {
		return map(e -> e.groupOperator() ? e : null);
	}

	/** groupOperators on the elements with one of the names. */
	public ASTList groupOperator(String... names) {
		return retain(names).groupOperators();
	}

	/** Each element whose parent has one of the names moves to just before that parent. */
	public ASTList moveBeforeParent(String... names) {
		return map(e -> {
			ASTElement parent = e.getParent(names);
			return parent == null ? null : e.insertBefore(parent);
		});
	}

	/**
	 * Where the elements named parts[0], parts[1] ... follow each other as siblings, they become one
	 * token of that name (the first, keeping its id) whose text is their texts joined by blanks.
	 */
	public ASTList combineToSingleToken(String name, String... parts) {
		return map(e -> {
			if (!e.testName(parts[0])) {
				return null;
			}
			List<ASTElement> tokens = new ArrayList<>();
			ASTElement next = e;
			for (int i = 1; i < parts.length; i++) {
				next = next.getNext();
				if (next == null || !next.testName(parts[i])) {
					return null;
				}
				tokens.add(next);
			}
			StringBuilder text = new StringBuilder(e.getAttribute("text"));
			for (ASTElement token : tokens) {
				text.append(' ').append(token.getAttribute("text"));
				token.detachFromParent();
			}
			e.setAttribute("text", text.toString());
			return e.renameElement(name);
		});
	}

	/**
	 * Pairs each closer with the nearest open opener under the same parent, and nests the siblings
	 * between them under the opener, inner pairs first. A closer that is a word (end, end-if) stays
	 * just after its opener for the passes that consume it; a punctuation closer (a right
	 * parenthesis) is dropped, the nesting now showing the group. Returns the matched openers.
	 */
	public ASTList balanceInstruction(String opener, String closer) {
		Map<Node, Deque<ASTElement>> open = new IdentityHashMap<>();
		List<ASTElement[]> pairs = new ArrayList<>();
		for (ASTElement elem : _elements) {
			Node parent = elem.node.getParentNode();
			if (parent != null && elem.testName(opener)) {
				open.computeIfAbsent(parent, p -> new ArrayDeque<>()).push(elem);
			} else if (parent != null && elem.testName(closer) && open.containsKey(parent) && !open.get(parent).isEmpty()) {
				pairs.add(new ASTElement[] { open.get(parent).pop(), elem });
			}
		}
		ASTList result = new ASTList();
		for (ASTElement[] pair : pairs) {
			if (pair[0].node.getParentNode() == pair[1].node.getParentNode()) {
				for (ASTElement next = pair[0].getNext(); next != null && !next.equals(pair[1]); next = pair[0].getNext()) {
					pair[0].appendChild(next);
				}
				if (!pair[1].getAttribute("text").chars().anyMatch(Character::isLetter)) {
					pair[1].detachFromParent();
				}
				result.add(pair[0]);
			}
		}
		return result;
	}

	public ASTList balanceBySelf() {
		throw new UnsupportedOperationException("ASTList.balanceBySelf");
	}
}
