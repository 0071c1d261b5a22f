/*
 * A metadata node that is also a configuration, so the node holds attributes directly as well as
 * in its configurations. Its level is found by climbing to the topmost node, through containers
 * or, for a detached copy, through the substitute container. The tech comes from that root's ref,
 * and the level is this node's def type in that tech, cached by a .md resource when there is one.
 * The level then drives attribute typing, XPath expression lookup, actions and the levels allowed
 * below or in place of the node. setDefTypeWithTransaction checks a level change and throws on
 * conflicts; forceDefTypeWithTransaction makes the change in one command.
 */
package com.torrimex.md.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.torrimex.md.Attribute;
import com.torrimex.md.Configuration;
import com.torrimex.md.DocumentRoot;
import com.torrimex.md.MdNode;
import com.torrimex.md.MdPackage;
import com.torrimex.md.Version;
import com.torrimex.md.util.StbMdResourceImpl;
import com.torrimex.md.util.XPathExpressionHelper;
import com.torrimex.tech.Action;
import com.torrimex.tech.Level;
import com.torrimex.tech.Property;
import com.torrimex.tech.Tech;
import com.torrimex.tech.XpathExpression;

/**
 * A metadata node, its features stored dynamically; its level is found in the tech of its root.
 */
public class MdNodeImpl extends ConfigurationImpl implements MdNode
{
    /**
     * Creates a node of the given class.
     */
    public MdNodeImpl(EClass eClass)
    {
        super(eClass);
    }

    @Override
    public String getId()
    {
        return get("id");
    }

    @Override
    public void setId(String value)
    {
        set("id", value);
    }

    @Override
    public String getDefType()
    {
        return get("defType");
    }

    @Override
    public void setDefType(String value)
    {
        set("defType", value);
    }

    @Override
    public Integer getPosition()
    {
        return get("position");
    }

    @Override
    public void setPosition(Integer value)
    {
        set("position", value);
    }

    @Override
    public void setInternalVersion(Version value)
    {
        set("internalVersion", value);
    }

    @Override
    public boolean isSubMd()
    {
        return get("subMd");
    }

    @Override
    public void setSubMd(boolean value)
    {
        set("subMd", value);
    }

    @Override
    public EObject getRef()
    {
        return get("ref");
    }

    @Override
    public void setRef(EObject value)
    {
        set("ref", value);
    }

    @Override
    public EList<MdNode> getNode()
    {
        return get("node");
    }

    @Override
    public EList<Configuration> getConfiguration()
    {
        return get("configuration");
    }

    @Override
    public MdNode getSubstituteContainer()
    {
        return get("substituteContainer");
    }

    @Override
    public void setSubstituteContainer(MdNode value)
    {
        set("substituteContainer", value);
    }

    /**
     * Returns the node above that one: its container, or the node a detached node stands in.
     */
    private static MdNode getParent(MdNode node)
    {
        // A containing node is the parent; the node a copy stands in is used only when there is no
        // container at all.
        if (node.eContainer() instanceof MdNode)
        {
            return (MdNode)node.eContainer();
        }
        // A node contained by anything that is not a node, such as the document root, has no
        // parent, which is what makes it a root.
        return node.eContainer() == null ? node.getSubstituteContainer() : null;
    }

    /**
     * Returns the topmost node above that one.
     */
    private static MdNode getRoot(MdNode node)
    {
        // Climbs one parent at a time until none is left; for a detached copy the climb goes on
        // through the original's ancestors.
        for (MdNode parent = getParent(node); parent != null; parent = getParent(node))
        {
            node = parent;
        }
        return node;
    }

    /**
     * Returns the tech that types the nodes under that root: its ref, or the tech of the level of the node of another
     * file it refers to.
     */
    private static Tech getTech(MdNode root)
    {
        EObject ref = root.getRef();
        if (ref instanceof Tech)
        {
            // The root's ref is either the tech itself or a node of another file.
            return (Tech)ref;
        }
        Level level = ref instanceof MdNode ? ((MdNode)ref).getLevel() : null;
        // For a referenced node, its level's container is taken as the tech.
        return level == null ? null : (Tech)level.eContainer();
    }

    /**
     * Returns the level of this node's def type in that tech, remembered by the resource when it is a
     * <code>.md</code> resource.
     */
    private Level getLevel(Tech tech, Resource resource)
    {
        if (tech == null)
        {
            return null;
        }
        // A .md resource keeps levels by tech and def type; any other resource, or none, asks the
        // tech directly on each call.
        return resource instanceof StbMdResourceImpl ? ((StbMdResourceImpl)resource).getLevel(tech, getDefType()) : tech.getLevel(getDefType());
    }

    @Override
    public Level getLevel()
    {
        // The root's resource is used, so a detached copy still uses the cache of the file its
        // original lives in.
        MdNode root = getRoot(this);
        return getLevel(getTech(root), root.eResource());
    }

    @Override
    public Level getLevelTech()
    {
        return getLevel();
    }

    /**
     * Returns the level of this node's def type in the tech of the root node of the resource.
     */
    @Override
    public Level getLevel(Resource resource)
    {
        // This variant ignores where this node sits: it takes the root node of the resource's
        // first content. A null or empty resource, or a first content that is not a document root,
        // gives no level.
        EObject document = resource == null || resource.getContents().isEmpty() ? null : resource.getContents().get(0);
        MdNode root = document instanceof DocumentRoot ? ((DocumentRoot)document).getNode() : null;
        return root == null ? null : getLevel(getTech(root), resource);
    }

    @Override
    protected Level getTypingLevel()
    {
        // Overrides the configuration rule, so attributes held on the node are typed by the node's
        // own level and not by a container's.
        return getLevel();
    }

    @Override
    protected String getTypingCode()
    {
        // New attributes on the node get this node's def type as the prefix of their full code.
        return getDefType();
    }

    @Override
    public EList<MdNode> getNodeByCode(String defType)
    {
        EList<MdNode> result = new BasicEList<MdNode>();
        for (MdNode child : getNode())
        {
            // A new list is built, so changing it does not change the children; the def type must
            // not be null.
            if (defType.equals(child.getDefType()))
            {
                result.add(child);
            }
        }
        return result;
    }

    @Override
    public MdNode getNodeByName(String defType, String name)
    {
        for (MdNode child : getNode())
        {
            // The first match in child order wins; a null name never matches.
            if (defType.equals(child.getDefType()) && name != null && name.equals(child.getName()))
            {
                return child;
            }
        }
        return null;
    }

    @Override
    public MdNode getNodeByPosition(String defType, Integer position)
    {
        for (MdNode child : getNode())
        {
            // Positions are compared as Integer values, so a null position never matches.
            if (defType.equals(child.getDefType()) && position != null && position.equals(child.getPosition()))
            {
                return child;
            }
        }
        return null;
    }

    @Override
    public String getFullPath(boolean withFile)
    {
        StringBuilder path = new StringBuilder();
        MdNode root = this;
        for (MdNode node = this; node != null; node = getParent(node))
        {
            // Each step prepends a slash and a name, an unnamed node adding an empty segment; for
            // example, root "r" with child "c" gives "/r/c".
            path.insert(0, node.getName() == null ? "" : node.getName()).insert(0, '/');
            root = node;
        }
        // The root is the last node reached, so for a detached copy the URI of the original's file
        // is used, giving for example "file.md#/r/c".
        if (withFile && root.eResource() != null)
        {
            path.insert(0, root.eResource().getURI() + "#");
        }
        return path.toString();
    }

    @Override
    public Attribute getAttributeByCode(String code)
    {
        // The code is first tried as a full code, then as a short code; for example, "name" on a
        // node of def type "TABLE" also tries "TABLE.name".
        Attribute attribute = findAttribute(code);
        return attribute != null ? attribute : findAttribute(getDefType() + "." + code);
    }

    @Override
    public Attribute getAttributeByFullCode(String fullCode)
    {
        return findAttribute(fullCode);
    }

    @Override
    public Attribute getAttributeByXmlName(String xmlName)
    {
        return findAttributeByXmlName(xmlName);
    }

    @Override
    public void setRefAttribute(final String code, final EObject value, boolean command)
    {
        // Works like setAttribute: the attribute is created if it is missing and removed again
        // when a null ref leaves it empty.
        execute(command, new Runnable()
        {
            @Override
            public void run()
            {
                Attribute attribute = attributeFor(code);
                attribute.setRef(value);
                removeIfEmpty(attribute);
            }
        });
    }

    @Override
    public Configuration findConfiguration(String configurationName)
    {
        for (Configuration configuration : getConfiguration())
        {
            // A null name never matches.
            if (configurationName != null && configurationName.equals(configuration.getName()))
            {
                return configuration;
            }
        }
        return null;
    }

    @Override
    public boolean isSubMetaDataChildFile()
    {
        return isSubMd();
    }

    @Override
    public MdNode copy(final int depth)
    {
        // Only the child-node containment is limited by depth; configurations and attributes are
        // always copied in full.
        final EReference nodeReference = MdPackage.eINSTANCE.getMdNode_Node();
        EcoreUtil.Copier copier = new EcoreUtil.Copier()
        {
            private static final long serialVersionUID = 1L;

            /**
             * The number of node levels below the copied node of the nodes being copied.
             */
            private int nodeLevel;

            @Override
            protected void copyContainment(EReference eReference, EObject eObject, EObject copyEObject)
            {
                // Every containment other than child nodes is copied as usual.
                if (eReference != nodeReference)
                {
                    super.copyContainment(eReference, eObject, copyEObject);
                }
                else if (nodeLevel + 1 < depth)
                {
                    nodeLevel++;
                    super.copyContainment(eReference, eObject, copyEObject);
                    nodeLevel--;
                }
            }
        };
        MdNode copy = (MdNode)copier.copy(this);
        // Fills in the non-containment references after all objects exist; references to copied
        // objects point to their copies.
        copier.copyReferences();
        // Gives the detached copy a way back to its original parent, so level, tech and full path
        // still resolve; a substitute container carried over from the original is kept.
        if (copy.getSubstituteContainer() == null && eContainer() instanceof MdNode)
        {
            copy.setSubstituteContainer((MdNode)eContainer());
        }
        return copy;
    }

    @Override
    public String evaluateMdString(String xpath) throws XPathExpressionException
    {
        return XPathExpressionHelper.INSTANCE.evaluateString(this, xpath);
    }

    @Override
    public List<Object> evaluateMdSet(String xpath) throws XPathExpressionException
    {
        return XPathExpressionHelper.INSTANCE.evaluateSet(this, xpath);
    }

    @Override
    public Object evaluate(String xpath)
    {
        try
        {
            return XPathExpressionHelper.INSTANCE.evaluate(this, xpath);
        }
        catch (XPathExpressionException exception)
        {
            // The checked XPath error is turned into an unchecked one, and the message includes
            // the node's full path with its file.
            throw new IllegalArgumentException("Cannot evaluate " + xpath + " on " + getFullPath(true), exception);
        }
    }

    /**
     * Returns the XPath expression of that name in this node's level, else in its tech, or <code>null</code>.
     */
    private XpathExpression findXpathExpression(String name)
    {
        // The level's own expressions take precedence; the tech-wide expressions are searched only
        // when the level has no match.
        Level level = getLevel();
        XpathExpression expression = level == null ? null : findXpathExpression(level.getXpathExpression(), name);
        Tech tech = getTech(getRoot(this));
        return expression != null || tech == null ? expression : findXpathExpression(tech.getXpathExpression(), name);
    }

    /**
     * Returns the first of the expressions that has a code of that local name, or <code>null</code>.
     */
    private static XpathExpression findXpathExpression(List<XpathExpression> expressions, String name)
    {
        for (XpathExpression expression : expressions)
        {
            for (QName code : expression.getCode())
            {
                // Only the local part of each code is compared, so namespaces are ignored, and the
                // first expression in list order wins.
                if (code.getLocalPart().equals(name))
                {
                    return expression;
                }
            }
        }
        return null;
    }

    @Override
    public String evaluateXpathExpression(String name) throws XPathExpressionException
    {
        XpathExpression expression = findXpathExpression(name);
        // Gives null when no expression of that name exists, without evaluating anything.
        return expression == null ? null : evaluateMdString(expression.getScript());
    }

    @Override
    public Collection<String> evaluateXpathExpressionCached(String name) throws XPathExpressionException
    {
        XpathExpression expression = findXpathExpression(name);
        if (expression == null)
        {
            return null;
        }
        MdNode root = getRoot(this);
        Tech tech = getTech(root);
        // Results are cached only in a .md resource, keyed by tech, node and expression name;
        // otherwise the expression is evaluated on every call.
        StbMdResourceImpl resource = root.eResource() instanceof StbMdResourceImpl ? (StbMdResourceImpl)root.eResource() : null;
        Collection<String> result = resource == null ? null : resource.getXpathResult(tech, this, name);
        if (result == null)
        {
            // The result is made unmodifiable because the same collection is handed to later
            // callers from the cache.
            result = Collections.unmodifiableList(XPathExpressionHelper.INSTANCE.evaluateStrings(this, expression.getScript()));
            if (resource != null)
            {
                resource.putXpathResult(tech, this, name, result);
            }
        }
        return result;
    }

    @Override
    public EList<Action> getExecutableAction()
    {
        Level level = getLevel();
        // A node with no resolvable level gets an empty list instead of null.
        return level == null ? ECollections.<Action>emptyEList() : level.getAction();
    }

    /**
     * Returns the levels of this node's tech that may stand under a node of that level code, or at the root of a file
     * when the code is <code>null</code>.
     */
    private EList<Level> getLevelsUnder(String parentCode)
    {
        EList<Level> levels = new BasicEList<Level>();
        Tech tech = getTech(getRoot(this));
        if (tech != null)
        {
            for (Level level : tech.getLevel())
            {
                // With a null code, only levels that have no parents, the root levels, qualify;
                // otherwise a level qualifies when it lists the code among its parents.
                if (parentCode == null ? level.getParent().isEmpty() : level.getParent().contains(parentCode))
                {
                    levels.add(level);
                }
            }
        }
        return levels;
    }

    @Override
    public EList<Level> getChildrenLevel()
    {
        return getLevelsUnder(getDefType());
    }

    @Override
    public EList<Level> getChangeToLevel()
    {
        MdNode parent = getParent(this);
        // The levels allowed under this node's parent are the levels it may change to, or the root
        // levels when it has no parent.
        EList<Level> levels = getLevelsUnder(parent == null ? null : parent.getDefType());
        // A copy is iterated so that the current level can be removed from the list during the
        // loop.
        for (Level level : new ArrayList<Level>(levels))
        {
            if (level.getCode().equals(getDefType()))
            {
                levels.remove(level);
            }
        }
        return levels;
    }

    /**
     * Returns this node and its configurations: what holds its attributes.
     */
    private List<Configuration> getAttributeHolders()
    {
        List<Configuration> holders = new ArrayList<Configuration>();
        holders.add(this);
        holders.addAll(getConfiguration());
        return holders;
    }

    /**
     * Returns the code of the property an attribute of this node (or of its configurations) holds the value of.
     */
    private String getPropertyCode(Attribute attribute)
    {
        String prefix = getDefType() + ".";
        String fullCode = attribute.getDefType();
        // For def type "TABLE", "TABLE.name" gives "name"; an attribute of another prefix, such as
        // "COLUMN.size", falls back to the part after the last dot, "size".
        return fullCode.startsWith(prefix) ? fullCode.substring(prefix.length()) : fullCode.substring(fullCode.lastIndexOf('.') + 1);
    }

    @Override
    public void setDefTypeWithTransaction(String levelCode) throws InconsistencyException
    {
        Tech tech = getTech(getRoot(this));
        // An unknown level code gives no level, so every attribute is reported as undefined.
        Level level = tech == null ? null : tech.getLevel(levelCode);
        List<String> attributes = new ArrayList<String>();
        for (Configuration holder : getAttributeHolders())
        {
            for (Attribute attribute : holder.getAttribute())
            {
                String code = getPropertyCode(attribute);
                // Attributes whose short code the new level does not define are collected with
                // display names; those of configurations are tagged with the configuration name.
                if (level == null || level.getAttributeByShortCode(code) == null)
                {
                    Property property = attribute.getTechProperty();
                    String name = property == null || property.getDisplayName() == null ? code : property.getDisplayName();
                    attributes.add(holder == this ? name : name + " (configuration " + holder.getName() + ")");
                }
            }
        }
        List<String> children = new ArrayList<String>();
        for (MdNode child : getNode())
        {
            Level childLevel = child.getLevel();
            // Children whose level does not list the new code as an allowed parent are collected;
            // a forced change keeps them.
            if (childLevel == null || !childLevel.getParent().contains(levelCode))
            {
                children.add(child.getName() + " (" + (childLevel == null ? child.getDefType() : childLevel.getDisplayName()) + ")");
            }
        }
        if (!attributes.isEmpty() || !children.isEmpty())
        {
            String levelName = level == null || level.getDisplayName() == null ? levelCode : level.getDisplayName();
            StringBuilder message = new StringBuilder();
            if (!attributes.isEmpty())
            {
                message.append("The type ").append(levelName).append(" does not define these attributes of ").append(getName())
                    .append(", which a forced change removes: ").append(String.join(", ", attributes)).append('.');
            }
            if (!children.isEmpty())
            {
                message.append(message.length() == 0 ? "" : "\n").append("The type ").append(levelName).append(" does not allow these child nodes of ")
                    .append(getName()).append(", which a forced change keeps: ").append(String.join(", ", children)).append('.');
            }
            // Validation runs before any change, so nothing has been modified when the conflicts
            // are reported.
            throw new InconsistencyException(message.toString());
        }
        // With no conflict, the change is made exactly as a forced change would make it.
        forceDefTypeWithTransaction(levelCode);
    }

    @Override
    public void forceDefTypeWithTransaction(final String levelCode)
    {
        Tech tech = getTech(getRoot(this));
        final Level level = tech == null ? null : tech.getLevel(levelCode);
        // Runs as one recorded command when the node has an editing domain, so the change can be
        // undone as a whole; otherwise it runs directly.
        execute(true, new Runnable()
        {
            @Override
            public void run()
            {
                for (Configuration holder : getAttributeHolders())
                {
                    // A copy is iterated because attributes may be removed from the holder during
                    // the loop.
                    for (Attribute attribute : new ArrayList<Attribute>(holder.getAttribute()))
                    {
                        String code = getPropertyCode(attribute);
                        if (level != null && level.getAttributeByShortCode(code) != null)
                        {
                            // The attribute moves to the new level's prefix; for example,
                            // "TABLE.name" becomes "VIEW.name".
                            attribute.setDefType(levelCode + "." + code);
                        }
                        else
                        {
                            holder.getAttribute().remove(attribute);
                        }
                    }
                }
                // Set last because getPropertyCode strips the current def type; changing it
                // earlier would break that prefix match.
                setDefType(levelCode);
            }
        });
    }

    /**
     * Returns the id of this node.
     */
    @Override
    public String getMetaDataLinkId()
    {
        return getId();
    }

    /**
     * Returns this node.
     */
    @Override
    public EObject getMetaDataLinkRef()
    {
        return this;
    }

    /**
     * Returns this node.
     */
    @Override
    public EObject getMetaDataLinkBaseRef()
    {
        return this;
    }

    /**
     * Returns the adapter the platform's adapter factories give.
     */
    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        // Adaptation is delegated to the platform's adapter manager, so the node itself provides
        // no adapters.
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }
}
