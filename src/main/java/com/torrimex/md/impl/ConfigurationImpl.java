package com.torrimex.md.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;

import com.torrimex.md.Attribute;
import com.torrimex.md.Configuration;
import com.torrimex.md.MdFactory;
import com.torrimex.md.MdNode;
import com.torrimex.tech.Level;
import com.torrimex.tech.Property;

/**
 * A configuration, its features stored dynamically: its attributes are typed by the level of the node holding it.
 */
public class ConfigurationImpl extends DynamicEObjectImpl implements Configuration
{
    /**
     * Creates a configuration of the given class.
     */
    public ConfigurationImpl(EClass eClass)
    {
        super(eClass);
    }

    /**
     * Returns the value of the feature of the given name.
     */
    @SuppressWarnings("unchecked")
    protected <T> T get(String name)
    {
        return (T)eGet(eClass().getEStructuralFeature(name));
    }

    /**
     * Sets the value of the feature of the given name.
     */
    protected void set(String name, Object value)
    {
        eSet(eClass().getEStructuralFeature(name), value);
    }

    @Override
    public String getName()
    {
        return get("name");
    }

    @Override
    public void setName(String value)
    {
        set("name", value);
    }

    @Override
    public EList<Attribute> getAttribute()
    {
        return get("attribute");
    }

    /**
     * Returns the level of the node holding this configuration.
     */
    @Override
    public Level getLevel(Resource resource)
    {
        return eContainer() instanceof MdNode ? ((MdNode)eContainer()).getLevel() : null;
    }

    /**
     * Returns the level that types the attributes held here: the level of the node holding this configuration.
     */
    protected Level getTypingLevel()
    {
        return getLevel(eResource());
    }

    /**
     * Returns the code of the level that types the attributes held here: the def type of the node holding this
     * configuration.
     */
    protected String getTypingCode()
    {
        return eContainer() instanceof MdNode ? ((MdNode)eContainer()).getDefType() : null;
    }

    @Override
    public String getAttributeValueByXmlName(String xmlName)
    {
        Attribute attribute = findAttributeByXmlName(xmlName);
        return attribute == null ? null : attribute.getValue();
    }

    @Override
    public void setAttribute(final String code, final String value, boolean command)
    {
        execute(command, new Runnable()
        {
            @Override
            public void run()
            {
                Attribute attribute = attributeFor(code);
                attribute.setValue(value);
                removeIfEmpty(attribute);
            }
        });
    }

    /**
     * Returns the attribute held here of that full code, or <code>null</code>.
     */
    protected Attribute findAttribute(String fullCode)
    {
        for (Attribute attribute : getAttribute())
        {
            if (fullCode.equals(attribute.getDefType()))
            {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Returns the attribute held here for the property of that XML name in the typing level, or <code>null</code>.
     */
    protected Attribute findAttributeByXmlName(String xmlName)
    {
        Level level = getTypingLevel();
        Property property = level == null ? null : level.getAttributeByXmlName(xmlName);
        return property == null ? null : findAttribute(level.getCode() + "." + property.getCode());
    }

    /**
     * Returns the attribute held here for the property of that code, added when there is none.
     */
    protected Attribute attributeFor(String code)
    {
        String fullCode = getTypingCode() + "." + code;
        Attribute attribute = findAttribute(fullCode);
        if (attribute == null)
        {
            attribute = MdFactory.eINSTANCE.createAttribute();
            attribute.setDefType(fullCode);
            getAttribute().add(attribute);
        }
        return attribute;
    }

    /**
     * Removes the attribute when it holds nothing any more.
     */
    protected void removeIfEmpty(Attribute attribute)
    {
        if (attribute.getValue() == null && attribute.getRef() == null && attribute.getValues().isEmpty()
            && attribute.getRefs().isEmpty() && attribute.getValueEntry().isEmpty())
        {
            getAttribute().remove(attribute);
        }
    }

    /**
     * Runs the change, as a command on the editing domain of this object when asked and when there is one.
     */
    protected void execute(boolean command, final Runnable change)
    {
        TransactionalEditingDomain domain = command ? TransactionUtil.getEditingDomain(this) : null;
        if (domain == null)
        {
            change.run();
            return;
        }
        domain.getCommandStack().execute(new RecordingCommand(domain)
        {
            @Override
            protected void doExecute()
            {
                change.run();
            }
        });
    }
}
