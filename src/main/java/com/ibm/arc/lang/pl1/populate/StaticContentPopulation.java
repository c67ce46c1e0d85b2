/*
 * Builds an analysis graph from a parsed source AST. The constructor indexes the AST's comment
 * elements. resolve() then creates a root classifier vertex in the local graph and turns every
 * declare statement into fields or nested classifiers with initial-value directives. Each
 * procedure becomes an abstract target plus a signature target, and its instructions become
 * vertices chained by sequence and branch edges. All of this hangs off _rootClassVertex, which
 * resolve() sets first, and _commentMap, from which attached comments are removed, so resolve()
 * must run after construction and before any other builder method.
 */
package com.ibm.arc.lang.pl1.populate;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.enumeration.DisplayType;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.utilities.IntegerUtilities;
import com.midadex.framework.utilities.StringUtilities;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.support.VertexVariableTracing;
import com.midadex.framework.vertex.tracing.VertexNameGenerator;
import com.midadex.framework.vertex.tracing.VertexNameGeneratorImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Graph access, the library resolver and helpers such as buildComputationalDirective,
 * findTypeReference and getLogicXMLAndAssignRelations are inherited; this class adds the
 * declaration, procedure and instruction mapping on top of them.
 */
@SuppressWarnings("unused")
public class StaticContentPopulation extends VertexVariableTracing implements CoreConstants
{
    // ------------
    // Constants
    // ------------

    private static final String FILE = "file";
    /**
     * getDataType returns this type name for file declarations.
     */
    private static final String _JAVA_IO_FILE = "java.io.File";
    /**
     * Compared against the lower-cased text attribute of a type element, so any spelling such as
     * CURSOR or Cursor maps to _JAVA_SQL_RESULT_SET.
     */
    private static final String CURSOR = "cursor";
    private static final String BINARY = "binary";
    private static final String DECIMAL = "decimal";
    private static final String _JAVA_SQL_RESULT_SET = "java.sql.ResultSet";
    /**
     * Shared renderer setting used by getGuardCondition to turn a condition tree back into program
     * text for display.
     */
    private static final TreeResolverConfig trc = new TreeResolverConfig(DisplayType.PROGRAM_TEXT);

    // ------------
    // Fields
    // ------------

    protected ASTDocument _ast = null;
    /**
     * Null until resolve() runs; declarations without a deeper anchor and every procedure attach
     * here, and getAnchorPoint falls back to it.
     */
    protected Vertex _rootClassVertex = null;
    /**
     * Keyed by comment element ID; buildComment removes each entry once it is attached, so
     * whatever remains after resolve() was never referenced by any element.
     */
    protected HashMap<String, ASTElement> _commentMap = null;
    /**
     * Only controls whether resolve() logs the comments left in _commentMap.
     */
    protected boolean _DEBUG = false;
    
    /**
     * Constructor
     * @param mainGraph
     * @param localGraph
     * @param doc
     */
    public StaticContentPopulation(Graph mainGraph, Graph localGraph, ASTDocument doc) throws Exception {
        // The two remaining superclass arguments are passed as null here.
        super(mainGraph, localGraph, null, null);
        _ast = doc;
        // Later steps change the AST: buildCommentMap may append a comments element and
        // addInitialValue renames elements to rhs, so the document has to be mutable first.
        _ast.setImmutable(false);
        // Must follow the assignment of _ast, because buildCommentMap reads the document element.
        _commentMap = buildCommentMap();
    }
    
    /**
     * Populates the local graph with the root classifier, its data structures and procedures
     * @param out
     * @param className
     */
    public void resolve(PrintWriter out, String className) {
        // Log output of this run goes to the given writer.
        setLogWriter(out);

        // Custom views are copied from the main graph into the local graph before any vertex is
        // created.
        copyCustomViews(getMainGraph(), getLocalGraph());
        // findOrCreateVertex means a repeated call with the same className reuses the existing
        // root vertex and adds to it.
        _rootClassVertex = getLocalGraph().findOrCreateVertex(OntClass.CLASSIFIER, className);

        _rootClassVertex.addProperty(VertexProperty.DERIVED_TYPE, OntClass.getName(OntClass.CLASS));
        _rootClassVertex.addProperty(VertexProperty.STATE, "source");
        _rootClassVertex.addProperty(VertexProperty.CATEGORY, ROOT);
        // Every root class extends the library classifier resolved from this fixed name.
        _rootClassVertex.addEdge(OntProperty.EXTENDS, getLibraryResolver().resolveClassifier("ibm.fullerene.support.Basis"));
        // Adds a repository vertex named after the root and links it through DETAILS_AT.
        addSatelliteRepository (_rootClassVertex);
        
        // Comments referenced by the document element itself attach to the root class.
        buildComment(_rootClassVertex, _ast.getDocumentElement());

        // Declarations are processed first, so fields and data classifiers already exist in the
        // local graph when procedure bodies are built by walkDocument.
        addDataStructures();

        walkDocument(_ast.getDocumentElement());

        // This is an integrity check to see if we have processed all the comments.
        Iterator<String> iter = _commentMap.keySet().iterator();
        // Has no effect on the graph; the loop only logs, and only when _DEBUG is set.
        while (iter.hasNext()) {
            ASTElement elem = _commentMap.get(iter.next());
            if (_DEBUG)
                CoreLogger.info("Unprocessed Comment : " + elem.toString());
        }
    }
    
    /**
     * For every item we create a field and assign it the default values via an assigment target
     */
    protected void addDataStructures() {
        // Finds declare elements anywhere in the document, including those inside procedures; all
        // of them become members of the class model.
        for (ASTElement elem : _ast.getDescendantsOrSelf("declare")) {
            // Reset for every declare statement, so level numbers only nest within one statement.
            Vertex lastClassifier = null;
            // Without item children the statement is a single declaration: identifier first, type
            // second, and an optional initial element after the type.
            if (elem.getFirstChild("item") == null) {
                ASTElement identElem = elem.getFirstChild();
                if (identElem != null) {
                    ASTElement typeElem = identElem.getNext();
                    if (typeElem != null) {
                        if (identElem.testName("identifier")) {
                            String dataType = getDataType(typeElem);
                            String name = identElem.getAttribute("text");
                            // Field name is the root base name plus the declared name, e.g. root
                            // PAYROLL and COUNT give PAYROLL.COUNT; a repeated name reuses that
                            // vertex.
                            Vertex field = getLocalGraph().findOrCreateVertex(OntClass.FIELD, _rootClassVertex.getBaseName().concat(".").concat(name));
                            field.addProperty(VertexProperty.VARIABLE_NAME, name);
                            _rootClassVertex.addMirroredEdge(OntProperty.DEFINES_VARIABLE, field);
                            field.addMirroredEdge(OntProperty.DATA_TYPE_DEFINED_BY, getLibraryResolver().resolveClassifier(dataType));
                            field.addProperty(VertexProperty.MODIFIER, "private");
                            // typeElem.getNext("initial") looks for the initial element after the
                            // type; null means no initial value is added.
                            addInitialValue(field, dataType, typeElem.getNext("initial"));
                        }
                    }
                }
            } else {
                // A structured declaration: each item starts with a level number, then the name,
                // then an optional type element.
                for (ASTElement item : elem.getChildren("item")) {
                    // Items without a number child are skipped.
                    if (item.getFirstChild("number") != null) {
                        ASTElement memberElem = item.getFirstChild();
                        ASTElement identElem = memberElem.getNext();
                        if (identElem != null) {
                            ASTElement typeElem = identElem.getNext();
                            if (memberElem.testName("number")) {
                                if (identElem.testName("identifier")) {
                                    // The vertex built for each item becomes the starting point
                                    // for the next item, so getAnchorPoint can climb from the most
                                    // recent member to find the right parent.
                                    lastClassifier = addDataClassifier(lastClassifier, memberElem.getAttribute("text"), identElem.getAttribute("text"), typeElem);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Adds the initial value of a field as a computational directive
     * @param field
     * @param dataType
     * @param elem
     */
    protected void addInitialValue(Vertex field, String dataType, ASTElement elem) {
        // elem is the initial element or null; a missing element or one without a child adds
        // nothing.
        if (elem != null) {
            ASTElement parens = elem.getFirstChild();
            if (parens != null) {
                // We pretend this element is rhs
                parens.renameElement("rhs");
                // After the rename the value's own first child is the literal whose text may be
                // adjusted below.
                ASTElement firstChild = parens.getFirstChild();
                // For int fields the quotes are stripped from the literal text, e.g. '5' becomes
                // 5, so the value reads as a number.
                if (dataType.equals("int") && firstChild != null) {
                    firstChild.setAttribute("text", StringUtilities.removeSingleQuotes(firstChild.getAttribute("text")));
                }
                // The directive is built from the initial element for the field, with no name
                // generator.
                buildComputationalDirective(elem, field, null);
            }
        }
    }

    /**
     * This builds the data structures (Axioms).
     * This involves some interpretation
     * @param position
     * @param name
     * @param elem
     * @return the vertex that we dropped, this represents the new anchor vertex
     */
    protected Vertex addDataClassifier(Vertex lastClassifier, String position, String name, ASTElement elem) {
        // An item becomes a CLASSIFIER when it has no type element, when the type element is
        // based, or when the type element has exactly two children; otherwise it becomes a FIELD.
        // Every branch uses the same getAnchorPoint call to find its parent.
        Vertex result = null;
        OntClass occ = null;
        Vertex anchorPoint = null;
        if (elem == null) {
            occ = OntClass.CLASSIFIER;
            anchorPoint = getAnchorPoint(lastClassifier, position);
        } else {
            if (elem.testName("based")) {
                occ = OntClass.CLASSIFIER;
                anchorPoint = getAnchorPoint(lastClassifier, position);
            } else {
                if (elem.getChildren().size() == 2) {
                    occ = OntClass.CLASSIFIER;
                    anchorPoint = getAnchorPoint(lastClassifier, position);
                } else {
                    occ = OntClass.FIELD;
                    anchorPoint = getAnchorPoint(lastClassifier, position);
                }
            }
        }

        if (occ == OntClass.FIELD) {
            // Fields are named below their anchor, e.g. anchor PAYROLL.REC and name AMT give
            // PAYROLL.REC.AMT.
            result = getLocalGraph().findOrCreateVertex(occ, anchorPoint.getBaseName().concat(".").concat(name));
            result.addProperty(VertexProperty.MODIFIER, "public");
            result.addProperty(VertexProperty.VARIABLE_NAME, name);
            String dataType = getDataType(elem);
            result.addMirroredEdge(OntProperty.DATA_TYPE_DEFINED_BY, getLibraryResolver().resolveClassifier(dataType));
            anchorPoint.addMirroredEdge(OntProperty.DEFINES_VARIABLE, result);

            // The initial element is looked for after the type element, as in the simple
            // declaration case.
            addInitialValue(result, dataType, elem.getNext("initial"));
        } else {
            // We have a variant that is defined as a class
            String qname = anchorPoint.getBaseName().concat(".").concat(name);
            // The classifier, the field and the directive below share one qualified name
            // and differ only in their ontology class, e.g. "PAYROLL.REC" three times.
            result = getLocalGraph().findOrCreateVertex(OntClass.CLASSIFIER, qname);
            // Members of structures are public, unlike the private fields of simple declarations.
            result.addProperty(VertexProperty.MODIFIER, "public");
            result.addProperty(VertexProperty.VARIABLE_NAME, name);
            anchorPoint.addMirroredEdge(OntProperty.DEFINES_CLASSIFIER, result);

            // We drop an internal axiom with the same name that can act as a field
            Vertex axiomVar = getLocalGraph().findOrCreateVertex(OntClass.FIELD, qname);
            // This field stands for the structure as a whole, and its data type is the structure
            // classifier itself.
            axiomVar.addProperty(VertexProperty.VARIABLE_NAME, name);
            axiomVar.addMirroredEdge(OntProperty.DATA_TYPE_DEFINED_BY, result);
            axiomVar.addProperty(VertexProperty.MODIFIER, "public");
            anchorPoint.addMirroredEdge(OntProperty.DEFINES_VARIABLE, axiomVar);

            // We add the new-class calculation of the field
            Vertex axiomNewClass = getLocalGraph().findOrCreateVertex(OntClass.COMPUTATIONALDIRECTIVE, qname);
            // The directive's logic model is the new-class expression produced by getNewClass, so
            // reading the field means creating an instance of the structure.
            axiomNewClass.setXMLDescription("logic-model", getNewClass(result));
            axiomVar.addMirroredEdge(OntProperty.VALUE_CALCULATED_BY, axiomNewClass);

            // Each structure gets an abstract clear target and a clear() transfer target below it,
            // e.g. PAYROLL.REC.clear and PAYROLL.REC.clear().
            Vertex axiomAbstractClear = getLocalGraph().findOrCreateVertex(OntClass.ABSTRACTTARGET, result.getBaseName().concat(".clear"));
            Vertex axiomMethodClear = getLocalGraph().findOrCreateVertex(OntClass.TRANSFERTARGET, result.getBaseName().concat(".clear()"));
            result.addEdge(OntProperty.DEFINES, axiomAbstractClear);
            axiomAbstractClear.addEdge(OntProperty.DEFINES, axiomMethodClear);
        }
        // The level number text is stored on the returned vertex; getAnchorPoint reads it back
        // when later items are nested.
        result.addProperty(VertexProperty.POSITION, position);

        return result;
    }

    /**
     * Serializes an XML document of the form variable_calculation, rhs, new-class, where text is
     * the variable name and type the classifier base name, e.g. text REC and type PAYROLL.REC.
     */
    protected String getNewClass(Vertex axiom) {
        String name = axiom.getProperty(VertexProperty.VARIABLE_NAME);
        ASTDocument dom = new ASTDocument("variable_calculation");
        ASTElement elemVC = dom.getDocumentElement();
        ASTElement elemRhs = elemVC.createAndAppend("rhs");
        ASTElement elemNC = elemRhs.createAndAppend("new-class");
        elemNC.setAttribute("text", name);
        elemNC.setAttribute("type", axiom.getBaseName());
        return dom.serialize(true);
    }

    /**
     * Maps a type element to a type name: character gives java.lang.String, a text of cursor in
     * any case gives java.sql.ResultSet, decimal and binary give int, picture is decided by
     * evaluatePicture, file gives java.io.File, and anything else, or a null element, gives
     * java.lang.Object.
     */
    protected String getDataType(ASTElement elem) {
        String result = "java.lang.Object";

        if (elem != null) {
            if (elem.testName("character")) {
                result = "java.lang.String";
            } else {
                // The cursor test on the text attribute comes before the element-name tests, so it
                // takes priority over all of them except character.
                if (elem.getAttribute("text").toLowerCase().equals(CURSOR)) {
                    result = _JAVA_SQL_RESULT_SET;
                } else if (elem.testName(DECIMAL)) {
                    result = "int";
                } else if (elem.testName(BINARY)) {
                    result = "int";
                } else if (elem.testName("picture")) {
                    result = evaluatePicture(elem);
                } else if (elem.testName(FILE)) {
                    result = _JAVA_IO_FILE;
                } else {
                    result = "java.lang.Object";
                }
            }
        } else {
            CoreLogger.info("getDataType/NULL Type element");
        }

        return result;
    }

    /**
     * The picture string decides the type: once quotes are removed, any X makes it a String,
     * otherwise int. For example 'X(10)' gives java.lang.String and '9(5)' gives int. Without a
     * single-quoted-string child the result stays java.lang.Object. The check is case sensitive.
     */
    protected String evaluatePicture(ASTElement typeElem) {
        String result = "java.lang.Object";
        ASTElement elemString = typeElem.getFirstChild("single-quoted-string");
        if (elemString != null) {
            String text = StringUtilities.removeSingleQuotes(elemString.getAttribute("text"));
            text = text.replace("(", "").replace("}", "");
            if (text.contains("X")) {
                result = "java.lang.String";
            } else {
                result = "int";
            }
        }
        return result;
    }

    /**
     * This defines to which class or variable the code is attached.
     * @param lastClassifier
     * @param position
     */
    protected Vertex getAnchorPoint(Vertex lastClassifier, String position) {
        // Climbs from the last built member towards the root until it finds a vertex whose level
        // is lower than the new level, where the new level is also no higher than the level just
        // climbed from. For example, after 1 REC and 2 A, item 2 B starts at A: 2 < 2 fails, so it
        // climbs to REC, where 1 < 2 <= 2 holds and REC becomes the anchor.
        int pos = IntegerUtilities.getValue(position);
        // Starting bound for the first comparison, before any vertex has been visited.
        int posLower = 100;

        Vertex result = lastClassifier;
        while (result != null) {
            int posUpper = IntegerUtilities.getValue(result.getProperty(VertexProperty.POSITION));
            // A position that reads as 0 stops the climb at this vertex.
            if (posUpper == 0) {
                break;
            }
            if (posUpper < pos && pos <= posLower) {
                break;
            }
            // The level just left becomes the upper bound for the next parent's test.
            posLower = posUpper;
            if (result.getType() == OntClass.FIELD) {
                // Fields reach their parent through VARIABLE_DEFINED_BY; classifiers use
                // DEFINED_BY.
                result = result.getFirstVertex(OntProperty.VARIABLE_DEFINED_BY);
            } else {
                result = result.getFirstVertex(OntProperty.DEFINED_BY);
            }
        }
        // No member yet, or the climb ran past the top, so the member belongs directly to the root
        // class.
        if (result == null) {
            result = _rootClassVertex;
        }
        return result;
    }

    /**
     * Recurses depth first; include subtrees are skipped entirely, and a procedure element is
     * handed to addTransferTargets without the walk going further into it.
     */
    protected void walkDocument(ASTElement elem) {
        // We ignore the included elements
        if (elem.testName("include")) {

        } else {
            // The only document type that we process are procedure
            if (elem.testName("procedure")) {
                addTransferTargets(_rootClassVertex, elem);
            } else {
                for (ASTElement child : elem.getChildren()) {
                    walkDocument(child);
                }
            }
        }
    }

    /**
     * Builds the vertex of a single instruction, or returns null if the instruction has none
     */
    @SuppressWarnings("unused")
    protected Vertex processLogic(Vertex axiomParent, ASTElement elem, VertexNameGenerator methodUtil, Vertex axiomPrevious, OntProperty prop) {
        // Stays null for every element the branches below do not handle, and also for exec-cics
        // and for exec-sql with an include child, so the caller keeps chaining from the previous
        // vertex.
        Vertex axiomCurrent = null;

        // These produce no vertex, so the chain continues from the previous one. Order matters:
        // number is caught here and plus-equals by the assignment branch, before
        // isComputationalDirective, which lists both as well.
        if (elem.testName("number") || elem.testName("left-parens") || elem.testName("declare")) {

        }
        else if (elem.testName("eq-assign", "plus-equals", "minus-equals", "modula-equals", "divide-equals", "multiply-equals", "or-equals", "and-equals")) {
            // Covers plain assignment and every compound assignment form; all of them build a
            // variable vertex for the left-hand side.
            axiomCurrent = buildAssignmentVertex(elem, methodUtil);
        }

        // This defines all the first level elements that can have a computational interpretation
        else if (isComputationalDirective(elem)) {
            // axiomCurrent is still null here, so the directive is built without a target vertex.
            axiomCurrent = buildComputationalDirective(elem, axiomCurrent, methodUtil);
        }

        // We have a simple return
        else if (elem.testName("return")) {
            axiomCurrent = buildReturn(elem, methodUtil);
        }

        // The CICS call is linked to the previous vertex
        else if (elem.testName("exec-cics")) {
            // Only adds a CALLS edge from the previous vertex; the result is not kept, so no
            // vertex joins the sequence.
            loadCICS(elem, axiomPrevious);
        } 
        
        // We have to determine the routine name and the dependencies
        else if (elem.testName("exec-sql")) {
            // An exec-sql that holds an include produces no vertex.
            if (elem.getFirstChild("include") == null)
                axiomCurrent = buildExecSQL(elem, methodUtil, prop, axiomPrevious);
        }

        else if (elem.testName("if")) {
            // buildIf adds the edge from the previous vertex itself, which is why buildLogicVertex
            // skips its own edge for if.
            axiomCurrent = buildIf(elem, methodUtil, prop, axiomPrevious);
        }
        
        else if (elem.testName("while")) {
            // The loop vertex is returned, so the next instruction follows the loop vertex.
            axiomCurrent = buildWhileLoop(elem, methodUtil);
        }

        return axiomCurrent;
    }
    
    /**
     * We are returning an axiom as a target.
     * If the axiom is null then there is nothing
     * @param elem
     * @param labelVertex
     * @return
     */
    protected Vertex loadCICS(ASTElement elem, Vertex labelVertex) {
        // Returns the module, cics-return directive or queue vertex that the command names, or
        // null when labelVertex is null or the command matches none of the cases.
        Vertex targetVertex = null;
        
        if (labelVertex != null) {  
            ASTElement program = elem.getFirstChild("program");
            if (program != null) {
                ASTElement parens = program.getFirstChild("left-parens");
                if (parens != null) {
                    ASTElement identifier = parens.getFirstChild("single-quoted-string");
                    if (identifier != null) {
                        // Upper-casing happens before the quotes are removed, e.g. PROGRAM('abc')
                        // gives a module named ABC.
                        String targetText = StringUtilities.removeSingleQuotes(identifier.getAttribute("text").toUpperCase());
                        targetVertex = getLocalGraph().findOrCreateVertex(OntClass.MODULE, targetText);
                        labelVertex.addEdge(OntProperty.CALLS, targetVertex);
                    }
                } else {
                    // Logged when a program operand has no parenthesised part.
                    CoreLogger.info("Label Vertex is not defined :" + elem.getAttribute("id"));
                }
            } else if (elem.getFirstChild("return") != null) {
                // All RETURN commands share one directive vertex named cics-return.
                targetVertex = getLocalGraph().findOrCreateVertex(OntClass.COMPUTATIONALDIRECTIVE, "cics-return");
                labelVertex.addEdge(OntProperty.CALLS, targetVertex);
            } else {
                // The next on is qualified  
                if (elem.getFirstNamedChild("identifier", "text", "READQ") != null) {
                    // READQ, WRITEQ and DELETEQ map to READ, UPDATE and DELETE edges; the first
                    // matching command identifier wins.
                    targetVertex = queueInstruction(OntProperty.READ, elem, labelVertex);
                } else if (elem.getFirstNamedChild("identifier", "text", "WRITEQ") != null) {
                    targetVertex = queueInstruction(OntProperty.UPDATE, elem, labelVertex);
                } else if (elem.getFirstNamedChild("identifier", "text", "DELETEQ") != null) {
                    targetVertex = queueInstruction(OntProperty.DELETE, elem, labelVertex);
                }
            }
        }
        
        return targetVertex;
    } 
    
    /**
     * Links the queue named in the QUEUE operand with the given property
     */
    protected Vertex queueInstruction (OntProperty prop, ASTElement elem, Vertex labelVertex) {
        // Expects a QUEUE identifier with a parenthesised operand; only a missing name inside the
        // parentheses is logged. For example QUEUE(tsq1) links a computational definition TSQ1 to
        // a queue TSQ1. The edge starts at that definition vertex, not at labelVertex.
        Vertex targetVertex = null;
        // We look up the QUEUE(<name>) operand
        ASTElement queue = elem.getFirstNamedChild("identifier", "text", "QUEUE");
        ASTElement parens = queue.getFirstChild("left-parens");
        ASTElement queueName = parens.getFirstChild("identifier");
        if (queueName != null) {
            String name = queueName.getAttribute("text").toUpperCase();
            Vertex sourceVertex = getLocalGraph().findOrCreateVertex(OntClass.COMPUTATIONALDEFINITION, name);
            targetVertex = getLocalGraph().findOrCreateVertex(OntClass.QUEUE, name);
            sourceVertex.addEdge(prop, targetVertex);

        } else {
            CoreLogger.info("Unknown Queue Instruction : " + elem.getAttribute("id"));
        }
        return targetVertex;
    }
    
    /**
     * Turns an embedded SQL statement into a synthetic call named execute_Sql. Its single
     * parameter is an expression that concatenates quoted SQL text and host variables, so the
     * statement is handled like any other method call when the directive is built.
     */
    protected Vertex buildExecSQL(ASTElement elem, VertexNameGenerator methodUtil, OntProperty prop, Vertex axiomPrevious) {
        ASTElement declare = elem.getFirstChild();
        ASTElement result = elem.createElement("method");
        result.setAttribute("text", "execute_Sql");
        // The synthetic element keeps the original id.
        result.setAttribute("id", elem.getAttribute("id"));
        ASTElement parameter = result.createAndAppend("parameter");

        // getSqlText yields a quoted concatenation such as "B = " + X + "".
        String text = getSqlText(declare);
        // Splitting on + gives the pieces of that concatenation, e.g. "B = ", X and "".
        StringTokenizer tokenizer = new StringTokenizer(text, "+");
        
        ASTDocument ast = new ASTDocument("root");
        ASTElement root = ast.getDocumentElement();
        while (tokenizer.hasMoreTokens()) {
            String sqlItem = tokenizer.nextToken().trim();
            ASTElement elemToken = null;
            // Pieces that start with a double quote are literal SQL text and become string
            // elements without their quotes.
            if (sqlItem.startsWith("\"")) {
                elemToken = root.createAndAppend("string");
                elemToken.setAttribute("text", StringUtilities.removeDoubleQuotes(sqlItem));
            } else {
                if (sqlItem.contains(".")) {
                    // A dotted host variable such as REC.ID becomes identifier REC, dot,
                    // identifier ID.
                    StringTokenizer tokenizerDot = new StringTokenizer(sqlItem, ".");
                    while (tokenizerDot.hasMoreTokens()) {
                        String dotItem = tokenizerDot.nextToken().trim();
                        elemToken = root.createAndAppend("identifier");
                        elemToken.setAttribute("text", dotItem);
                        if (tokenizerDot.hasMoreTokens()) {
                            elemToken = root.createAndAppend("dot");
                            elemToken.setAttribute("text", ".");
                        }
                    }
                } else {
                    elemToken = root.createAndAppend("identifier");
                    elemToken.setAttribute("text", sqlItem);
                }
            }
            // A plus element goes between pieces but not after the last one.
            if (tokenizer.hasMoreTokens()) {
                elemToken = root.createAndAppend("plus");
                elemToken.setAttribute("text", "+");
            }
        }
        // Dots are grouped before plus, so qualified names bind tighter than the concatenation.
        ast.groupOperators(new String[] { "dot" });
        ast.groupOperators(new String[] { "plus" });
        // Only the root's first child is imported, so grouping is expected to have joined all
        // tokens into a single tree by this point.
        ASTElement tree = parameter.getOwnerDocument().importElement(root.getFirstChild(), true);
        parameter.appendChild(tree);
        
        Vertex axiomCD = buildComputationalDirective(result, null, methodUtil);
        // The edge from the previous vertex is added here as well as in buildLogicVertex, using
        // the same property.
        if (axiomPrevious != null) {
            axiomPrevious.addEdge(prop, axiomCD);
        }
        
        return axiomCD;
    }
    
    /**
     * Builds the SQL text as a quoted string expression
     * @param elem
     * @return
     */
    protected String getSqlText(ASTElement elem) {
        // Walks the SQL tree, replaces each pair of spaces with one space, trims, and wraps the
        // result in double quotes. Trace for B = :X: the walk gives ' B  = " + X + "', which
        // becomes 'B = " + X + "' and finally '"B = " + X + ""'.
        StringBuffer sb = new StringBuffer();
        walkAndBuildSqlText(sb, elem);
        // A single replace pass: three spaces become two.
        String result = sb.toString().replace("  ", " ");
        if (result.endsWith("+ \"\"")) {
            result = StringUtilities.substringAfterLast(result, "+ \"\"");
        }
        return "\"".concat(result.trim()).concat("\"");
    }
    
    /**
     * Walks the expression tree and appends its SQL text
     * @param sb
     * @param elem
     */
    protected void walkAndBuildSqlText(StringBuffer sb, ASTElement elem) {
        // Emits SQL text in source order. Comparison and logical operators are written infix with
        // spaces and need exactly two children. Parentheses wrap their children. A variable closes
        // the quoted literal, writes its name without colons, and reopens the literal. A dot joins
        // its two sides without spaces. Any other element writes its text padded with spaces, then
        // its children.
        if (elem != null) {
            if (elem.testName("eq-compare", "ne", "gt", "lt", "ge", "le", "and", "or")) {
                ASTList children = elem.getChildren();
                if (children.size() == 2) {
                    walkAndBuildSqlText(sb, children.get(0));
                    sb.append(" ");
                    sb.append(elem.getAttribute("text"));
                    sb.append(" ");
                    walkAndBuildSqlText(sb, children.get(1));
                } else {
                    CoreLogger.info("walkAndBuilsSqlText/Invalid Structure : " + elem);
                }
            } else {
                if (elem.testName("left-parens")) {
                    sb.append("(");
                    for (ASTElement child : elem.getChildren()) {
                        walkAndBuildSqlText(sb, child);
                    }
                    sb.append(")");
                } else {
                    if (elem.testName("variable")) {
                        // Writes " + NAME + " with the leading and trailing quotes, so the host
                        // variable becomes a separate piece of the concatenation.
                        sb.append("\" + "); 
                        sb.append(elem.getAttribute("text").replace(":", ""));
                        sb.append(" + \"");
                    } else {
                        if (elem.testName("dot")) {
                            ASTList children = elem.getChildren();
                            if (children.size() == 2) {
                                walkAndBuildSqlText(sb, children.get(0));
                                sb.append(elem.getAttribute("text"));
                                walkAndBuildSqlText(sb, children.get(1));
                            } else {
                                CoreLogger.info("walkAndBuilsSqlText/Invalid Structure : " + elem);
                            }
                        } else {
                            String value = elem.getAttribute("text");
                            if (value.length() != 0) {
                                // Text below a dot element gets no padding, so REC.ID is written
                                // without spaces around the dot.
                                if (elem.getParent("dot") == null)
                                    sb.append(" ");
                                sb.append(value);
                                if (elem.getParent("dot") == null)
                                    sb.append(" ");
                            }
                            for (ASTElement child : elem.getChildren()) {
                                walkAndBuildSqlText(sb, child);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Indexes every child of the comments element by ID. A duplicate ID keeps the later element.
     * findOrCreateAndAppend adds an empty comments element when none exists, which yields an empty
     * map.
     */
    protected HashMap<String, ASTElement> buildCommentMap() {
        HashMap<String, ASTElement> result = new HashMap<String, ASTElement>();

        ASTElement elem = _ast.getDocumentElement().findOrCreateAndAppend("comments");
        for (ASTElement child : elem.getChildren()) {
            result.put(child.getID(), child);
        }

        return result;
    }

    /**
     * Add the comments to an axiom
     * @param axiom
     * @param elem
     */
    protected void buildComment(Vertex axiom, ASTElement elem) {
        // The comment attribute is a space-separated list of comment IDs, e.g. "c3 c7". Each ID
        // found in the map becomes a COMMENT vertex, named by that ID, that carries the element
        // name as TYPE and the text as description. It is linked with HAS_COMMENT and then removed
        // from the map, so a second reference to the same ID is logged as not found.
        if (axiom != null && elem != null) {
            if (elem.hasAttribute("comment")) {
                StringTokenizer tokenizer = new StringTokenizer(elem.getAttribute("comment"), " ");

                while (tokenizer.hasMoreElements()) {
                    String id = tokenizer.nextToken();
                    ASTElement comment = _commentMap.get(id);

                    if (comment != null) {
                        String text = comment.getAttribute("text");
                        Vertex commentVertex = getLocalGraph().findOrCreateVertex(OntClass.COMMENT, comment.getID());
                        commentVertex.addProperty(VertexProperty.TYPE, comment.getName());
                        commentVertex.setDescription(text);
                        axiom.addEdge(OntProperty.HAS_COMMENT, commentVertex);
                        _commentMap.remove(comment.getID());
                    } else {
                        CoreLogger.info("addComment/Not found in comment map : " + id);
                    }
                }
            }
        }
    }

    /**
     * We process all the elements that can be used as method declarations.
     * @param classifier
     * @param elem
     */
    protected void addTransferTargets(Vertex classifier, ASTElement elem) {
        // Builds the abstract target named after the class and the procedure, e.g. PAYROLL.CALC,
        // and its signature target, then attaches comments and the instruction chain to the
        // signature. A return-type element adds a return-type edge and dimension only when its
        // type is found.
        if (elem != null) {
            String abstractMethodName = classifier.getBaseName() + "." + elem.getAttribute("text");
            Vertex axiomAbstractMethod = getLocalGraph().findOrCreateVertex(OntClass.ABSTRACTTARGET, abstractMethodName);
            classifier.addMirroredEdge(OntProperty.DEFINES, axiomAbstractMethod);
            Vertex axiomMethod = processMethodSignature(elem, axiomAbstractMethod);
            buildComment(axiomMethod, elem);
            buildLogic(elem, axiomMethod);

            ASTElement returnElem = elem.getFirstChild("return-type");
            if (returnElem != null) {
                Vertex axiomReturnType = findTypeReference(returnElem);
                if (axiomReturnType != null) {
                    axiomMethod.addMirroredEdge(OntProperty.HAS_RETURN_TYPE, axiomReturnType);
                    addDimension(axiomMethod, returnElem);
                }
            }
        }
    }

    /**
     * We return the axiom of the method signature.
     * its mapping is found in the graph
     * @param elem
     * @param axiomAbstractMethod
     */
    protected Vertex processMethodSignature(ASTElement elem, Vertex axiomAbstractMethod) {
        // The signature name lists the parameter types with any package part cut off, e.g. types
        // java.lang.String and int give PAYROLL.CALC(String,int).
        StringBuffer sb = new StringBuffer();
        ASTList parms = getParameterTypes(elem, axiomAbstractMethod.getBaseName());
        for (ASTElement typeElem : parms) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            String type = typeElem.getAttribute("text");
            if (type.contains(".")) {
                type = StringUtilities.substringAfterLast(type, ".");
            }
            sb.append(type);
        }

        // We define the axiom for the method
        String methodName = axiomAbstractMethod.getBaseName().concat("(").concat(sb.toString()).concat(")");
        Vertex axiomMethod = getLocalGraph().findOrCreateVertex(OntClass.TRANSFERTARGET, methodName, elem.getNearestTrace());

        axiomAbstractMethod.addMirroredEdge(OntProperty.DEFINES, axiomMethod);

        // We process the parameter elements.
        Vertex prevVertex = axiomMethod;
        for (int p = 0; p < parms.size(); p++) {
            ASTElement typeElem = parms.get(p);
            ASTElement nameElem = typeElem.getNext();
            String nameVar = nameElem.getAttribute("text");

            // Parameter names add the variable name and index, e.g.
            // PAYROLL.CALC(String,int):AMT.1, so equal names in different positions stay distinct.
            Vertex axiomVar = getLocalGraph().findOrCreateVertex(OntClass.PARAMETER, methodName + ":" + nameVar + "." + p);
            axiomVar.addProperty(VertexProperty.VARIABLE_NAME, nameVar);
            // Dimension is the number of left-bracket children of the type, e.g. two give 2.
            axiomVar.addProperty(VertexProperty.DIMENSION, Integer.toString(typeElem.getChildren("left-bracket").size()));
            axiomVar.setXMLDescription("logic-model", getLogicXMLAndAssignRelations(typeElem, axiomVar));

            Vertex axiomType = findTypeReference(typeElem);

            // A parameter whose type is not found is logged and left out of the NEXT_PARAMETER
            // chain and DEFINES_VARIABLE; its vertex still exists. The chain starts at the method
            // vertex and runs through the parameters in order.
            if (axiomType != null) {
                prevVertex.addMirroredEdge(OntProperty.NEXT_PARAMETER, axiomVar);
                prevVertex = axiomVar;
                axiomMethod.addEdge(OntProperty.DEFINES_VARIABLE, axiomVar);
                axiomVar.addMirroredEdge(OntProperty.DATA_TYPE_DEFINED_BY, axiomType);
            } else {
                CoreLogger.info("processMethodSignature/Type not found : " + typeElem);
            }
        }

        return axiomMethod;
    }

    /**
     * Returns the type elements of all parameters that have a name
     */
    @Override
    protected ASTList getParameterTypes(ASTElement method, String methodName) {
        // Each item's first child is taken as the type and its next sibling as the name. Items
        // without a name are logged and skipped, so processMethodSignature can rely on a name
        // after every type it receives.
        ASTList list = new ASTList();

        ASTElement parameterList = method.getFirstChild("parameter-list");
        if (parameterList != null) {
            for (ASTElement item : parameterList.getChildren("item")) {
                ASTElement typeElem = item.getFirstChild();
                ASTElement nameElem = typeElem.getNext();
                if (nameElem != null) {
                    list.add(typeElem);
                } else {
                    CoreLogger.warning("getParameterTypes/Invalid AST construct : " + method.getID());
                }
            }
        }

        return list;
    }

    /**
     * Builds the logic of a procedure
     * @param execElem
     * @param axiomMethod
     */
    protected void buildLogic(ASTElement execElem, Vertex axiomMethod) {
        // A fresh name generator per procedure, so IDs for its instructions are generated per
        // method, and the chain starts at the method vertex with NEXT_IN_SEQUENCE.
        VertexNameGenerator methodUtil = new VertexNameGeneratorImpl(axiomMethod);
        walkLogic(execElem, axiomMethod, methodUtil, OntProperty.NEXT_IN_SEQUENCE);
    }

    /**
     * Walks the instructions and chains their vertices
     * @param elem
     * @param axiomPrevious
     * @param methodUtil
     * @param prop
     */
    protected Vertex walkLogic(ASTElement elem, Vertex axiomPrevious, VertexNameGenerator methodUtil, OntProperty prop) {
        // Returns the last vertex of the chain built so far, which callers use as the new previous
        // vertex. Skipped element kinds, and elements that yield no vertex, return the previous
        // vertex unchanged.
        if (elem != null) {
            if (elem.testName("comments", "returns", "options", "variable-assignment", "include", "end-include")) {

            } else {
                Vertex result = buildLogicVertex(elem, axiomPrevious, methodUtil, prop);
                if (result != null) {
                    axiomPrevious = result;
                } else {
                    CoreLogger.info("Unable to find reference for instruction : " + elem.getName() + " :: " + elem.getID());
                }

                // Container elements are walked child by child, each child chaining from the
                // vertex the previous child ended on. The incoming prop applies only until the
                // first child adds a vertex.
                if (elem.testName("procedure", "do", "then", "else", "call")) {
                    for (ASTElement child : elem.getChildren()) {
                        Vertex last = walkLogic(child, axiomPrevious, methodUtil, prop);
                        // Only the first vertex of a branch takes its edge; the rest follow in sequence.
                        prop = last != axiomPrevious ? OntProperty.NEXT_IN_SEQUENCE : prop;
                        axiomPrevious = last;
                    }
                }
            }
        }

        return axiomPrevious;
    }

    /**
     * Building a generic logic axiom.
     * 
     * @param elem
     * @param axiomPrevious
     * @param methodUtil
     * @param prop
     * @return
     */
    protected Vertex buildLogicVertex(ASTElement elem, Vertex axiomPrevious, VertexNameGenerator methodUtil, OntProperty prop) {
        // Returns the new instruction vertex, or the unchanged previous one when none was built.
        if (elem != null) {
            // The previous vertex is passed both as parent and as previous.
            Vertex axiomCurrent = processLogic(axiomPrevious, elem, methodUtil, axiomPrevious, prop);
            if (axiomCurrent != null) {
                // We assume that the connections will be made within the process logic if this is an if
                if (!elem.testName("if")) {
                    axiomPrevious.addEdge(prop, axiomCurrent);
                }

                prop = OntProperty.NEXT_IN_SEQUENCE;
                axiomPrevious = axiomCurrent;

                // Comments are attached only to instructions that produced a vertex.
                buildComment(axiomCurrent, elem);
            }
        }

        return axiomPrevious;
    }

    /**
     * A return only needs to have a child.
     * @param elem
     * @param methodUtil
     */
    protected Vertex buildReturn(ASTElement elem, VertexNameGenerator methodUtil) {
        // A return with an expression gets a RETURN vertex with the expression's directive and
        // display text. A return without a child is logged and gives null, so the chain continues
        // from the previous vertex.
        Vertex axiomCurrent = getLocalGraph().findOrCreateVertex(OntClass.RETURN, methodUtil.getNextID(elem.getName()));
        axiomCurrent.setDescription("return");
        if (elem.hasChild()) {
            Vertex axiomCD = buildComputationalDirective(elem.getFirstChild(), axiomCurrent, methodUtil);
            if (axiomCD != null) {
                axiomCD.setXMLDescription("display-text", getDisplayText(elem.getFirstChild()));
            }
            return axiomCurrent;
        } else {
            CoreLogger.warning("Invalid Structure : " + elem);
            return null;
        }
    }

    /**
     * Builds the if, its else-if branches and the else branch
     * 
     * @param elem
     * @param methodUtil
     * @param prop
     * @param axiomPrev
     * @return
     */
    protected Vertex buildIf(ASTElement elem, VertexNameGenerator methodUtil, OntProperty prop, Vertex axiomPrev) {
        // Builds one test vertex for the if and one for each else-if. Each else-if hangs off the
        // previous test with IF_FALSE, and each then branch hangs off its own test with IF_TRUE.
        // The else branch hangs off the last test with IF_FALSE. The last test vertex is returned,
        // so the next statement is chained from it.
        Vertex axiomCurrent = getLocalGraph().findOrCreateVertex(OntClass.COMPUTATIONALLOGIC, methodUtil.getNextID(elem.getName()));
        axiomCurrent.addProperty(VertexProperty.TYPE, "if");
        ASTElement condition = elem.getFirstChild("condition");
        if (condition != null) {
            axiomCurrent.setXMLDescription("logic-model", getLogicXMLAndAssignRelations(condition, axiomCurrent));
            // Display text has the form if (condition), using the rendered first child of the
            // condition.
            axiomCurrent.setXMLDescription("display-text", getGuardCondition(elem.getName(), condition.getFirstChild()));
        }

        // Assign the incoming edge
        axiomPrev.addEdge(prop, axiomCurrent);

        // Assign the the then part as an outgoing edge
        walkLogic(elem.getFirstChild("then"), axiomCurrent, methodUtil, OntProperty.NEXT_IN_SEQUENCE_IF_TRUE);

        // From here on, axiomPrev holds the most recent test vertex rather than the vertex before
        // the if.
        axiomPrev = axiomCurrent;

        // We build the else ifs
        for (ASTElement elseIf : elem.getChildren("else-if")) {
            // else-if IDs are generated from the if element's name, and each else-if element must
            // have a condition child.
            axiomCurrent = getLocalGraph().findOrCreateVertex(OntClass.COMPUTATIONALLOGIC, methodUtil.getNextID(elem.getName()));
            axiomCurrent.addProperty(VertexProperty.TYPE, "else-if");
            axiomPrev.addEdge(OntProperty.NEXT_IN_SEQUENCE_IF_FALSE, axiomCurrent);
            condition = elseIf.getFirstChild("condition");
            axiomCurrent.setXMLDescription("logic-model", getLogicXMLAndAssignRelations(condition, axiomCurrent));
            axiomCurrent.setXMLDescription("display-text", getGuardCondition(elem.getName(), condition.getFirstChild()));

            walkLogic(elseIf.getFirstChild("then"), axiomCurrent, methodUtil, OntProperty.NEXT_IN_SEQUENCE_IF_TRUE);
            axiomPrev = axiomCurrent;
        }

        // With no else element walkLogic receives null and adds nothing.
        walkLogic(elem.getFirstChild("else"), axiomPrev, methodUtil, OntProperty.NEXT_IN_SEQUENCE_IF_FALSE);

        return axiomCurrent;
    }

    /**
     * This looks very much like an if statement
     * 
     * @param elem
     * @param methodUtil
     * @return
     */
    protected Vertex buildWhileLoop(ASTElement elem, VertexNameGenerator methodUtil) {
        // Builds one test vertex with its condition and hangs the do branch off it with IF_TRUE;
        // no edge runs from the end of the body back to the test.
        Vertex axiomCurrent = getLocalGraph().findOrCreateVertex(OntClass.COMPUTATIONALLOGIC, methodUtil.getNextID(elem.getName()));
        axiomCurrent.addProperty(VertexProperty.TYPE, "while");
        ASTElement condition = elem.getFirstChild("condition");
        if (condition != null) {
            axiomCurrent.setXMLDescription("logic-model", getLogicXMLAndAssignRelations(condition, axiomCurrent));
            axiomCurrent.setXMLDescription("display-text", getGuardCondition(elem.getName(), condition.getFirstChild()));
        }

        // Assign the the do part as an outgoing edge
        walkLogic(elem.getFirstChild("do"), axiomCurrent, methodUtil, OntProperty.NEXT_IN_SEQUENCE_IF_TRUE);

        return axiomCurrent;
    }

    /**
     * Case statements are not modelled.
     * @param catchElem
     * @param axiomCurrent
     * @param methodUtil
     */
    protected void buildCase(ASTElement catchElem, Vertex axiomCurrent, VertexNameGenerator methodUtil) {
    }

    /**
     * Builds the exception block of a catch and its variable
     * 
     * @param catchElem
     * @param axiomTry
     * @param methodUtil
     * @throws ClassNotFoundException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    protected void buildCatch(ASTElement catchElem, Vertex axiomTry, VertexNameGenerator methodUtil)
            throws ClassNotFoundException, IOException, ParserConfigurationException, SAXException {
        // Links an exception block to the try vertex with CALLS_ON_ERROR. Only the first parameter
        // item is used, with its type first and its variable name next. The variable must follow
        // the type, and a type that cannot be found is added as an unresolved type. The body is
        // chained from the catch block.
        Vertex axiomCatch = getLocalGraph().findOrCreateVertex(OntClass.EXCEPTIONBLOCK, methodUtil.getNextID(catchElem.getName()));

        // We connect the catch to the body
        axiomTry.addEdge(OntProperty.CALLS_ON_ERROR, axiomCatch);

        ASTElement elem = catchElem.getFirstChild("parameter-list");
        if (elem != null) {
            elem = elem.getFirstChild("item");
            if (elem != null) {
                ASTElement typeElem = elem.getFirstChild();
                if (typeElem != null) {
                    ASTElement varElem = typeElem.getNext();

                    String name = varElem.getAttribute("text");
                    Vertex axiomVar = getLocalGraph().findOrCreateVertex(OntClass.VARIABLE, methodUtil.getNextID(name));
                    axiomVar.addProperty(VertexProperty.VARIABLE_NAME, name);
                    axiomCatch.addEdge(OntProperty.DEFINES_VARIABLE, axiomVar);
                    // Display text is the part of the generated variable name after its last
                    // colon.
                    axiomVar.setXMLDescription("display-text", setDisplayText(StringUtilities.substringAfterLast(axiomVar.getBaseName(), ":")));

                    Vertex axiomType = findTypeReference(typeElem);
                    if (axiomType == null) {
                        // We need to drop the missing types because otherwise we lack the accuracy
                        axiomType = addUnresolvedType(typeElem);
                    }

                    axiomVar.addEdge(OntProperty.DATA_TYPE_DEFINED_BY, axiomType);
                }
            }
        }
        walkLogic(catchElem.getFirstChild("body"), axiomCatch, methodUtil, OntProperty.NEXT_IN_SEQUENCE);
    }

    /**
     * Tells whether the element is a first level element with a computational interpretation
     * 
     * @param elem
     * @return
     */
    protected boolean isComputationalDirective(ASTElement elem) {
        // An identifier counts only when it has exactly one child that is ++ or --, e.g. I++; a
        // bare identifier does not. Other elements count when their name is in the fixed list.
        boolean result = false;

        if (elem.testName("identifier") && elem.getChildren().size() == 1) {
            if (elem.getFirstChild("plus-plus") != null) {
                result = true;
            } else if (elem.getFirstChild("minus-minus") != null) {
                result = true;
            }
        } else {
            result = elem.testName("dot", "executable-identifier", "plus", "plus-equals", "number", "slash", "asterisk", "caret", "new-class", "single-quoted-string");
        }

        return result;
    }

    /**
     * We need to build the axiom (use existing if one, find a default type)
     * <li>Add assignment target
     * <li>Updating Document
     * 
     * @param elem
     * @param methodUtil
     * @return
     */
    protected Vertex buildAssignmentVertex(ASTElement elem, VertexNameGenerator methodUtil) {
        // Creates a vertex for the assigned variable, named by the generator. It is a VARIABLE
        // when the generator is VertexNameGeneratorImpl, as buildLogic always creates, and a FIELD
        // otherwise. A type definition on the left side sets its modifiers, dimension and type.
        // The right-hand side becomes a directive with display text. It returns null when there is
        // no lhs or no identifier or dot in it.
        Vertex axiomCurrent = null;

        if (elem != null) {
            ASTElement lhs = elem.getFirstChild("lhs");
            if (lhs != null) {
                ASTElement elemVar = lhs.getFirstChild("identifier", "dot");

                if (elemVar != null) {

                    // Dotted left sides are reduced to a single name before the vertex is named.
                    String name = extractToNonBinaryTreeType(elemVar);

                    if (methodUtil instanceof VertexNameGeneratorImpl) {
                        axiomCurrent = getLocalGraph().findOrCreateVertex(OntClass.VARIABLE, methodUtil.getNextID(name), elem.getNearestTrace());
                        axiomCurrent.setXMLDescription("display-text", setDisplayText(StringUtilities.substringAfterLast(axiomCurrent.getBaseName(), ":")));
                    } else {
                        axiomCurrent = getLocalGraph().findOrCreateVertex(OntClass.FIELD, methodUtil.getNextID(name));
                        axiomCurrent.setXMLDescription("display-text", setDisplayText(name));
                    }
                    axiomCurrent.addProperty(VertexProperty.VARIABLE_NAME, name);
                    axiomCurrent.addProperty(VertexProperty.TYPE, elem.getName());

                    // -----------------
                    // Handling type definition.
                    // -----------------

                    ASTElement elemType = lhs.getFirstChild("type-definition");
                    // Only declarations inside the assignment carry a type definition; plain
                    // assignments keep just the name and TYPE properties.
                    if (elemType != null) {
                        axiomCurrent.setXMLDescription("logic-model", getLogicXMLAndAssignRelations(elemType, axiomCurrent));
                        addModifiers(axiomCurrent, elemType);
                        addDimension(axiomCurrent, elemType);

                        Vertex axiomType = findTypeReference(elemType);
                        // We check for the type
                        if (axiomType == null) {
                            // We need to drop the missing types because otherwise
                            // we lack the accuracy
                            axiomType = addUnresolvedType(elemType);
                        }

                        axiomCurrent.addMirroredEdge(OntProperty.DATA_TYPE_DEFINED_BY, axiomType);
                        ASTElement template = elemType.getFirstChild("template-declaration");   
                        if (template != null) {
                            // A template declaration replaces the logic model set from the type definition above.
                            axiomCurrent.setXMLDescription("logic-model", getLogicXMLAndAssignRelations(template, axiomCurrent));
                        }
                    }

                    ASTElement rhs = lhs.getNext("rhs");
                    if (rhs != null) {
                        Vertex axiomCD = buildComputationalDirective(rhs, axiomCurrent, methodUtil);
                        // The directive built for the rhs is used without a null check.
                        axiomCD.setXMLDescription("display-text", getDisplayText(rhs.getFirstChild()));
                    }

                }
            } else {
                CoreLogger.info(getClass().getName() + ".walkLogic/Invalid eq-assigns : " + elem.getID());
            }
        }
        return axiomCurrent;
    }

    protected void addDimension(Vertex axiom, ASTElement elem) {
        // e.g. two left-bracket children store DIMENSION 2; none stores 0.
        axiom.addProperty(VertexProperty.DIMENSION, Integer.toString(elem.getChildren("left-bracket").size()));
    }

    protected void addModifiers(Vertex axiomCurrent, ASTElement elemType) {
        // Joins the modifier texts with commas, e.g. public,static; nothing is set when the type
        // has no modifier element.
        StringBuffer sb = new StringBuffer();
        ASTElement modifiers = elemType.getFirstChild("modifier");
        if (modifiers != null) {
            ASTList modifierList = modifiers.getChildren();
            for (int p = 0; p < modifierList.size(); p++) {
                if (p != 0) {
                    sb.append(",");
                }
                sb.append(modifierList.get(p).getAttribute("text"));
            }
            axiomCurrent.addProperty(VertexProperty.MODIFIER, sb.toString());
        }
    }

    protected String setDisplayText(String text) {
        // The text goes into the attribute unchanged.
        return "<display-text text=\"" + text + "\" />";
    }

    /**
     * Builds the display text of a guard condition
     */
    protected String getGuardCondition(String prefix, ASTElement elem) {
        // A null element gives an empty condition, e.g. if (); otherwise the prefix is followed by
        // the condition rendered as program text in parentheses.
        String text = "";
        if (elem != null) {
            text = elem.resolveBinaryTree(trc);
        }
        return "<display-text text=\"" + prefix + " (" + text + ")\" />";
    }
    
    protected Vertex addSatelliteRepository (Vertex axiom) {
        // The repository vertex is created in the axiom's own graph, which need not be the local
        // graph.
        Graph localGraph = axiom.getOwnerGraph();
        Vertex axiomExternal = null;
        
        // Named after the axiom, so repeated calls reuse the same repository vertex.
        axiomExternal = localGraph.findOrCreateVertex(OntClass.SATTELITEREPOSITORY, axiom.getName());
        axiom.addMirroredEdge(OntProperty.DETAILS_AT, axiomExternal);
        
        return axiomExternal;
    }
}
