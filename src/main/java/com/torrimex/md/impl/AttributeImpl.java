/*
 * An attribute whose features are read and written by name through the class's structural
 * features, with no generated fields. Its def type is a full code of the form level code, dot,
 * property code. getTechProperty finds the level of the container: a node's own level, or the
 * level a configuration reports. It strips that level's code from the def type and looks the rest
 * up as a short code. getName and getStringValue build on this to give a readable label and value.
 */
package com.torrimex.md.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import com.torrimex.md.Attribute;
import com.torrimex.md.Configuration;
import com.torrimex.md.MdNode;
import com.torrimex.tech.Level;
import com.torrimex.tech.Property;

/**
 * An attribute, its features stored dynamically; its property is found in the level of its holder.
 */
public class AttributeImpl extends DynamicEObjectImpl implements Attribute
{
    /**
     * Creates an attribute of the given class.
     */
    public AttributeImpl(EClass eClass)
    {
        super(eClass);
    }

    /**
     * Returns the value of the feature of the given name.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(String name)
    {
        // The feature is looked up on each call, and the cast is unchecked, so asking for the
        // wrong type fails only where the caller uses the value.
        return (T)eGet(eClass().getEStructuralFeature(name));
    }

    /**
     * Sets the value of the feature of the given name.
     */
    private void set(String name, Object value)
    {
        eSet(eClass().getEStructuralFeature(name), value);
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
    public String getValue()
    {
        return get("value");
    }

    @Override
    public void setValue(String value)
    {
        set("value", value);
    }

    @Override
    public EList<String> getValues()
    {
        return get("values");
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
    public EList<EObject> getRefs()
    {
        return get("refs");
    }

    @Override
    public EMap<String, String> getValueEntry()
    {
        return get("valueEntry");
    }

    @Override
    public String getStringValue()
    {
        // Order of preference: the plain value, then the name of a referenced node, then the list
        // values joined by commas.
        if (getValue() != null)
        {
            return getValue();
        }
        if (getRef() instanceof MdNode)
        {
            return ((MdNode)getRef()).getName();
        }
        // For example, values [a, b] give "a,b", and an empty list gives an empty string.
        return String.join(",", getValues());
    }

    @Override
    public String getName()
    {
        Property property = getTechProperty();
        // The property's display name is preferred; without a property or display name, the raw
        // def type is used.
        String name = property != null && property.getDisplayName() != null ? property.getDisplayName() : getDefType();
        // Inside a configuration named "c1", an attribute of def type "T.p" with no property is
        // named "c1.T.p".
        return eContainer() instanceof Configuration ? ((Configuration)eContainer()).getName() + "." + name : name;
    }

    @Override
    public Property getTechProperty()
    {
        Level level = null;
        if (eContainer() instanceof MdNode)
        {
            level = ((MdNode)eContainer()).getLevel();
        }
        else if (eContainer() instanceof Configuration)
        {
            level = ((Configuration)eContainer()).getLevel(eResource());
        }
        // For example, level code "TABLE" and def type "TABLE.name" give the short code "name".
        String prefix = level == null ? null : level.getCode() + ".";
        // A def type of another level's prefix, or no level at all, gives no property.
        if (prefix == null || getDefType() == null || !getDefType().startsWith(prefix))
        {
            return null;
        }
        return level.getAttributeByShortCode(getDefType().substring(prefix.length()));
    }
}
