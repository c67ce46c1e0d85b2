/*
 * Turns a parsed PL/I syntax tree into graph vertices and edges. It builds a module vertex under a
 * package vertex, then adds labels, calls, gotos, entries, if/then/else nodes, EXEC CICS program
 * and queue commands, and SQL actions against tables. populate first collects every fetch
 * identifier so that calls can be resolved to modules, then records module-wide metrics. It then
 * walks the tree recursively, writes the local graph as RDF and hands it to getBoundryField.
 * Counter fields shared by the load methods keep the generated vertex names distinct within one
 * run, and no field is ever reset.
 */
package com.ibm.arc.lang.pl1.populate;

import com.ibm.arc.lang.pl1.process.ast.Pl1Utilities;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.utilities.FileUtilities;
import com.midadex.framework.utilities.StringUtilities;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.exception.VertexInvalidActionException;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;
import com.midadex.framework.vertex.impl.GraphPopulation;

import java.io.PrintWriter;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RepositoryPopulation extends GraphPopulation implements CoreConstants
{
	/**
	 * Element name of the PROGRAM operand inside an exec-cics element, read by loadCICS.
	 */
	private static final String      PROGRAM               = "program";

	/**
	 * Graph that populate fills and returns, created in the constructor apart from the graph
	 * handed to the superclass.
	 */
	private Graph                    _localGraph           = null;
	private ASTDocument              _dom                  = null;
	/**
	 * Prefixed entry names added by loadEntry and read by loadCalls; because both run in walk
	 * order, only entries met before a call can resolve it.
	 */
	private ArrayList<String>        _entryPoints          = new ArrayList<String>();
	/**
	 * _ifCount, _thenCount, _elseCount, _sqlCount and _itemCount only grow and become part of
	 * generated vertex names.
	 */
	private int                      _ifCount              = 0;
	private int                      _elseCount            = 0;
	private int                      _thenCount            = 0;
	/**
	 * Sum of the line-count attributes of all labels, stored on the module vertex after the walk.
	 */
	private int                      _lineCount            = 0;
	private int                      _itemCount            = 0;
	private Vertex                _axiomProgram         = null;
	/**
	 * Upper-cased file name plus a dot, so "a.pli" gives "A.PLI."; it qualifies entry names.
	 */
	private String                   _prefix               = null;
	private String                   _fileName             = null;
	/**
	 * File path without its extension, used for the package name and the names of if/then/else
	 * vertices.
	 */
	private String             		 _referencePath        = null;
	private int                      _sqlCount             = 0;
    /**
     * Upper-cased identifiers from every fetch element, gathered before the walk.
     */
    private ArrayList<String>        _fetchList            = new ArrayList<String>();
    
	public RepositoryPopulation(Graph axiomField,ASTDocument dom) throws Exception
	{
		super(axiomField);
	
    	// Per-file graph kept in memory under the name "Populate".
    	_localGraph = VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX, "Populate");
		
		_dom = dom;
	}

	/**
	 * Expects the document passed to the constructor; returns the local graph even when no module
	 * vertex could be made.
	 */
	public Graph populate(String filePath,IAdapterOutput target) throws Exception
	{
 		this._referencePath = FileUtilities.removeExtension(filePath);
		ASTElement     elem = _dom.getDocumentElement();
	 	String fileName     = filePath;
	    _fileName           = fileName;
	    // For "src/a.pli" the prefix becomes "SRC/A.PLI.".
	    _prefix             = fileName.toUpperCase().concat(".");
	    _axiomProgram          = getProgramVertex(elem,fileName);
	    
	    this.addExternalResource(_axiomProgram);
	    		
	    if (_axiomProgram != null)
		{
	    	PrintWriter out      = this.getPrintWriter(_axiomProgram,target);

	    	// Must run before walkTree, because loadCalls checks _fetchList and a fetch may appear
	    	// later in the source than the call it affects.
	    	this.buildFetchList();
	    	
		    // These counts cover the whole document, whereas addLabelMetricInformation counts per
		    // label during the walk.
		    this.addMetricInformation(this._axiomProgram, _dom);
		    
		    
		    this.walkTree(elem, _axiomProgram);
		    // Set only after the walk, because _lineCount is accumulated from label elements while
		    // walking.
		    _axiomProgram.addProperty(VertexProperty.LINE_COUNT, Integer.toString(_lineCount));
	    	_localGraph.toRDF(out);
	    	_localGraph.getBoundryField(_axiomProgram, new OntClass[] {OntClass.SATTELITEREPOSITORY,
															    	OntClass.MODULE,
															    	OntClass.PACKAGE,
															    	OntClass.COMPOUNDTYPE,
															    	OntClass.MODULEFRAGMENT});
		}
		else
		{
			CoreLogger.error("RepositoryPopulation/populate/Unable to create Vertex : "+fileName);
		}
		
		return _localGraph;
	}

	private void buildFetchList()
	{
		this.walkAndLogFetchCommands(_dom.getDocumentElement());
	}
	
	/**
	 * Pre-order recursion over the element and all its descendants; a fetch without an identifier
	 * child adds nothing, and repeated names are added again.
	 */
	private void walkAndLogFetchCommands(ASTElement elem)
	{
		if (elem.testName("fetch"))
		{
			ASTElement identifier = elem.getFirstChild("identifier");
			if (identifier != null)
			{
				this._fetchList.add(identifier.getAttribute("text").toUpperCase());
			}
		}
		for (ASTElement child: elem.getChildren())
		{
			walkAndLogFetchCommands(child);
		}		
	}

	/**
	 * Visits elem and each following sibling, attaching new vertices to parentVertex. Labels and
	 * entries always attach to the module vertex. If, then and else become the parent for their
	 * own children. Call, goto, exec-cics and SQL elements are not descended into, and any other
	 * element passes its children through with the same parent.
	 */
	private void walkTree(ASTElement elem,Vertex parentVertex) throws Exception
	{
		Vertex       axiom = null;

	    for (;elem!=null;elem=elem.getNext())
	    {
	    	if (elem.testName("label"))
		    {
	    		String name        = elem.getAttribute("text");
	    		
		    	// Labels hang off the module vertex, not parentVertex, so nesting under
		    	// if/then/else does not move them.
		    	axiom = loadLabel(elem,this._axiomProgram,this._fileName);
		    	if (axiom != null)
		    	{
	    	 		String lineCount = elem.getAttribute("line-count");
	    	 		axiom.addProperty(VertexProperty.LINE_COUNT, lineCount);
		    		// A missing or non-numeric count is still stored as the property, but is
		    		// logged and left out of _lineCount.
		    		try
		    		{
		    			this._lineCount += Integer.parseInt(lineCount);
		    		}
		    		catch (Exception e)
		    		{
		    			CoreLogger.info("Missing line count : "+name);
		    		}
		    		addLabelMetricInformation(axiom,elem);
		    	}
	     		// Statements inside a label are walked with the caller's parent, not the label
	     		// vertex.
	     		walkTree(elem.getFirstChild(),parentVertex);
		    }
		    else if (elem.testName("call"))
		    {
		    	axiom = loadCalls(elem,parentVertex,OntProperty.CALLS);
		    }
		    else if (elem.testName("if"))
		    {
		    	axiom = loadIf(elem,parentVertex,OntProperty.HOLDS);
		    	walkTree(elem.getFirstChild(),axiom);
		    }
		    else if (elem.testName("then"))
		    {
		    	axiom = loadThen(elem,parentVertex,OntProperty.HOLDS);
		    	walkTree(elem.getFirstChild(),axiom);
		    }
		    else if (elem.testName("else"))
		    {
		    	axiom = loadElse(elem,parentVertex,OntProperty.HOLDS);
		    	walkTree(elem.getFirstChild(),axiom);
		    }
		    else if (elem.testName("goto"))
		    {
		    	// Goto shares loadCalls, so its transfer-point name starts with "GOTO." taken from
		    	// the element name.
		    	axiom = loadCalls(elem,parentVertex,OntProperty.JUMP);
		    }
		    else if (elem.testName("entry"))
		    {
		    	axiom = loadEntry(elem,this._axiomProgram);
		    }
		    else if (elem.testName("exec-cics"))
		    {
		    	axiom = loadCICS(elem,parentVertex);
		    }
		    else if (elem.testName("insert","create"))
		    {
		    	axiom = loadDBAction(elem,parentVertex,OntProperty.CREATE);
		    }
		    else if (elem.testName("sql-select"))
		    {
		    	axiom = loadDBAction(elem,parentVertex,OntProperty.READ);
		    }
		    else if (elem.testName("sql-update"))
		    {
		    	axiom = loadDBAction(elem,parentVertex,OntProperty.UPDATE);
		    }
		    else if (elem.testName("delete"))
		    {
		    	axiom = loadDBAction(elem,parentVertex,OntProperty.DELETE);
			}
		    else
		    {
		    	// Unrecognised elements add no vertex; their children are walked with the same
		    	// parent.
		    	walkTree(elem.getFirstChild(),parentVertex);
		    }

		}
	}

	/**
	 * Builds the module vertex named by the file path and puts it in a package named after the
	 * upper-cased directory of _referencePath. For "src/app/prog" the package is "SRC/APP".
	 * substringBeforeLast returns the whole string when there is no slash, so "prog" gives "PROG",
	 * and "default" is used only for an empty result such as from "/prog".
	 */
	private Vertex getProgramVertex(ASTElement elem,String fileName) throws Exception
	{
		Vertex       axiom = _localGraph.findOrCreateVertex(OntClass.MODULE, fileName);

		String     packageName                  = StringUtils.substringBeforeLast(this._referencePath,"/").toUpperCase();
		if (packageName.length() == 0)
		{
			packageName = "default";
		}
		Vertex  axiomPackage  = _localGraph.findOrCreateVertex(OntClass.PACKAGE,packageName);
		
		axiomPackage.addEdge(OntProperty.CONTAINS, axiom);
		
		if (axiom != null)
		{
 			// Base line count comes from the document root, unlike LINE_COUNT, which sums labels.
 			axiom.addProperty(VertexProperty.BASE_LINE_COUNT, _dom.getDocumentElement().getAttribute("line-count"));
		}
		return axiom;
	}
	


	
	/**
	 * Creates a numbered directive for one SQL action. With _sqlCount 3 and _elseCount 1, the name
	 * ends in "3_1". The directive is returned even when no table is found, but it is linked to
	 * parentVertex only when a table was found.
	 */
	private Vertex  loadDBAction(ASTElement elem,Vertex parentVertex,OntProperty prop) throws VertexInvalidActionException, Exception
	{
	    this._sqlCount++;
	    Vertex       sqlVertex  = _localGraph.findOrCreateVertex(OntClass.COMPUTATIONALDIRECTIVE,OntProperty.getName(prop)+this._sqlCount+"_"+this._elseCount);
	    Vertex       axiom  = this.getDatabaseTableInformation(elem,sqlVertex,prop,"identifier",OntClass.COMPOUNDTYPE);
	    if (axiom != null)
	    {
	    	parentVertex.addEdge(prop, sqlVertex);
	    	sqlVertex.addEdge(prop,axiom);
	    }
	    else
	    {
	    	CoreLogger.info("loadDBAction/No Table Definition Found : "+elem.getID());
	    }
	    return sqlVertex;
	}
	
	/**
	 * Finds the table-definition element for the action. For CREATE it sits under into-target, for
	 * READ and DELETE under sql-from, and for UPDATE it is a direct child. Any other action, or a
	 * null directive vertex, gives null.
	 */
	private Vertex getDatabaseTableInformation(ASTElement elem,Vertex parentVertex,OntProperty prop,String childName,OntClass childClass) throws VertexInvalidActionException, Exception
	{
		Vertex  targetVertex = null;
		ASTElement parent = null;
		if (parentVertex != null)
		{
			if (prop == OntProperty.CREATE)
			{
				parent = elem.getFirstDescendantOrSelf("into-target");
				if (parent != null)
				{
					parent = parent.getFirstChild("table-definition");
					targetVertex = addDBTable(parent,targetVertex,elem,parentVertex,prop, childName,childClass);
				}
			}
			else if (prop == OntProperty.READ)
			{
				parent = elem.getFirstDescendantOrSelf("sql-from");
				if (parent != null)
				{
					parent = parent.getFirstChild("table-definition");
					targetVertex = addDBTable(parent,targetVertex,elem,parentVertex,prop, childName,childClass);
				}
			}
			else if (prop == OntProperty.UPDATE)
			{
				parent = elem.getFirstChild("table-definition");
				targetVertex = addDBTable(parent,targetVertex,elem,parentVertex,prop, childName,childClass);
			}  
			else if (prop == OntProperty.DELETE)
			{
				parent = elem.getFirstDescendantOrSelf("sql-from");
				if (parent != null)
				{
					parent = parent.getFirstChild("table-definition");
					targetVertex = addDBTable(parent,targetVertex,elem,parentVertex,prop, childName,childClass);
				}
			}
		}
		else
		{
			CoreLogger.info("PopulateRepository/recordFirstChildElements: Unable to record first child ");
		}
		
		return targetVertex;
	}
	
	/**
	 * Scans the children of a table-definition. Item children are searched recursively, dot
	 * children are only logged, and a leading non-variable child is taken as the table name. When
	 * several match, the last one found is returned, and each match gets an edge from the
	 * directive vertex.
	 */
	private Vertex addDBTable(ASTElement parent,Vertex targetVertex,ASTElement elem,Vertex parentVertex,OntProperty prop,String childName,OntClass childClass) throws VertexInvalidActionException, Exception
	{
		Vertex result = null;
		
		if (parent != null)
		{
			String  text    = null;
			for (ASTElement child: parent.getChildren())
			{
				if (child.testName("item"))
				{
	    			result = addDBTable(child, targetVertex, elem, parentVertex, prop, childName, childClass);
				}
				else if (child.testName("dot"))
				{
	    			CoreLogger.info("Dotted Table Expression Found : "+child.getAttribute("id"));		
				}
				else if ((child.getPreviousElements().size() == 0) && (!child.testName("variable")))
				{
					// Trimming happens before the length check, so surrounding spaces do not
					// count.
					text = child.getAttribute("text").toUpperCase().trim().toUpperCase();
					if (text.length() > 3)
					{
						// Accepts names longer than three characters that start with A–Z and whose
						// third character is at most 'T'. "CUSTOMER" passes ('C', then 'S' ≤ 'T'),
						// but "ABZX" fails ('Z' > 'T').
						if ((text.charAt(0) >= 'A') && (text.charAt(0) <= 'Z') && (text.charAt(2) <= 'T'))
						{
					    	result = parentVertex.getOwnerGraph().findOrCreateVertex(childClass, text);
					    	parentVertex.addEdge(prop, result);
						}
						else
						{
							CoreLogger.info("Invalid Table Name :\""+text+"\"");
						}
					}
					else
					{
						CoreLogger.info("Invalid Table Name :\""+text+"\"");
					}
				}
			}
		}
		return result;
	}
	
	private static void addMetricInformation(Vertex axiomProgram,ASTDocument dom) throws Exception
	{
		addModuleMetricInformation(axiomProgram,dom.getDocumentElement());
	}
	
	private static void addLabelMetricInformation(Vertex axiom,ASTElement elem) throws Exception
	{
		// Counts are taken over this label's element, with "label" passed as a second name to
		// getDescendantsOrSelf.
		axiom.addProperty(VertexProperty.ASSIGNMENTS, Integer.toString(elem.getDescendantsOrSelf("assignment","label").size()));
	    	
		axiom.addProperty(VertexProperty.CALLS,       Integer.toString(elem.getDescendantsOrSelf("call","label").size()));
	 	   
		int conditions = elem.getDescendantsOrSelf("condition","label").size();
		axiom.addProperty(VertexProperty.CONDITIONS, Integer.toString(conditions));
			
		// Cyclomatic complexity is conditions plus one, so 4 conditions give 5.
		axiom.addProperty(VertexProperty.CYCLOMATIC_COMPLEXITY, Integer.toString(conditions + 1));
	}
	
	/**
	 * Counts procedures, assignments, calls and conditions over the whole tree rooted at element.
	 */
	private static void addModuleMetricInformation(Vertex axiom,ASTElement element) throws Exception
	{
		axiom.addProperty(VertexProperty.PROCEDURES,  Integer.toString(element.getDescendantsOrSelf("procedure").size()));
		axiom.addProperty(VertexProperty.ASSIGNMENTS, Integer.toString(element.getDescendantsOrSelf("assignment").size()));
  		
		axiom.addProperty(VertexProperty.CALLS,       Integer.toString(element.getDescendantsOrSelf("call").size()));
	 	   
		int conditions = element.getDescendantsOrSelf("condition").size();
		axiom.addProperty(VertexProperty.CONDITIONS, Integer.toString(conditions));
			
		axiom.addProperty(VertexProperty.CYCLOMATIC_COMPLEXITY, Integer.toString(conditions + 1));
	}
	
	/**
	 * An EXEC CICS with PROGRAM('NAME') becomes a call to a module vertex of that name. Without a
	 * PROGRAM operand, RETURN maps to a shared directive and queue commands go to queueInstruction.
	 * Anything else returns null.
	 */
	private Vertex loadCICS(ASTElement elem,Vertex labelVertex) throws Exception
	{
		Vertex  targetVertex = null;
		String targetText    = null;
		
		// With a null label vertex nothing is created and null is returned.
		if (labelVertex != null)
		{
			ASTElement program = elem.getFirstChild(PROGRAM);
			if (program != null)
			{
				ASTElement parens = program.getFirstChild("left-parens");
				if (parens != null)
				{
					ASTElement identifier = parens.getFirstChild("single-quoted-string");
					if (identifier != null)
					{
						// Upper-cases first and then strips the quotes, so 'abc' becomes ABC.
						targetText = StringUtilities.removeSingleQuotes(identifier.getAttribute("text").toUpperCase());
						targetVertex = _localGraph.findOrCreateVertex(OntClass.MODULE,targetText);

						labelVertex.addEdge(OntProperty.CALLS,targetVertex);
					}
				}
				else
				{
					// Logged when PROGRAM has no parenthesised operand.
					CoreLogger.info("Label Vertex is not defined :"+elem.getAttribute("id"));
				}
			}
			else
			{
				if (elem.getFirstChild("return") != null)
				{
					// Every CICS RETURN in the run shares this one "cics-return" vertex.
					targetVertex = _localGraph.findOrCreateVertex(OntClass.COMPUTATIONALDIRECTIVE,"cics-return");
					labelVertex.addEdge(OntProperty.CALLS,targetVertex);
				}
				else if (elem.getFirstNamedChild("identifier","text","READQ") != null)
				{
					targetVertex = queueInstruction(OntProperty.READ,elem,labelVertex);
				}
				else if (elem.getFirstNamedChild("identifier","text","WRITEQ") != null)
				{
					targetVertex = queueInstruction(OntProperty.UPDATE,elem,labelVertex);
				}
				else if (elem.getFirstNamedChild("identifier","text","DELETEQ") != null)
				{
					targetVertex = queueInstruction(OntProperty.DELETE,elem,labelVertex);
				}
			}
		}
		
		return targetVertex;
	}

	/**
	 * Registers an entry point named prefix plus the upper-cased identifier, so file "A.PLI" with
	 * entry "start" gives "A.PLI.START". It is always held by the module vertex, whatever
	 * labelVertex is. An entry without an identifier returns null and is not recorded.
	 */
	private Vertex loadEntry(ASTElement elem,Vertex labelVertex) throws Exception
	{
		Vertex targetVertex = null;
		
		ASTElement identifier = elem.getFirstChild("identifier");
		if (identifier != null)
		{
			String name = _prefix.concat(identifier.getAttribute("text").toUpperCase());
			targetVertex = _localGraph.findOrCreateVertex(OntClass.COMPUTATIONALDEFINITION, name);
			_axiomProgram.addEdge(OntProperty.HOLDS, targetVertex);
			_entryPoints.add(name);
		}
		
		return targetVertex;
	}
	
	

	/**
	 * Assumes the command has a QUEUE identifier with a left-parens child. It links a definition
	 * vertex to a queue vertex, both named after the queue, with the given action; labelVertex
	 * gets no edge.
	 */
	private Vertex queueInstruction(OntProperty prop,ASTElement elem,Vertex labelVertex) throws Exception
	{
		Vertex   targetVertex = null;
		
		ASTElement queue = elem.getFirstNamedChild("identifier","text","QUEUE");
		ASTElement parens = queue.getFirstChild("left-parens");
		ASTElement queueName = parens.getFirstChild("identifier");
		if (queueName != null)
		{
			String name = queueName.getAttribute("text").toUpperCase();
			Vertex sourceVertex = _localGraph.findOrCreateVertex(OntClass.COMPUTATIONALDEFINITION, name);
			targetVertex = _localGraph.findOrCreateVertex(OntClass.QUEUE, name);
			sourceVertex.addEdge(prop,targetVertex);
		}
		else
		{
			CoreLogger.info("Unknown Queue Instruction : "+elem.getAttribute("id"));
		}
		
		return targetVertex;
	}
	
	private Vertex loadIf(ASTElement elem,Vertex parentVertex,OntProperty prop) throws Exception
	{
		this._ifCount++;
		// With _referencePath "src/prog" and this being the third if, the name is "src/prog_IF_3".
		Vertex ifVertex = _localGraph.findOrCreateVertex(OntClass.COMPUTATIONALLOGIC,this._referencePath.concat("_IF_")+this._ifCount);
		parentVertex.addEdge(prop, ifVertex);
		return ifVertex;
	}
	
	private Vertex loadThen(ASTElement elem,Vertex parentVertex,OntProperty prop) throws Exception
	{
		this._thenCount++;
		// The name uses the latest if number and the running then count, for example
		// "src/prog_THEN_3_2". After a nested if, the outer then carries the inner if's number.
		Vertex thenVertex = _localGraph.findOrCreateVertex(OntClass.COMPUTATIONALDIRECTIVE,this._referencePath.concat("_THEN_")+this._ifCount+"_"+this._thenCount);
		thenVertex.setDescription("then");
		parentVertex.addEdge(prop, thenVertex);
		return thenVertex;
	}
	
	private Vertex loadElse(ASTElement elem,Vertex parentVertex,OntProperty prop) throws Exception
	{
		this._elseCount++;
		// Built the same way as the then name, from the latest if number and the running else
		// count.
		Vertex elseVertex = _localGraph.findOrCreateVertex(OntClass.COMPUTATIONALDIRECTIVE,this._referencePath.concat("_ELSE_")+this._ifCount+"_"+this._elseCount);
		elseVertex.setDescription("else");
		parentVertex.addEdge(prop, elseVertex);
		return elseVertex;
	}
	
	private Vertex loadLabel(ASTElement elem,Vertex parentVertex,String fileName)  throws Exception
	{
		Vertex       labelVertex = null;
	    String       labelText   = elem.getAttribute("text").toUpperCase();
	    // The label id comes from Pl1Utilities with the file name, so the same label text in one
	    // file always maps to the same vertex.
	    labelVertex = _localGraph.findOrCreateVertex(OntClass.TRANSFERTARGET, Pl1Utilities.getLabelID(this._fileName,labelText));
		parentVertex.addEdge(OntProperty.HOLDS, labelVertex);
		return labelVertex;
	}

	/**
	 * Creates a uniquely numbered transfer-point vertex for a call or goto, links it from
	 * labelVertex, and points it at a target. A fetched name or a known entry point points to a
	 * module vertex named by the bare target, and anything else points to a label-style transfer
	 * target.
	 */
	private Vertex loadCalls(ASTElement elem,Vertex labelVertex,OntProperty prop)	 throws Exception
	{
		Vertex callVertex = null;
		
		if (labelVertex != null)
		{
		    ASTElement  identifier      = elem.getFirstChild();
		    if (identifier == null)
		    {
		    	// With no child, the following sibling is used as the target; walkTree still
		    	// visits that sibling afterwards.
		    	identifier = elem.getNext();
		    }
		    if (identifier != null)
		    {
		        String      callTarget      = identifier.getAttribute("text").toUpperCase();
		        String      labelText       = Pl1Utilities.getLabelID(this._fileName,callTarget);
		        Vertex   targetVertex    = null;
		        // For a call element this gives "CALL.<label id>.<n>", and the counter suffix
		        // keeps repeated calls to one target apart.
		        String      targetName      = elem.getName().toUpperCase().concat(".").concat(labelText).concat(getTextCount());
		      	
		        callVertex = _localGraph.findOrCreateVertex(OntClass.TRANSFERPOINT,targetName);
		        if (callVertex != null)
		        {
		        	if (_fetchList.contains(callTarget))
		        	{
  		        		targetVertex = _localGraph.findOrCreateVertex(OntClass.MODULE,callTarget);
  		        		callVertex.addEdge(OntProperty.CALLS,targetVertex);
		        	}
		        	else if (_entryPoints.contains(_prefix.concat(callTarget)))
		        	{
  		        		targetVertex = _localGraph.findOrCreateVertex(OntClass.MODULE,callTarget);
		        		callVertex.addEdge(OntProperty.CALLS,targetVertex);
		        	}
		        	else 
		        	{
		        		targetVertex = _localGraph.findOrCreateVertex(OntClass.TRANSFERTARGET,labelText);
		        		callVertex.addEdge(OntProperty.CALLS,targetVertex);
		        	}
		        	labelVertex.addEdge(OntProperty.CALLS,callVertex);
		        }
		        else
		        {
		        	CoreLogger.info("Cannot create call axiom :"+labelText+" : "+elem.getAttribute("id"));
		        }
		    }
		    else
		    {
		    	CoreLogger.info("Call does not have identifier :"+elem.getAttribute("id"));
		    }
		}
		
		return callVertex;
	}
		
	/**
	 * Increments on every use, so the first call gives ".1" and the next ".2".
	 */
	private String      getTextCount()
	{
		_itemCount++;
		return  ".".concat(Integer.toString(_itemCount));
	}
}
