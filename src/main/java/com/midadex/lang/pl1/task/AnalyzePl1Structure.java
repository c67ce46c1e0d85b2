/*
 * Turns a PL/I-style source stream into a nested AST and derives several dependency graphs from
 * it. structureDocument runs a fixed sequence of passes over the token list: marker renames, line
 * numbering, noise removal, statement and parenthesis nesting, parameter lists, conditions,
 * control blocks, assignments and labels. Each pass relies on the element shapes the earlier ones
 * produced, so their order matters. Along the way it writes include, module-call, database-macro
 * and internal label call/jump edges into graphs taken from ITaskSupport, then saves each graph as
 * RDF and GraphML, runs logic generation and Louvain analysis, and returns the AST.
 */
package com.midadex.lang.pl1.task;

import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.ast.graph.AstVertexMap;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.container.NameValueListPairData;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.data.DataMapper;
import com.midadex.framework.enumeration.DisplayType;
import com.midadex.framework.enumeration.ProcessorMode;
import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.graphml.GraphFilter;
import com.midadex.framework.graphml.GraphFilterDefault;
import com.midadex.framework.graphml.GraphmlUtils;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.louvain.LouvainAnalysis;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.task.TaskErrorState;
import com.midadex.framework.utilities.ContentContainer;
import com.midadex.framework.utilities.StringUtilities;
import com.midadex.framework.utilities.TimingUtilities;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.lang.cobol.core.ast.ASTCobol;
import com.midadex.lang.cobol.core.ast.AnalyzeLegacyStructureBase;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The Class AnalyzePl1Structure.
 */
public class AnalyzePl1Structure extends AnalyzeLegacyStructureBase
{

	/**
	 * Shared by every instance. Each structureDocument call sets its business abbreviations and
	 * turns fallthrough off before passing it to generateLogicResults.
	 */
	private static final TreeResolverConfig trc = new TreeResolverConfig(DisplayType.BUSINESS_PROGRAM_TEXT);

	/**
	 * Singleton that supplies the business abbreviation list read at the start of
	 * structureDocument.
	 */
	private final DataMapper dataMapper = DataMapper.getInstance();

	/**
	 * Process the input and return the tokenized document.
	 *
	 * @param support the reader and writers
	 * @param fileInput the file input
	 * @param showLineNumbers indicator to add line numbers
	 * @param mode the processor mode
	 * @param tes the task error state
	 * @return the AST for the process program
	 * @throws Exception the exception metadata
	 */
	@Override
	public ASTDocument structureDocument(ITaskSupport support, String fileInput, boolean showLineNumbers, ProcessorMode mode, TaskErrorState tes)
		throws Exception
	{
		// Abbreviations come from the support parameter keyed "source-json" and go into the shared
		// resolver config.
		final NameValueListPairData businessAbbreviations = this.dataMapper.getBusinessAbbrivations(support, "source-json");
		trc.setBusinessAbbreviationsList(businessAbbreviations);

		trc.setSupportsFallthrough(false);

		// handle the graphml and convert
		Graph graphImports = support.getGraphLocalIncludes();
		Graph graphSSA = support.getGraphLocalSSA();
		Graph graphViewCalls = support.getGraphLocalCics();
		Graph graphCall = support.getGraphLocalCall();
		Graph graphLouvain = support.getGraphLocalLogic();

		OntClass sourceType;
		// Only the exact, case-sensitive value MODULEFRAGMENT selects the fragment class; any
		// other value gives MODULE. populateGraph uses this class for the vertices of #CALL
		// targets.
		if(support.getSource().getParameterValue("source-type").equals("MODULEFRAGMENT")) {
			sourceType = OntClass.MODULEFRAGMENT;
		} else {
			sourceType = OntClass.MODULE;
		}

		// Each printElapsedTime call below marks the end of a phase, labelled with that phase's
		// name.
		TimingUtilities tu = new TimingUtilities(false);

		IAdapterInput source = support.getSource();
		tu.printElapsedTime("getSource");

		this._fileName = fileInput;
		// The tokenizer from the COBOL package is reused on this stream. initialList is the flat
		// token list that the later passes filter with retain and restructure.
		ASTDocument ast =  new ASTCobol(source.getStream());
		ASTList initialList = ast.getElementList();
		tu.printElapsedTime("get AST");

		tu.printElapsedTime("ASTCobol");
		ast.setDebug(false);

		// A token whose text is exactly this marker becomes a method-declaration. The pass
		// starting after processParens turns the ones followed by parentheses into labels.
		initialList.retainWithAttributes("text", "#\\SUB").process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem)
			{
				elem.renameElement("method-declaration");
			}
		});

		// renameElement keeps the text attribute, so populateGraph can still find these call
		// elements by their #CALL text.
		initialList.retainWithAttributes("text", "#CALL").process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem)
			{
				elem.renameElement("call");
			}
		});

		// Line numbers are taken from the eol tokens, so this must run before removeUnneededTokens
		// deletes them.
		initialList.addLineNumbers("eol");

		tu.printElapsedTime("setLineCount");
		// Besides dropping noise tokens, this folds a negation character into the comparison that
		// follows it.
		removeUnneededTokens(tu, initialList);

		// adopt the include directive instructions
		initialList.retain("include-directive").adoptFollowingSibling();
		initialList.balanceInstruction("do", "end");
		initialList.balanceInstruction("if", "end-if");

		// split the sign of signed integers into a separate operator
		initialList.retain("identifier").getNext().retain("number").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				// Only numbers directly after an identifier are split. For example, X -5 becomes
				// X, a minus token with text "-", then number "5", so the sign can later group as
				// an operator.
				String number = elem.getAttribute("text");
				if(number.startsWith("+"))
				{
					elem.setAttribute("text", number.substring(1));
					ASTElement plus = elem.createElement("plus").insertBefore(elem);
					plus.setAttribute("text", "+");
				} else if(number.startsWith("-"))
				{
					elem.setAttribute("text", number.substring(1));
					ASTElement minus = elem.createElement("minus").insertBefore(elem);
					minus.setAttribute("text", "-");
				}
			}});

		// then find labels and nest subsequent statements
		initialList.retain("procedure").getFirstPrevious("colon").getFirstPrevious().process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				// For a sequence NAME : PROCEDURE, the token before the colon becomes the label.
				// The two detaches remove the colon and then the procedure token, so the label can
				// then adopt everything up to the next label.
				elem.renameElement("label");
				elem.setAttribute("original-type", "procedure");
				elem.getNext().detachFromParent();
				elem.getNext().detachFromParent();
			}
		}).adoptFolowingSiblingtoStopper("label").setInstruction();

		// Each semicolon takes the tokens after it, up to the next semicolon, and becomes a
		// statement. Tokens before the first semicolon stay outside any statement.
		isolateStatements(tu, initialList);

		// Merges the adjacent next and sentence tokens into one next-sentence token.
		initialList.combineToSingleToken("next-sentence", "next", "sentence");

		initialList.retain("otherwise").renameElement("other");
		initialList.retain("declare").renameElement("dcl");
		// Putting else and other ahead of their statement makes them siblings of the surrounding
		// statements, which the control-logic passes expect.
		initialList.retain("else", "other").moveBeforeParent("statement");

		// need to retain the call and goto instructions
		initialList.retain("call", "goto").adoptFollowingSiblingsToInstruction();

		// Parentheses are balanced after statements exist, so each left-parens nests inside its
		// statement and holds the tokens up to its matching right parenthesis.
		processParens(initialList);	
		
		// A method-declaration with no children first adopts the left-parens that follows it.
		// Then, for example, a declaration followed by (ABC) becomes a label with text ABC, and
		// its marker text is kept in original-text.
		initialList.retain("method-declaration").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				if(!elem.hasChild())
				{
					// this is the element capture
					elem.asList().getNext().retain("left-parens").adoptByPreviousSibling();
				}

				if(elem.hasChild("left-parens"))
				{
					ASTElement next = elem.getFirstChild("left-parens");

					String name = next.getFirstChildText();

					elem.renameElement("label");
					elem.setAttribute("original-text", elem.getAttribute("text"));
					elem.setAttribute("text", name);
				}
			}
		});
		
		// Attaches parenthesised argument lists to the identifier or keyword just before them.
		processParamLists(initialList);

		initialList.groupOperator("dot");


		processStringConcat(initialList);

		// Module-level calls found here go into the graph obtained from getGraphLocalCics.
		// Single-quoted strings are still named single-quoted-string at this point, which is the
		// name getTarget inside this pass checks for.
		identifyMacroCalls(initialList, graphViewCalls, support.getFileName(), new ContentContainer(0));

		// Must follow identifyMacroCalls, whose target lookup strips quotes only from elements
		// still named single-quoted-string.
		processSingleQuotedStrings(initialList);
		
		// Runs before processConditions, which covers the declare-attributes shapes shown in
		// processDcl's sample trees.
		processDcl(initialList);

		// Conditions have to exist before processAssigments runs, because that pass treats an eq
		// under a condition as a comparison and any other eq as an assignment.
		processConditions(initialList, support, tes);

		// Closes the begin/do/select/procedure blocks and attaches then/else/when/other branches
		// to their owners.
		balanceControlLogic(initialList);
				
		// process the assignments
		processAssigments(initialList);

		
		// Then and else adopt their remaining siblings only after the control blocks and
		// assignments have been grouped.
		processIfThenElse(initialList);
		
		// process the functions and indexes
		processFunctions(initialList);

		// Collects the document's descendants after all restructuring. This list feeds the
		// data-definition rename, populateGraph and buildInternalCallGraph.
		ASTList modifiedList = ast.getDescendantsOrSelf();
		// The dcl elements that remain after processDcl are the data definitions.
		modifiedList.retain("dcl").renameElement("data-definition");

		// Records include imports and #CALL module calls for this file.
		populateGraph(graphImports, graphCall, support.getFileName(), sourceType, modifiedList);
		// Adds CRUD edges from this module to DB_ fields named in database macro parameters.
		buildCRUD(initialList, graphCall, support.getFileName());

		// Each macro-call takes all of its following siblings as children.
		initialList.retain("macro-call").adoptFollowingSiblings();
		// The statement wrappers have served their purpose; removing them keeps their children in
		// place.
		initialList.retain("statement").removeElementPreserveChildren();
		// Each when adopts the siblings up to the next when or other, and its first child becomes the
		// condition. A then is added only when something follows that condition.
		initialList.retain("when").adoptFollowingSiblingsToStopper("when", "other").getFirstChild().wrap("condition").process(new ASTCustomProcessor()
		{
			// elem is the new condition wrapper. When nothing follows it, the when gets no then at
			// all.
			@Override
			public void process(ASTElement elem)
			{
				if(elem.hasNextElement())
				{
					elem.createElement("then").insertAfter(elem).adoptFollowingSiblingsToStopper("else");
				}
			}
		});
		
		// Label detection and nesting have to come before buildInternalCallGraph, which reads
		// labels and their ancestors.
		balanceLabels(initialList);
		
		// Uses modifiedList so that labels and calls created during restructuring are included.
		buildInternalCallGraph(modifiedList, graphCall, support);
		
		// Each graph goes to the pair of supplemental writers named by its two parameter keys.
		saveGraph(support, graphImports, "target-rdf-1", "target-graphml-1");
		saveGraph(support, graphViewCalls, "target-rdf-2", "target-graphml-2");
		saveGraph(support, graphCall, "target-rdf-3", "target-graphml-3");
		
		
		// Empty map handed to generateLogicResults, which uses it for the link between AST
		// elements and logic vertices.
		AstVertexMap astVertexMap = new AstVertexMap();
		

		// Builds the logic graph from the finished AST using the shared resolver config, and
		// writes the logic outputs to the named targets.
		Graph graphLogic = support.generateLogicResults(support, ast, trc, "target-graphml-5", "target-rdf-5", "target-pseudo-code", "target-graphml-6", "target-rdf-6", "target-pseudo-code-reduced", astVertexMap, null); 
		// Louvain analysis runs on the local logic graph after the generated logic graph is
		// imported into it.
		graphLouvain.importGraph(graphLogic);
		
		
		LouvainAnalysis.getAnalysis(graphLouvain, "target-text-2", support);
		
		saveGraph(support, graphLouvain, "target-rdf-4", "target-graphml-4");
		// In this method graphSSA is only fetched and saved; nothing here adds to it.
		saveGraph(support, graphSSA, "target-rdf-7", "target-graphml-7");
		
		tu.printElapsedTime("END");

		return ast;
	}

	/**
	 * Writes the graph through a default filter in BASE_NAME view as GraphML, then writes it as
	 * RDF, and closes both supplemental writers. Returns the filter that was used.
	 */
	public GraphFilter saveGraph(ITaskSupport support, Graph graph, String targetRdf, String targetGraphml)
	throws IOException, ClassNotFoundException
	{
		PrintWriter outLocalRDF = support.getSupplementalPrintWriter(targetRdf);
		PrintWriter outLocalGraphml = support.getSupplementalPrintWriter(targetGraphml);
		GraphFilter filter = new GraphFilterDefault();
		filter.setViewMode(ViewMode.BASE_NAME);
		
		GraphmlUtils.buildGraphmlForwardFromGraph(graph, outLocalGraphml, filter);
		graph.toRDF(outLocalRDF);
		support.flushAndClose(outLocalRDF);
		support.flushAndClose(outLocalGraphml);
		return filter;
	}

	/**
	 * Else adopts its following siblings up to the next then, and then adopts its following
	 * siblings up to the next else, so each branch holds only its own body.
	 */
	private void processIfThenElse(ASTList initialList)
	{
		initialList.retain("else").adoptFollowingSiblingsToStopper("then");

		initialList.retain("then").adoptFollowingSiblingsToStopper("else");

	}

	/**
	 * Arithmetic and concatenation operators are grouped in reverse document order, then each bare
	 * eq outside a condition becomes an assignment. For A = B + C, the plus first takes B and C,
	 * and the eq then becomes eq-assign with lhs wrapping A and rhs wrapping the plus.
	 */
	private void processAssigments(ASTList initialList)
	{
		initialList.retain("plus", "minus", "div", "mult", "asterisk", "string-concat", "slash").reverseOrder().groupOperators();
		
		initialList.retain("eq").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				if(elem.hasAncestor("condition"))
				{
					// An eq inside a condition is a comparison. An eq that already has children,
					// or that lacks a neighbour on either side, is left as it is.
					elem.renameElement("eq-compare");
				} else if(!elem.hasChild() && elem.hasPrevious() && elem.hasNextElement())
				{
					ASTElement lhs = elem.getPrevious().wrap("lhs").detachFromParent();
					ASTElement rhs = elem.getNext().wrap("rhs").detachFromParent();
					
					elem.renameElement("eq-assign");
					elem.appendChild(lhs);
					elem.appendChild(rhs);
				}
			}
		});
	}

	/**
	 * Looks at parameter elements whose text is FLD or FIELD and at the identifiers and strings
	 * under them that start with DB_. The name of the element that owns the parameter picks the
	 * edge: five macro names map to CREATE, READ, UPDATE, DELETE and ACCESSES. Any other owner
	 * still gets the COMPOUNDTYPE vertex, but no edge.
	 */
	public void buildCRUD(ASTList initialList, Graph graph, String fileName)
	{
		Vertex vSource = graph.findOrCreateVertex(OntClass.MODULE, fileName);
		
		for(ASTElement elem : initialList.retain("parameter").retainWithAttributes("text", "fld".toUpperCase(), "field".toUpperCase()).getDescendantsOrSelf("identifier", "string"))
		{
			String name = elem.getAttribute("text");
			if(name.startsWith("DB_"))
			{
				ASTElement proc = elem.getFirstAncestor("parameter").getParent();
				String methodName = proc.getName();
				CoreLogger.println("DB CALL : " + methodName + "\t\t" + name);

				Vertex vTarget = graph.findOrCreateVertex(OntClass.COMPOUNDTYPE, name);
				
				if(methodName.equals("dbgnp-macro"))
				{
					 vSource.addEdge(OntProperty.CREATE, vTarget);
				} else if(methodName.equals("dbgnpo-macro"))
				{
					 vSource.addEdge(OntProperty.READ, vTarget);
				} else if(methodName.equals("dbgu-macro"))
				{
					 vSource.addEdge(OntProperty.UPDATE, vTarget);					
				} else if(methodName.equals("dbguo-macro"))
				{
					 vSource.addEdge(OntProperty.DELETE, vTarget);					
				} else if(methodName.equals("dbread-macro"))
				{
					 vSource.addEdge(OntProperty.ACCESSES, vTarget);
				}
			}
		}
	}

	/**
	 * Turns every eq into eq-assign. All siblings before it move into lhs, and the siblings after
	 * it move into rhs until the first statement element, which stops the copy.
	 */
	private void processAssignments(ASTList initialList)
	{
		initialList.retain("eq").renameElement("eq-assign").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				ASTElement lhs = elem.createAndAppend("lhs");
				ASTElement rhs = elem.createAndAppend("rhs");

				for(ASTElement item : elem.getPreviousElements().reverseOrder())
				{
					lhs.detachAndAppendAsChild(item);
				}

				for(ASTElement item : elem.getNextElements())
				{
					if(item.testName("statement"))
					{
						break;
					}
					rhs.detachAndAppendAsChild(item);
				}
			}
		});
	}

	/**
	 * Label names are collected first so that jumps to local labels are not recorded as module
	 * calls. Any macro-call, call or identifier whose text contains "call" in any case becomes a
	 * call, takes the rest of its instruction, and its first child names the target.
	 */
	private void identifyMacroCalls(ASTList initialList, Graph graphGlobalCalls, String fileName, ContentContainer<Integer> cc)
	{

		final List<String> labels = initialList.retain("label").getAttribute("text");

		initialList.retain("macro-call", "call", "identifier").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				if(elem.getAttribute("text").toLowerCase().contains("call"))
				{
					elem.renameElement("call");
					elem.adoptFollowingSiblingsToInstruction();
					elem.asList().getFirstChild().process(new ASTCustomProcessor() {
						@Override
						public void process(ASTElement elem)
						{
							// An edge is added only when the target is not a local label, is
							// longer than two characters and is not all digits. For example, CALL
							// 'ABC' gives target ABC, so the module gets a CALLS edge to ABC,
							// while a target of 12 is skipped.
							final String target = this.getTarget(elem);
							if(!labels.contains(target) && target.length() > 2 && !StringUtils.isNumeric(target))
							{
								Vertex vSourceLocal = graphGlobalCalls.findOrCreateVertex(OntClass.MODULE, fileName);
								Vertex vTarget = graphGlobalCalls.findOrCreateVertex(OntClass.MODULE, target);
								vSourceLocal.addEdge(OntProperty.CALLS, vTarget);
							}
						}

						// Strips the quotes from string targets. For a parenthesised target it
						// recurses into the first element inside the parentheses; for any other
						// element it uses the text attribute.
						public String getTarget(ASTElement elem)
						{
							String name = elem.getName();
							String target;
							switch(name)
							{
							case "single-quoted-string" :
								target = StringUtilities.removeSingleQuotes(elem.getAttribute("text"));
								break;
							case "double-quoted-string" :
								target = StringUtilities.removeDoubleQuotes(elem.getAttribute("text"));
								break;
							case "left-parens" :
								target = this.getTarget(elem.getFirstChild());
								break;
							default :
								target = elem.getAttribute("text");
								break;
							}
							return target;
						}
					});

				}
			}
		});
	}

	/**
	 * Gets the macro name.
	 *
	 * @param name the name
	 * @return the macro name
	 */
	public String getMacroName(String name)
	{
		// The listed call-style marker spellings all map to call-macro; any other name is returned
		// unchanged.
		String nameElem;		
		switch(name)
		{
		case "#C¥¥CALL" :
		case "#\\\\RCALL" :
		case "@@#\\\\#H1RCAL" :
		case "@\\\\DPCALL" :
		case "@@CALL" :
		case "#CALL" :
		case "FA#CALL" :
		case "#FA#DCALL" :
		case "\\CALL" :			
			nameElem = "call-macro";
			break;
		default :
			nameElem = name;
		break;
		}
		return nameElem;
	}

	private void balanceLabels(ASTList initialList)
	{
		// An identifier becomes a label when its text ends in a colon (the colon is stripped) or
		// when the next sibling is a colon (the colon token is removed). For example, LOOP: gives
		// label LOOP.
		initialList.retain("identifier").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				final String name = elem.getAttribute("text");
				ASTElement label;
				if(name.endsWith(":"))
				{
					elem.renameElement("label");
					elem.setAttribute("text", StringUtils.substringBeforeLast(name, ":"));
					label = elem;
				} else if(elem.hasNextElement())
				{
					ASTElement next = elem.getNext();
					if(next.testName("colon"))
					{
						elem.renameElement("label");
						next.detachFromParent();

						label = elem;
					} else
					{
						label = null;
					}
				} else
				{
					label = null;
				}

				// A label that opens a statement is moved out in front of that statement, so it
				// can adopt the following siblings at the same level.
				if(label != null && label.hasParent("statement") && label.getPrevious()==null)
				{
					ASTElement statement = label.getParent();
					label.detachFromParent();
					label.insertBefore(statement);
				}
			}
		});

		// Every label, method-declaration and procedure then takes the siblings up to the next
		// label, which nests code under its label.
		initialList.retain("label", "method-declaration", "procedure").adoptFollowingSiblingsToStopper("label");
	}

	/**
	 * First creates a TRANSFERTARGET vertex for every label, with a CONTAINS edge from the nearest
	 * enclosing label. Then records call and goto edges, and finally hangs every target that has
	 * no CALLED_BY or JUMP_FROM edge directly under the module.
	 */
	public void buildInternalCallGraph(ASTList initialList, Graph graphCall, ITaskSupport support) throws IOException
	{
		Vertex vModule = graphCall.findOrCreateVertex(OntClass.MODULE, support.getFileName());
				
		initialList.retain("label").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				String name = elem.getAttribute("text");
				
				if(elem.hasAncestor("label"))
				{
					String nameAncestor = elem.getFirstAncestor("label").getAttribute("text");
	
					Vertex vAncestor = graphCall.findOrCreateVertex(OntClass.TRANSFERTARGET, nameAncestor);
					Vertex v = graphCall.findOrCreateVertex(OntClass.TRANSFERTARGET, name);
					vAncestor.addEdge(OntProperty.CONTAINS, v);
				} else
				{
					graphCall.findOrCreateVertex(OntClass.TRANSFERTARGET, name);
				}
			}
		});
		
		
		// find the jumps and calls, the first child identifier is the target
		initialList.retain("goto", "call").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				// A call or goto that was not filled earlier takes the rest of its instruction, so
				// its first child can name the target.
				if(!elem.hasChild())
				{
					elem.adoptFollowingSiblingsToInstruction();
				}

				if(elem.hasChild())
				{
					ASTElement next = elem.getFirstChild();
					// Only an identifier target produces an edge. The source is the nearest
					// enclosing label or method-declaration, or main at top level; main is
					// attached to the module with CONTAINS.
					if(next.testName("identifier"))
					{
						// this is a link to the jump or call target
						String nameTarget = next.getAttribute("text");

						String nameSource = this.getNameSource(elem);

						Vertex vSource = graphCall.findOrCreateVertex(OntClass.TRANSFERTARGET, nameSource);

						if(nameSource.equals("main"))
						{
							vModule.addEdge(OntProperty.CONTAINS, vSource);
						} 

						if(elem.testName("call"))
						{
							Vertex vTarget = graphCall.findOrCreateVertex(OntClass.TRANSFERTARGET, nameTarget);
							vSource.addEdge(OntProperty.CALLS, vTarget);

						} else
						{
							Vertex vTarget = graphCall.findOrCreateVertex(OntClass.TRANSFERTARGET, nameTarget);
							vSource.addEdge(OntProperty.JUMP, vTarget);
						}
					}
				} else if(elem.testName("call-macro-1"))
				{
					ASTElement call = elem.getDescendantsOrSelf("left-parens").getDescendants().getFirstElement();
					
					Vertex vSource = graphCall.findOrCreateVertex(OntClass.MODULE, support.getFileName());
					Vertex vTarget = graphCall.findOrCreateVertex(OntClass.MODULE, call.getAttribute("text"));
					
					vSource.addEdge(OntProperty.CALLS, vTarget);
				}
			}
			
			// Returns the text of the nearest label or method-declaration ancestor, so a call
			// inside label PARA-A is attributed to PARA-A.
			public String getNameSource(ASTElement elem)
			{
				String nameSource;
				if(elem.hasAncestor("label", "method-declaration"))
				{
					nameSource = elem.getFirstAncestor("label", "method-declaration").getAttribute("text");
				} else
				{
					nameSource = "main";
				}
				
				return nameSource;
			}
		});
		
		// A target that nothing calls or jumps to is treated as an entry point of the module.
		for(Vertex v : graphCall.getVertexList(OntClass.TRANSFERTARGET))
		{
			if(!v.hasEdge(OntProperty.CALLED_BY, OntProperty.JUMP_FROM))
			{
				vModule.addEdge(OntProperty.CONTAINS, v);
			}
		}
	}

	/**
	 * Depth-first walk along CALLED_BY edges from v. When it reaches a vertex whose base name
	 * equals main, it adds the starting vertex vInitial to activeTargets and does not walk past
	 * it. The visited set stops cycles, and a null vertex ends the branch.
	 */
	private void walkAndCaptureCalls(Vertex vInitial, Vertex v, String main, Set<Vertex> activeTargets, Set<Vertex> visited)
	{
		if(v != null && !visited.contains(v))
		{
			visited.add(v);
			
			String name = v.getBaseName();
			if(name.equals(main))
			{
				activeTargets.add(vInitial);
			} else
			{
				for(Edge e : v.getEdgeList(OntProperty.CALLED_BY))
				{
					walkAndCaptureCalls(vInitial, e.getTargetVertex(), main, activeTargets, visited);
				}
			}
		}
	}

	public void balanceControlLogic(ASTList initialList)
	{
		// Removes the statement wrapper around each block keyword so that the keyword sits among
		// the tokens it must adopt.
		initialList.retain("begin", "do", "if", "select", "procedure", "end", "end-if", "end-select")
		.getFirstAncestor("statement")
		.removeElementPreserveChildren();

		// Reverse order closes inner blocks first. For DO; A; DO; B; END; END;, the inner DO
		// adopts B and its END, then the outer DO sees A, the finished inner DO and the last END.
		// A block with no end adopts every remaining sibling.
		initialList.retain("begin", "do", "select", "procedure").reverseOrder().process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem)
			{
				while(elem.hasNextElement())
				{
					ASTElement next = elem.getNext();

					elem.adoptFollowingSibling();
					if(next.testName("end"))
					{
						next.detachFromParent();
						break;
					}
				}
			}
		});

		// this has the if and else/then all wrapped with statement 

		initialList.retain("if", "then", "else").getParent("statement").removeElementPreserveChildren();

		// A do, an if, or the statement an else or other was moved before, that directly follows then,
		// else, when or other moves under it, and then a then moves under its if. Going in reverse, an
		// inner if holds its own then before the then or else before it takes that if.
		initialList.retain("then", "else", "when", "other").reverseOrder().process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				elem.asList().getNext().retain("do", "statement", "if").adoptByPreviousSibling("then", "else", "when", "other");
				elem.asList().retain("then").adoptByPreviousSibling("if");
			}
		});

		// Each else, in document order, goes under the innermost if without an else on the walk from
		// the if before it down through the last child of each then or else.
		initialList.retain("else").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				ASTElement owner = null;
				// Walks down through nested ifs. For an if1 whose then ends with if2, with neither
				// holding an else, the walk passes if1 and then if2, so the else goes to if2. If
				// if2 already has an else, owner stays if1. The walk ends at the first element
				// that is not an if.
				for(ASTElement next = elem.getPrevious(); next != null && next.testName("if"); )
				{
					if(!next.hasChild("else"))
					{
						owner = next;
					}
					next = next.getChildren().reverseOrder().getFirstElement();
					if(next != null && next.testName("then", "else"))
					{
						next = next.getChildren().reverseOrder().getFirstElement();
					}
				}
				if(owner != null)
				{
					owner.appendChild(elem);
				}
			}
		});

		// A do placed directly under a then, else or other is unwrapped, so the branch holds the
		// block's statements directly.
		initialList.retain("then", "else", "other").getChildren("do").removeElementPreserveChildren();
			
			// Then (and sometimes ELSE) has a /do (DO;)
			
			// check for the /do (DO;) to be a child
	}

	public void removeUnneededTokens(TimingUtilities tu, ASTList initialList)
	{
		// a preceding negation character inverts the following comparison
		initialList.retain("unknown-character").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				// A negation character before a comparison inverts it: eq becomes ne, lt becomes
				// ge, gt becomes le. Any other unknown character is only logged here, and is
				// deleted with the other noise tokens below.
				ASTElement next = elem.getNext();
				if(next != null && next.testName("eq"))
				{
					next.renameElement("ne");
					elem.detachFromParent();
				}else if(next != null && next.testName("lt"))
				{
					next.renameElement("ge");
					elem.detachFromParent();
				} else if(next != null && next.testName("gt"))
				{
					next.renameElement("le");
					elem.detachFromParent();
				} else
				{
					CoreLogger.info("Unable to identify : " + elem);
				}
			}
		});

		// Deletes layout, comment and no-op tokens. This has to come after line numbering and
		// after the negation pass above.
		initialList.retain(
				"eol", "line-number",
				"unknown-character", "blank-character",
				"eject", "skip1", "skip2", "skip3", 
				"partial-line-comment", "line-comment",
				"no-operation", "trace-id").removeElement();
		tu.printElapsedTime("removeElement");
	}

	/**
	 * For each include, the identifier after the directive gives a filesystem name. Names starting
	 * with # become EXTERNALRESOURCE vertices and all others MODULEFRAGMENT vertices, both linked
	 * with IMPORTS.
	 */
	public void populateGraph(Graph graphImports, Graph graphCall, String fileName, OntClass sourceType, ASTList initialList)
	{
		Vertex vSourceImports = graphImports.findOrCreateVertex(OntClass.MODULE, fileName);
		Vertex vSourceCalls = graphCall.findOrCreateVertex(OntClass.MODULE, fileName);

		for(ASTElement include : initialList.retain("include-directive").getNext("identifier"))
		{
			String name = Pl1Utils.getFilesystemName(include);
			if(name.startsWith("#"))
			{
				Vertex vTarget = graphImports.findOrCreateVertex(OntClass.EXTERNALRESOURCE, name);
				vSourceImports.addEdge(OntProperty.IMPORTS, vTarget);

			} else
			{
				Vertex vTarget = graphImports.findOrCreateVertex(OntClass.MODULEFRAGMENT, name);
				vSourceImports.addEdge(OntProperty.IMPORTS, vTarget);
			}
		}

		// The first element inside each #CALL's parentheses is the target. A dot or pointer
		// expression is resolved to its dotted name; anything else has single quotes removed. For
		// example, #CALL('ABC') adds a CALLS edge to a vertex ABC of the chosen source type.
		for(ASTElement call : initialList.retainWithAttributes("text", "#CALL").getDescendantsOrSelf("left-parens").getFirstChild())
		{
			final String callTarget;
			if(call.testName("dot", "pointer"))
			{
				callTarget = call.resolveDottedExtression();
			} else {
				callTarget = StringUtilities.removeSingleQuotes(call.getAttribute("text"));
			}

			Vertex vTarget = graphCall.findOrCreateVertex(sourceType, callTarget);
			vSourceCalls.addEdge(OntProperty.CALLS, vTarget);
		}
	}

	public void processConditions(ASTList initialList, ITaskSupport support, TaskErrorState tes)
	{
		// Every token whose text is or, in any case, becomes set-or and is grouped with its
		// operands before conditions are built.
		initialList.retainWithAttributesIgnoreCase("text", "or").reverseOrder().renameElement("set-or").groupOperator("set-or");

		// An empty if first takes all its following siblings. A condition is then made its first
		// child and holds everything up to then or else. The returned list holds these condition
		// elements.
		ASTList conditions = initialList.retain("if").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				if(!elem.hasChild())
				{
					elem.adoptFollowingSiblings();
				}

				if(!elem.hasChild("condition"))
				{
					elem.createAndAppendAsFirstChild("condition").adoptFollowingSiblingsToStopper("then", "else");
				}
			}
		}).getFirstChild("condition");

		initialList.retain("if").adoptFolowingSiblingtoStopper("then", "else");

		// When the token after a when is a left-parens, the parens become the when's condition. If
		// the condition contains commas, its children are split at the commas into parameter
		// groups and each group is wrapped in test. These conditions join the if conditions.
		conditions.appendAll(initialList.retain("when").getNext().retain("left-parens").renameElement("condition").adoptByPreviousSibling().adoptFolowingSiblingtoStopper("when", "do", "other").getFirstChild().process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				if(elem.hasChild("comma"))
				{
					elem.isolateChildren("parameter", "comma");
					elem.wrapAllChildren("test");
				}
			}
		}));

		// Only after the when lists are conditions does an identifier take the parens before it.
		initialList.retain("left-parens").getNext().retain("identifier", "single-quoted-string", "string").adoptPreviousSibling();

		// The symbolic operators are renamed only inside conditions, so the operator grouping
		// below sees logical and arithmetic names.
		conditions.getDescendantsOrSelf("ampersand").renameElement("and");
		conditions.getDescendantsOrSelf("pipe").renameElement("or");
		conditions.getDescendantsOrSelf("asterisk").renameElement("mult");
		conditions.getDescendantsOrSelf("slash", "slash").renameElement("divide");


		// An identifier, mod, index, string or abs directly before a parens element takes it as a
		// child, giving the function-call or subscript shape.
		initialList.getDescendantsOrSelf("parens").getFirstPrevious()
		.retain("identifier", "mod", "index", "string", "abs").adoptFollowingSibling();

		initialList.getDescendantsOrSelf("dot", "pointer").reverseOrder().process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				ASTElement prev = elem.getPrevious();
				ASTElement next = elem.getNext();
				
				// Reverse order lets a dot chain nest from the right. For A.B.C, the second dot
				// takes B and C first, then the first dot takes A and that dot.
				if(prev != null && next != null && prev.testName("identifier", "parens") && next.testName("identifier", "date", "dot"))
				{
					elem.adoptPreviousSibling();
					elem.adoptFollowingSibling();
				}
			}
		});
		
		// Operators are grouped from the highest precedence to the lowest, so each later pass
		// takes whole subexpressions as operands. For A + B * C > D this gives mult(B,C), then
		// plus(A, mult), then gt(plus, D).
		conditions.getDescendantsOrSelf("exponentiation", "mult", "divide", "string-concat").reverseOrder().groupOperators();

		conditions.reverseOrder().getDescendantsOrSelf("plus", "minus").groupOperators();

		conditions.getDescendantsOrSelf("eq", "ne", "le", "lt", "gt", "ge").groupOperators();

		conditions.getDescendantsOrSelf("eq").renameElement("eq-compare");

		conditions.getDescendantsOrSelf("and", "or").reverseOrder().groupOperators();

		conditions.getFirstAncestorOrSelf("condition").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				// A fully grouped condition has exactly one child. Any other count marks the task
				// invalid, and when the active source is the original source file, that file is
				// copied to target-error-case-1 for inspection.
				if(elem.getChildren().size() != 1)
				{
					CoreLogger.showWarning("Logic Misalignment", elem.getElementLocator());
					tes.setInvalid();
					
					String activeSource = support.getParameterValue("active-source");
					String originalSource = support.getParameterValue("source-code-path");
					
					if(activeSource.equals(originalSource))
					{
						try
						{
							Reader reader = support.getSupplementalFileReader("source-code-path");
							PrintWriter writer = support.getSupplementalPrintWriter("target-error-case-1");
							IOUtils.copy(reader, writer);
						} catch (IOException e)
						{
							CoreLogger.captureException(e);
						}					
					}
				}
			}
		});
	}

	public void processDcl(ASTList initialList)
	{
		// Only a dcl that is the first child of its parent takes the siblings up to the next
		// statement, split at nested dcl and comma tokens. If the result holds dcl children, the
		// outer dcl is unwrapped so each declaration stands on its own.
		initialList.retain("dcl").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				//(declare-attributes,(pointer,based),(single-precision,real),name))
				//(declare-attributes,(pointer,based),(string,(mode-specifier,input,parameter),string),name))
				//(declare-attributes,(based,pointer),(character),a-field_B)
				//(statement,(dcl,ireserve,pic,1(9,02,900)))
				//(statement,(condition,(declare-attributes,(pointer,based),(single-precision,real),name)))
				//(statement,(dcl,(aux-name,ealag3b7,dcl,egw,ealag1b9,4))
				if(elem.getPrevious() == null)
				{
					elem.adoptFollowingSiblingsToStopper("statement");
					elem.isolateChildren("dcl", "comma");

					if(elem.hasChild("dcl"))
					{
						elem.removeElementPreserveChildren();
					}
				}
			}
		});
	}

	public void processStringConcat(ASTList initialList)
	{
		// Only identifiers whose text is exactly || are treated as concatenation. Each takes its
		// left and right neighbours, so A || B becomes string-concat(A, B).
		initialList.retain("identifier").retainWithAttributes("text", "||").renameElement("string-concat").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				elem.adoptPreviousSibling();
				elem.adoptFollowingSibling();
			}
		});
	}

	public void processParens(ASTList initialList)
	{
		// Nests the tokens between each left parenthesis and its matching right parenthesis under
		// the left-parens element, which later passes read through its children.
		initialList.balanceInstruction("left-parens", "right-parens");
	}

	private void processParamLists(ASTList initialList)
	{
		// A left-parens goes under the element before it when that element is an identifier, one
		// of the listed keywords, or any element whose name contains -directive. For example,
		// SUBSTR(X,1) ends with the parens as a child of SUBSTR.
		initialList.retain("left-parens").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				if(elem.hasPrevious())
				{
					ASTElement prev = elem.getPrevious();
					if(prev.testName("identifier","initial", "return", "display", "cancel", "comp", "computational", "entry"))
					{
						prev.adoptFollowingSibling();
					} else if(prev.getName().contains("-directive"))
					{
						prev.adoptFollowingSibling();						
					} else if(prev.testName("if", "when", "select", "eq", "ne", "lt", "le", "gt", "ge", "plus", "minus", "mult", "divide", "ampersand", "slash", "asterisk", "pipe", "left-parens", "comma", "dcl", "procedure", "single-quoted-string", "exponentiation", "number", "default"))
					{
						
					}
				}
			}
		});
	}

	/**
	 * Isolate statements.
	 *
	 * @param initialList the initial list
	 */
	public void isolateStatements(TimingUtilities tu, ASTList initialList)
	{
		// A statement element is the former semicolon plus the tokens that follow it.
		initialList.retain("semicolon").adoptFollowingSiblingsToStopper("semicolon").renameElement("statement");
		tu.printElapsedTime("isolateStatements");
	}

	public void processSingleQuotedStrings(ASTList initialList)
	{
		initialList.retain("single-quoted-string").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				// Every occurrence of the literal $apos$ is removed from the text before the
				// element becomes a plain string.
				elem.setAttribute("text",  elem.getAttribute("text").replace("$apos$", ""));
				elem.renameElement("string");
			}
		});
	}

	public void processRead(Graph graph, Vertex vSource, ASTList initialList, String name)
	{
		// Every element whose text equals name is treated as a database access.
		for(ASTElement read : initialList.retainWithAttributes("text", name))
		{
			processDBAccess(graph, vSource, read);
		}
	}

	public void processDBAccess(Graph graph, Vertex vSource, ASTElement read)
	{
		// Builds a target name from the parameters of the file, segm, field and fld tokens that
		// follow, joined by dashes. For example, FILE(F1) SEGM(S1) FIELD(X) gives F1-S1-X. No edge
		// is added when all of them are empty.
		ASTList list = read.asList();

		StringBuffer sb = new StringBuffer();

		processTerm(list.getNext("file"), sb);
		processTerm(list.getNext("segm"), sb);
		processTerm(list.getNext("field"), sb);
		processTerm(list.getNext("fld"), sb);

		if(sb.length() != 0)
		{
			Vertex vTarget = graph.findOrCreateVertex(OntClass.COMPOUNDTYPE, sb.toString());
			vSource.addEdge(OntProperty.READ, vTarget);
		}
	}

	public void processTerm(ASTList file, StringBuffer sb)
	{
		String parameter = this.getParameter(file);
		// A dash is added only between two non-empty parts, so an empty segm leaves F1-X instead
		// of F1--X.
		if(sb.length()!=0 && parameter.length()!=0)
		{
			sb.append("-");
		}
		sb.append(parameter);
	}

	public String getParameter(ASTList file)
	{
		// Takes the text of the first child of the parens that follow. Returns an empty string
		// when there is no such text.
		List<String> set = file.getNext("parens").getFirstChild().getAttribute("text"); 
		if(!set.isEmpty())
		{
			return set.iterator().next();
		} else
		{
			return "";
		}
	}

	private void processFileControl(Vertex vertex, Graph graph, ASTList initialList)
	{
		// The structure pass must run first so that select and assign-to have their children.
		this.processFileControlStructure(initialList);

		Map<String, Set<String>> mapFiles = getFileIO(initialList);

		Map<String, String> mapFilePhysical = new TreeMap<>();

		// get the assign-to mappings
		for(ASTElement elem : initialList.retain("file-control"))
		{
			// For each select whose file is opened somewhere, the first child of assign-to gives
			// the local name, which is mapped to the file name.
			for(ASTElement item : elem.getChildren("select"))
			{
				ASTElement nameElem = item.getFirstChild();
				if(nameElem != null)
				{
					String name = nameElem.getAttribute("text");
					if(mapFiles.containsKey(name))
					{
						ASTElement assignTo = item.getFirstChild("assign-to");
						if(assignTo != null && assignTo.hasChild())
						{
							String localName = assignTo.getFirstChild().getAttribute("text");
							
							mapFilePhysical.put(localName, name);

						}
					}
				}
			}
		}
	}

	private void processFileControlStructure(ASTList initialList)
	{
		for(ASTElement elem : initialList.retain("file-control"))
		{
			// file-control takes all following siblings. Each valid instruction then takes the
			// siblings up to the next valid instruction, and assign-to takes the one token after
			// it.
			elem.adoptFollowingSiblings();
			for(ASTElement item : elem.getChildren(_VALID_FILE_CONTROL_INSTRUCTIONS))
			{
				item.adoptFollowingSiblingsToStoppers(_VALID_FILE_CONTROL_INSTRUCTIONS);
				ASTElement assignTo = item.getFirstChild("assign-to");
				if(assignTo!=null)
				{
					assignTo.adoptFollowingSibling();
				}
			}
		}
	}


	private Map<String, Set<String>> getFileIO(ASTList initialList)
	{

		// TreeMap and TreeSet keep file names and modes sorted. For example, OPEN INPUT F1 and
		// OPEN OUTPUT F1 give F1 mapped to {input, output}.
		Map<String, Set<String>> mapFiles = new TreeMap<>();

		// map each opened file name to its open modes
		for(ASTElement elem : initialList.retain("open"))
		{

			// Only the first input or output clause of each open is read.
			ASTElement type = elem.getFirstChild("input", "output");
			if(type != null)
			{
				ASTElement nameElem = type.getFirstChild();
				if(nameElem != null)
				{
					String name = nameElem.getAttribute("text");
					if(!mapFiles.containsKey(name))
					{
						mapFiles.put(name, new TreeSet<>());
					}
					mapFiles.get(name).add(type.getName());
				}
			}
		}
		return mapFiles;
	}

	private void positionWorkingStorage(ASTList initialList)
	{
		ASTElement ws = initialList.retain("working-storage-section").getFirstElement();
		if(ws != null)
		{
			// Only the first exec inside the working-storage section is considered, and only when
			// its parent is a data-description-entry.
			ASTElement exec = ws.getFirstDescendantOrSelf("exec");
			
			if(exec != null)
			{
				ASTElement parent = exec.getParent();
				
				if(parent.testName("data-description-entry"))
				{
					ASTElement root = ws.getParent();
					ASTElement refElem  = ws.getNext();
		
					// The entry's following siblings are moved first and the entry last, each
					// inserted before the element after working storage, so at root level the
					// entry ends up after those siblings.
					for(ASTElement elem : parent.getNextElements())
					{
						elem.detachFromParent();
						root.insertBefore(elem, refElem);
					}
					
					parent.detachFromParent();
					root.insertBefore(parent, refElem);
				}
			}
		}
	}



	/**
	 * Returns the elements whose names are in the inherited instruction list.
	 */
	private ASTList getCodeBlocks(ASTList initialList)
	{
		return initialList.retain(_COBOL_INSTRUCTIONS);
	}

	private ASTList processLabels(TimingUtilities tu, ASTList blocks)
	{
		final ASTList labels = new ASTList();
		blocks.retain("dot").process(new ASTCustomProcessor()
		{
			@Override
			public void process(ASTElement elem)
			{
				// a single token between two dots is a label, unless it is an instruction
				ASTElement next = elem.getNext();
				// A single token between two dots is a label unless it is an instruction keyword
				// or another dot. For example, . PARA-A . makes PARA-A a label.
				if(next != null && next.getNext() != null && next.getNext().testName("dot") && !next.testName("executable-identifier", "exit", "goback", "dot", "continue"))
				{
					next.renameElement("label");
					labels.add(next);
				} 
			}
		});
		// The collected labels are then balanced among themselves before being returned.
		labels.balanceBySelf();
		tu.printElapsedTime("Labels");
		return labels;
	}

	private void processEntry(String fileName, Graph graph, ASTList initialList)
	{
		for(ASTElement elem : initialList.retain("entry"))
		{
			ASTElement pList = elem.createElement("parameter-list");
			ASTElement child = elem.getFirstChild("single-quoted-string");
			if(child != null)
			{
				// The quoted entry name, without its quotes, becomes the entry's text.
				String name = child.getAttribute("text").replace("'", "");
				
				elem.setAttribute("text", name);
				
				if(!name.equals(fileName))
				{
				}

				// remove the using parameters
				
				ASTElement using = elem.getFirstDescendantOrSelf("using");
				
				if(using != null)
				{
					// Only identifier children of using are removed; other children stay.
					for(ASTElement parm : using.getChildren())
					{
						if(parm.testName("identifier"))
						{
							parm.detachFromParent();
						}
					}
				}

				// The quoted name is removed, and an empty parameter-list becomes the entry's
				// first child.
				child.detachFromParent();
				elem.appendAsFirstChild(pList);
			}
		}
	}


	private void processIdentificationDivision(ASTList list)
	{
		ASTElement elem = list.retain("identification-division").getFirstElement();
		if(elem != null)
		{
			// Nests each paragraph's tokens under its keyword. Dot children are then removed, and
			// the text of each paragraph's tokens is concatenated with no separator.
			elem.balanceDescendantOrSelfByStopper("program-id", "author", "installation", "date-written", "date-compiled", "security", "remarks");
			for(ASTElement child : elem.getChildren())
			{
				if(child.testName("dot"))
				{
					child.detachFromParent();
				} else
				{
					StringBuffer sb = new StringBuffer();
					for(ASTElement text : child.getChildren())
					{
						sb.append(text.getAttribute("text"));
						sb.append("");						
						text.detachFromParent();
					}
					// Text up to and including the first dot, and the last dot, are dropped. For
					// example, tokens ., ABC and . give .ABC., which becomes ABC.
					String text = sb.toString().trim();
					if(text.startsWith("."))
					{
						text = StringUtilities.substringAfter(text, ".");
					}
					if(text.endsWith("."))
					{
						text = StringUtils.substringBeforeLast(text, ".");
					}
					child.setAttribute("text", text);
				}
			}
		}
	}


	private void processNumberFormat(ASTList list)
	{
		for(ASTElement elem : list.retain("number-format"))
		{
			String text = elem.getAttribute("text");

			// Text made only of digits, commas and dots becomes a number, so 1,234.5 is a number
			// and 12A is an identifier. Empty text also counts as a number.
			if(text.replaceAll("[0-9,\\.]", "").length() == 0)
			{
				elem.renameElement("number");
			} else
			{
				elem.renameElement("identifier");
			}
		}
	}

	private void checkForNegativeNumbers(ASTList list)
	{
		for(ASTElement elem : list.retain("minus"))
		{
			ASTElement next = elem.getNext();
			if(next != null && next.testName("number"))
			{
				ASTElement prev = elem.getPrevious();
				// A minus at the start, or after a comparison, is folded into the number. For
				// example, X > - 5 becomes X > -5, which needs eq-compare and the other
				// comparisons to be named already.
				if(prev == null || prev.testName("eq-compare", "lt", "gt", "le", "ge"))
				{
					next.setAttribute("text", "-" + next.getAttribute("text").trim());
					elem.detachFromParent();
				}
			}
		}
	}	

	private void checkIdentifiersForNumbers(ASTList list)
	{
		for(ASTElement elem : list.retain("identifier"))
		{

			// Identifiers that isNumber accepts are renamed to number.
			if(elem.isNumber())
			{
				elem.renameElement("number");
				String text = elem.getAttribute("text").replace(",", ";");
				text = text.replace(".", ",");
				text = text.replace(";", ".");
			}
		}
	}

	private void processAlso(ASTList list)
	{
		for(ASTElement elem : list.retain("also"))
		{
			ASTElement compare = elem.getParent();
			if(compare.testName("eq-compare"))
			{
				// For a compare holding X, A, ALSO, B, the original keeps X and A, and the clone
				// loses A and ALSO, keeping X and B. Both sit under a new or, giving or(X = A, X =
				// B). Without a token after ALSO, the original keeps its also.
				ASTElement parent = compare.wrap("or");
				ASTElement clone = compare.clone(true);
				parent.appendChild(clone);

				ASTElement next = elem.getNext();
				if(next != null)
				{
					next.detachFromParent();
					elem.detachFromParent();
				}

				ASTElement also = clone.getFirstChild("also");
				ASTElement prev = also.getPrevious();
				if(prev != null)
				{
					prev.detachFromParent();
					also.detachFromParent();
				}
			}
		}
	}

	private void setNumberFormatToLocale(ASTList list)
	{
		for(ASTElement elem : list.retain("number"))
		{
			String text = elem.getAttribute("text");
			if(text.contains(","))
			{
				// Decimal commas become dots, so 3,5 becomes 3.5.
				elem.setAttribute("text",text.replace(",", "."));  
			}
		}
	}

	private void compressNumber(ASTList list)
	{
		for(ASTElement elem : list.retain("number"))
		{
			// All spaces are removed from number text, so 1 000 becomes 1000.
			elem.setAttribute("text", elem.getAttribute("text").replace(" ", "").trim());
		}
	}
	/**
	 * Upper-case names checked against the first token inside an identifier's parentheses in
	 * processFunctions. Repeated adds have no effect in a set.
	 */
	private static final Set<String> _INDEX = new HashSet<>();
	/**
	 * Identifiers whose text matches one of these names exactly, including case, are renamed
	 * executable-identifier.
	 */
	private static final Set<String> _FUNCTION_LIST;

	static
	{
		_INDEX.add("IDX");
		_INDEX.add("I");
		_INDEX.add("J");
		_INDEX.add("K");
		_INDEX.add("M");
		_INDEX.add("IX_I");
		_INDEX.add("IX_J");
		_INDEX.add("IX_K");
		_INDEX.add("IX_MNM");
		_INDEX.add("IX_KINGK");
		_INDEX.add("IX_MNM");
		_INDEX.add("IDX_MOD");
		_INDEX.add("IX_MNM");
		_INDEX.add("IX_MNM");


		_FUNCTION_LIST = new HashSet<>();
		_FUNCTION_LIST.add("ABS");
		_FUNCTION_LIST.add("ADDR");
		_FUNCTION_LIST.add("BASED");
		_FUNCTION_LIST.add("COND");
		_FUNCTION_LIST.add("CSTG");
		_FUNCTION_LIST.add("FLDNO");
		_FUNCTION_LIST.add("FLDTBL");
		_FUNCTION_LIST.add("INDEX");
		_FUNCTION_LIST.add("INDEX");
		_FUNCTION_LIST.add("LENGTH");
		_FUNCTION_LIST.add("MAX");
		_FUNCTION_LIST.add("MIN");
		_FUNCTION_LIST.add("MOD");
		_FUNCTION_LIST.add("STRING");
		_FUNCTION_LIST.add("SUBSTR");
		_FUNCTION_LIST.add("TRANSLATE");
		_FUNCTION_LIST.add("V");
		_FUNCTION_LIST.add("VERIFY");
	}

	private void processFunctions(ASTList list)
	{
		// Visits each identifier that owns a left-parens. For example, SUBSTR(X,1,2) becomes an
		// executable-identifier, while lower-case substr is left as it is.
		for(ASTElement execElem : list.retain("left-parens").getParent("identifier"))
		{
			if(_FUNCTION_LIST.contains(execElem.getAttribute("text")))
			{
				execElem.renameElement("executable-identifier");
			} else if(_INDEX.contains(execElem.getFirstChild("left-parens").getFirstChildText()) ||
					execElem.getFirstChild("left-parens").hasChild("number") ||
					execElem.getFirstChild("left-parens").hasChild("asterisk") ||
					execElem.hasParent("dot") )
			{
				// the execElem is an array reference
			}
		}
	}

}
