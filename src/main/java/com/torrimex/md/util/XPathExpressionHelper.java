package com.torrimex.md.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathEvaluationResult;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFunctionException;
import javax.xml.xpath.XPathNodes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.semarchy.xdi.designer.core.services.IEvaluationConfigurationService;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.torrimex.md.Attribute;
import com.torrimex.md.Configuration;
import com.torrimex.md.MdNode;
import com.torrimex.md.MdPackage;
import com.torrimex.tech.Property;
import com.torrimex.tech.XpathExpression;

/**
 * Evaluates XPath expressions on metadata nodes, over an XML view of the nodes of a file: one <code>node</code>
 * element per node, with the attributes <code>id</code>, <code>name</code>, <code>defType</code> and one attribute
 * per attribute value, named by the XML name of its property (the value of the current configuration first), and the
 * child nodes as child elements.
 */
public class XPathExpressionHelper
{
    /**
     * The helper.
     */
    public static final XPathExpressionHelper INSTANCE = new XPathExpressionHelper();

    /**
     * Returns the script of the expression, run on that node wherever it is evaluated in the node's file:
     * <code>mdj:xpath(&lt;the node by its id&gt;, '&lt;script&gt;')</code>, the script quoted
     * by <code>concat</code> when it holds both quote characters.
     */
    public String getXPathScript(MdNode node, XpathExpression expression)
    {
        String script = expression.getScript().trim();
        // XPath 1.0 string literals cannot escape quotes. A script without ' is wrapped in ', and
        // one with ' but no " is wrapped in ". With both, each ' becomes its own "'" argument of
        // concat: a'b"c gives concat('a',"'",'b"c').
        String literal = !script.contains("'") ? "'" + script + "'" : !script.contains("\"") ? "\"" + script + "\""
            : "concat('" + script.replace("'", "',\"'\",'") + "')";
        // The node is found by id in the view, so the script runs on it from any context node of
        // the same file; ids are unique across all metadata.
        return "mdj:xpath(//*[@id='" + node.getId() + "']," + literal + ")";
    }

    /**
     * Returns the string value of the expression on the node.
     */
    public String evaluateString(MdNode node, String xpath) throws XPathExpressionException
    {
        View view = new View(node);
        return (String)view.xpath.evaluate(xpath, view.context, XPathConstants.STRING);
    }

    /**
     * Returns the boolean value of the expression on the node.
     */
    public boolean evaluateBoolean(MdNode node, String xpath) throws XPathExpressionException
    {
        View view = new View(node);
        return (Boolean)view.xpath.evaluate(xpath, view.context, XPathConstants.BOOLEAN);
    }

    /**
     * Returns what the expression yields on the node: the nodes of its elements and the values of its other nodes, or
     * its string value alone when it yields no node-set.
     */
    public List<Object> evaluateSet(MdNode node, String xpath) throws XPathExpressionException
    {
        return evaluateSet(node, xpath, true);
    }

    /**
     * Returns the string values of the nodes the expression yields on the node, or its string value alone when it
     * yields no node-set.
     */
    public List<String> evaluateStrings(MdNode node, String xpath) throws XPathExpressionException
    {
        List<String> strings = new ArrayList<String>();
        for (Object value : evaluateSet(node, xpath, false))
        {
            // Every value is a String here: either text content or the string form from evaluate.
            strings.add((String)value);
        }
        return strings;
    }

    /**
     * Returns the values of the nodes the expression yields on the node (the nodes of elements, when asked), or its
     * string value alone when it yields no node-set.
     */
    private List<Object> evaluateSet(MdNode node, String xpath, boolean elementNodes) throws XPathExpressionException
    {
        View view = new View(node);
        XPathEvaluationResult<?> result = view.xpath.evaluateExpression(xpath, view.context);
        List<Object> values = new ArrayList<Object>();
        switch (result.type())
        {
            case NODESET:
                for (Node item : (XPathNodes)result.value())
                {
                    // Elements map to their nodes; attributes and text nodes give their text.
                    values.add(elementNodes ? view.valueOf(item) : item.getTextContent());
                }
                break;
            case NODE:
                values.add(elementNodes ? view.valueOf((Node)result.value()) : ((Node)result.value()).getTextContent());
                break;
            default:
                // A number, boolean or string result is evaluated again as a string: a count of 3
                // gives "3", a true test gives "true".
                values.add(view.xpath.evaluate(xpath, view.context));
                break;
        }
        return values;
    }

    /**
     * Returns the node of the first element the expression yields on the node, else the string value of the
     * expression.
     */
    public Object evaluate(MdNode node, String xpath) throws XPathExpressionException
    {
        View view = new View(node);
        XPathEvaluationResult<?> result = view.xpath.evaluateExpression(xpath, view.context);
        Node first = null;
        // An empty node-set falls through to the string value, which is then "".
        if (result.type() == XPathEvaluationResult.XPathResultType.NODESET && ((XPathNodes)result.value()).size() > 0)
        {
            first = ((XPathNodes)result.value()).iterator().next();
        }
        else if (result.type() == XPathEvaluationResult.XPathResultType.NODE)
        {
            first = (Node)result.value();
        }
        // A first node that is not an element, an attribute for instance, has no entry in nodes,
        // so the string value is returned instead.
        MdNode found = first == null ? null : view.nodes.get(first);
        return found != null ? found : view.xpath.evaluate(xpath, view.context);
    }

    /**
     * The XML view of the nodes of a node's file, with the element of that node and the node of each element.
     */
    private static class View
    {
        /**
         * The XPath evaluator.
         */
        final XPath xpath = XPathFactory.newDefaultInstance().newXPath();

        /**
         * The node of each element.
         */
        final Map<Node, MdNode> nodes = new HashMap<Node, MdNode>();

        /**
         * The node the view is built for.
         */
        private final MdNode target;

        /**
         * The element of the node the view is built for.
         */
        Element context;

        /**
         * The name of the current configuration, or <code>null</code>.
         */
        private final String configurationName;

        /**
         * The namespace of <code>mdj:xpath(nodes, 'script')</code>, the string value of the script on the first node.
         */
        private static final String MDJ = "http://www.torrimex.com/md/xpath";

        private String evaluateOnFirst(NodeList nodes, String script) throws XPathFunctionException
        {
            try
            {
                // An empty node-set gives "", as the string value of an empty node-set does;
                // otherwise the script runs with the first node as its context.
                return nodes.getLength() == 0 ? "" : xpath.evaluate(script, nodes.item(0));
            }
            catch (XPathExpressionException exception)
            {
                // XPathFunction.evaluate may throw only XPathFunctionException.
                throw new XPathFunctionException(exception);
            }
        }

        /**
         * Builds the view of the file of that node: from the topmost node above it through child nodes.
         */
        View(MdNode node)
        {
            xpath.setNamespaceContext(new NamespaceContext()
            {
                public String getNamespaceURI(String prefix)
                {
                    // Only mdj is bound; any other prefix resolves to no namespace.
                    return "mdj".equals(prefix) ? MDJ : XMLConstants.NULL_NS_URI;
                }

                public String getPrefix(String namespaceURI)
                {
                    return null;
                }

                public Iterator<String> getPrefixes(String namespaceURI)
                {
                    return null;
                }
            });
            // Only mdj:xpath with two arguments resolves; for any other function null is returned,
            // leaving it unresolved.
            xpath.setXPathFunctionResolver((name, arity) -> MDJ.equals(name.getNamespaceURI()) && "xpath".equals(name.getLocalPart()) && arity == 2
                ? arguments -> evaluateOnFirst((NodeList)arguments.get(0), (String)arguments.get(1)) : null);
            IEvaluationConfigurationService service = E4InjectorHelper.getService(IEvaluationConfigurationService.class);
            // Without the service, only the node's own values appear in the view.
            configurationName = service == null ? null : service.getCurrentConfigurationName();
            target = node;
            MdNode top = node;
            // The loop climbs while the node is a child node of another. The view therefore starts
            // at the top of that chain and always contains the target, which sets context.
            while (top.eContainmentFeature() == MdPackage.eINSTANCE.getMdNode_Node())
            {
                top = (MdNode)top.eContainer();
            }
            Document document;
            try
            {
                // A new View is built for each evaluation, so it reflects the model as it is now,
                // at the cost of a walk over the whole tree.
                document = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
            }
            catch (ParserConfigurationException exception)
            {
                throw new IllegalStateException(exception);
            }
            document.appendChild(createElement(document, top));
        }

        /**
         * Returns the element of the node, with the elements of its child nodes.
         */
        private Element createElement(Document document, MdNode node)
        {
            Element element = document.createElement("node");
            nodes.put(element, node);
            if (node == target)
            {
                context = element;
            }
            Map<String, String> values = new HashMap<String, String>();
            putValues(values, node);
            Configuration configuration = configurationName == null ? null : node.findConfiguration(configurationName);
            if (configuration != null)
            {
                // Values of the current configuration overwrite the node's for the same XML name:
                // a node PATH of /a with a configuration PATH of /b shows /b.
                putValues(values, configuration);
            }
            for (Map.Entry<String, String> value : values.entrySet())
            {
                element.setAttribute(value.getKey(), value.getValue());
            }
            // These are set after the property values, so they override a property whose XML name
            // is id, name or defType, unless the node's own value is null.
            setAttribute(element, "id", node.getId());
            setAttribute(element, "name", node.getName());
            setAttribute(element, "defType", node.getDefType());
            for (MdNode child : node.getNode())
            {
                element.appendChild(createElement(document, child));
            }
            return element;
        }

        /**
         * Puts the values held there by the XML names of their properties.
         */
        private static void putValues(Map<String, String> values, Configuration configuration)
        {
            for (Attribute attribute : configuration.getAttribute())
            {
                Property property = attribute.getTechProperty();
                // Attributes without a property or an XML name are left out of the view.
                if (property != null && property.getXmlName() != null)
                {
                    // When two attributes share an XML name, the later one in the list wins.
                    values.put(property.getXmlName(), attribute.getStringValue());
                }
            }
        }

        /**
         * Sets the attribute of the element when there is a value.
         */
        private static void setAttribute(Element element, String name, String value)
        {
            if (value != null)
            {
                element.setAttribute(name, value);
            }
        }

        /**
         * Returns the node of an element, else the value of the XML node.
         */
        Object valueOf(Node item)
        {
            MdNode node = nodes.get(item);
            // Elements of the view map to their nodes; attribute and text nodes map to their text.
            return node != null ? node : item.getTextContent();
        }
    }
}
