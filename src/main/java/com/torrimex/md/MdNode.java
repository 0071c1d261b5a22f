package com.torrimex.md;

import java.util.Collection;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

import com.semarchy.xdi.designer.core.models.MetaDataLinkCapability;
import com.torrimex.tech.Action;
import com.torrimex.tech.Level;

/**
 * A metadata node: typed by a level of a tech (its def type), with attributes, child nodes and configurations.
 */
public interface MdNode extends Configuration, IMdNode, IAdaptable, MetaDataLinkCapability
{
    /**
     * Returns the id, unique in all metadata (the fragment of the URIs that refer to this node).
     */
    String getId();

    /**
     * Sets the id.
     */
    void setId(String value);

    /**
     * Returns the code of the level that types this node.
     */
    String getDefType();

    /**
     * Sets the code of the level that types this node.
     */
    void setDefType(String value);

    /**
     * Returns the position among its siblings.
     */
    Integer getPosition();

    /**
     * Sets the position among its siblings.
     */
    void setPosition(Integer value);

    /**
     * Sets the version of the file format.
     */
    void setInternalVersion(Version value);

    /**
     * Returns whether this node is the root of a sub-metadata file.
     */
    boolean isSubMd();

    /**
     * Sets whether this node is the root of a sub-metadata file.
     */
    void setSubMd(boolean value);

    /**
     * Returns what a root node refers to: its tech, or the node of another file it depends on.
     */
    EObject getRef();

    /**
     * Sets what a root node refers to.
     */
    void setRef(EObject value);

    /**
     * Returns the child nodes.
     */
    EList<MdNode> getNode();

    /**
     * Returns the configurations.
     */
    EList<Configuration> getConfiguration();

    /**
     * Returns the node a detached node stands in, or <code>null</code>.
     */
    MdNode getSubstituteContainer();

    /**
     * Sets the node a detached node stands in.
     */
    void setSubstituteContainer(MdNode value);

    /**
     * Returns the level named by the def type in the tech of this node's root, or <code>null</code>.
     */
    Level getLevel();

    /**
     * Returns the same level as {@link #getLevel()}.
     */
    Level getLevelTech();

    /**
     * Returns the child nodes of that def type.
     */
    EList<MdNode> getNodeByCode(String defType);

    /**
     * Returns the first child node of that def type and name, or <code>null</code>.
     */
    MdNode getNodeByName(String defType, String name);

    /**
     * Returns the first child node of that def type and position, or <code>null</code>.
     */
    MdNode getNodeByPosition(String defType, Integer position);

    /**
     * Returns the names from the root down to this node, separated by <code>/</code>, after the URI of the root's
     * file and <code>#</code> when <code>withFile</code>.
     */
    String getFullPath(boolean withFile);

    /**
     * Returns the attribute of that code, given in full or as a property code of this node's level, or
     * <code>null</code>.
     */
    Attribute getAttributeByCode(String code);

    /**
     * Returns the attribute of that full code (<code>levelCode.propertyCode</code>), or <code>null</code>.
     */
    Attribute getAttributeByFullCode(String fullCode);

    /**
     * Returns the attribute of the property of that XML name, or <code>null</code>.
     */
    Attribute getAttributeByXmlName(String xmlName);

    /**
     * Sets the reference held for the property of that code, like {@link #setAttribute(String, String, boolean)}.
     */
    void setRefAttribute(String code, EObject value, boolean command);

    /**
     * Returns the configuration of that name, or <code>null</code>.
     */
    Configuration findConfiguration(String configurationName);

    /**
     * Returns whether this node is the root of a sub-metadata file, which refers to a node of another file.
     */
    boolean isSubMetaDataChildFile();

    /**
     * Returns a copy with the same id, attributes and configurations, and the child nodes down to <code>depth</code>
     * levels of nodes (<code>copy(1)</code> copies no child node); a copy of a contained node stands in its container.
     */
    MdNode copy(int depth);

    /**
     * Returns the string value of the XPath expression on this node, in the XML view of the nodes of its file (see
     * {@link com.torrimex.md.util.XPathExpressionHelper}).
     */
    String evaluateMdString(String xpath) throws XPathExpressionException;

    /**
     * Returns what the XPath expression yields on this node: the nodes of its elements and the values of its other
     * XML nodes, or its string value alone when it yields no node-set.
     */
    List<Object> evaluateMdSet(String xpath) throws XPathExpressionException;

    /**
     * Returns the node of the first element the XPath expression yields on this node, else its string value.
     *
     * @throws IllegalArgumentException when the expression cannot be evaluated (its cause says why)
     */
    Object evaluate(String xpath);

    /**
     * Returns the string value on this node of the XPath expression of that name in this node's level, else in its
     * tech, or <code>null</code> when none is named so.
     */
    String evaluateXpathExpression(String name) throws XPathExpressionException;

    /**
     * Returns the string values on this node of the XPath expression of that name in this node's level, else in its
     * tech, computed once and remembered by the file until its tech changes, or <code>null</code> when none is named so.
     */
    Collection<String> evaluateXpathExpressionCached(String name) throws XPathExpressionException;

    /**
     * Returns the actions of this node's level.
     */
    EList<Action> getExecutableAction();

    /**
     * Returns the levels of this node's tech that may stand under this node.
     */
    EList<Level> getChildrenLevel();

    /**
     * Returns the other levels of this node's tech that may stand where this node stands.
     */
    EList<Level> getChangeToLevel();

    /**
     * Changes the level of this node, as one command on its editing domain (when it has one).
     *
     * @throws InconsistencyException when the new level does not define some attribute of this node, or does not
     *         allow some child node
     */
    void setDefTypeWithTransaction(String levelCode) throws InconsistencyException;

    /**
     * Changes the level of this node as one command on its editing domain (when it has one), removing the attributes
     * the new level does not define; the child nodes stay.
     */
    void forceDefTypeWithTransaction(String levelCode);
}
