package com.torrimex.md.impl;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.BasicEList;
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
import com.torrimex.tech.Level;
import com.torrimex.tech.Tech;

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
        if (node.eContainer() instanceof MdNode)
        {
            return (MdNode)node.eContainer();
        }
        return node.eContainer() == null ? node.getSubstituteContainer() : null;
    }

    /**
     * Returns the topmost node above that one.
     */
    private static MdNode getRoot(MdNode node)
    {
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
            return (Tech)ref;
        }
        Level level = ref instanceof MdNode ? ((MdNode)ref).getLevel() : null;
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
        return resource instanceof StbMdResourceImpl ? ((StbMdResourceImpl)resource).getLevel(tech, getDefType()) : tech.getLevel(getDefType());
    }

    @Override
    public Level getLevel()
    {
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
        EObject document = resource == null || resource.getContents().isEmpty() ? null : resource.getContents().get(0);
        MdNode root = document instanceof DocumentRoot ? ((DocumentRoot)document).getNode() : null;
        return root == null ? null : getLevel(getTech(root), resource);
    }

    @Override
    protected Level getTypingLevel()
    {
        return getLevel();
    }

    @Override
    protected String getTypingCode()
    {
        return getDefType();
    }

    @Override
    public EList<MdNode> getNodeByCode(String defType)
    {
        EList<MdNode> result = new BasicEList<MdNode>();
        for (MdNode child : getNode())
        {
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
            path.insert(0, node.getName() == null ? "" : node.getName()).insert(0, '/');
            root = node;
        }
        if (withFile && root.eResource() != null)
        {
            path.insert(0, root.eResource().getURI() + "#");
        }
        return path.toString();
    }

    @Override
    public Attribute getAttributeByCode(String code)
    {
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
        copier.copyReferences();
        if (copy.getSubstituteContainer() == null && eContainer() instanceof MdNode)
        {
            copy.setSubstituteContainer((MdNode)eContainer());
        }
        return copy;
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
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }
}
