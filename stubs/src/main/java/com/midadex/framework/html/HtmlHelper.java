// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.html;

import java.io.PrintWriter;
import java.util.List;

/**
 * Writes the frame of a plain HTML page with one table.
 */
public class HtmlHelper {

	public static void openHtml1(String title, PrintWriter out) {
		out.println("<!DOCTYPE html>");
		out.println("<html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body>");
		out.println("<h1>" + escape(title) + "</h1>");
	}

	public static void openTable(List<String> columnNames, PrintWriter out) {
		out.println("<table border=\"1\">");
		out.print("<tr>");
		for (String name : columnNames) {
			out.print("<th>" + escape(name) + "</th>");
		}
		out.println("</tr>");
	}

	public static void closeTable(PrintWriter out) {
		out.println("</table>");
	}

	public static void closeHtml(PrintWriter out) {
		out.println("</body></html>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
