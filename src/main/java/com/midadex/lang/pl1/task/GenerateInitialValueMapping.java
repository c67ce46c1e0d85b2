/*
 * Builds an HTML report of declared variables and their initial values from an AST input.
 * Declaration elements are kept and renamed to dcl. Each value found under an initial clause's
 * left-parens is paired with the identifier of its enclosing dcl. HtmlHelper opens the page and a
 * two-column table, the pairs are printed as rows, and then the table and page are closed in that
 * order.
 */
package com.midadex.lang.pl1.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.html.HtmlHelper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class GenerateInitialValueMapping implements IFrameworkGraphene, CoreConstants {

	@Override
	public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception {
		
		// The TreeMap keys rows by variable name, so they print alphabetically. A name declared
		// twice keeps only the last value put.
		SortedMap<String,String> map = new TreeMap<String,String>();
		
		ASTDocument ast = new ASTDocument(source.getStream());
		
		
		ASTList initialList = ast.getElementList();
		// Structure's output names the declarations data-definition.
		initialList.retain("data-definition").renameElement("dcl");
		
		PrintWriter out = target.getPrintWriter();
		
		HtmlHelper.openHtml1("Initial Value for " + source.getFileName(), out);
		
		List<String> names = new ArrayList<String>();
		names.add("Variable Name");
		names.add("Initial Value");
		
		HtmlHelper.openTable(names, out);
		
		// Walks each dcl down through its initial clause and left-parens, and reads each element
		// reached as one initial value.
		for (ASTElement elem : initialList.retain(new String[]{"dcl"}).getFirstChild(new String[]{"initial"}).getFirstChild(new String[]{"left-parens"}).getFirstChild(new String[]{})) {
				
			String value = elem.getAttribute("text");
			
			ASTElement nameElem = elem.getFirstAncestor(new String[]{"dcl"}).getFirstChild(new String[]{"identifier"});
			
			// Values whose declaration has no identifier child are dropped rather than printed
			// under a blank name.
			if (nameElem != null) {

				map.put(nameElem.getAttribute("text"), value);
			}
		}

		for (String name : map.keySet()) {
		
			out.println("<tr><td>"+ escapeHtml(name)+"</td><td>" + escapeHtml(map.get(name)) + "</td></tr>");
		}
		
		HtmlHelper.closeTable(out);
		HtmlHelper.closeHtml(out);
		
		
		return new TaskStatus();
	}

	// Source text may contain HTML special characters
	private static String escapeHtml(String text) {
		// A null value returns null, which the string concatenation at the row printer renders as
		// the text null.
		if (text == null) {
			return null;
		}
		// The ampersand must be replaced first, or the entities added by the later replacements
		// would be escaped again: "<" becomes "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
