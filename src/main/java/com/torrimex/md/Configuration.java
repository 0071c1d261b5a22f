package com.torrimex.md;

import java.util.Comparator;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

import com.torrimex.md.custom.MdNodeComparator;
import com.torrimex.tech.Level;

/**
 * A named set of attribute values: a node's configuration holds the values that replace the node's own ones when that
 * configuration is the current one; a node is itself the configuration of its stored values.
 */
public interface Configuration extends EObject
{
    /**
     * Sorts nodes by name, and strings, ignoring case.
     */
    @SuppressWarnings("rawtypes")
    Comparator comparator = new Comparator<Object>()
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            return MdNodeComparator.compareNames(o1 instanceof Configuration ? ((Configuration)o1).getName() : (String)o1,
                o2 instanceof Configuration ? ((Configuration)o2).getName() : (String)o2);
        }
    };

    /**
     * Returns the name.
     */
    String getName();

    /**
     * Sets the name.
     */
    void setName(String value);

    /**
     * Returns the attribute values held here.
     */
    EList<Attribute> getAttribute();

    /**
     * Returns the level of this object as if it were in the given resource: for a node, its def type in the tech of
     * that resource's root; for a configuration, the level of the node holding it.
     */
    Level getLevel(Resource resource);

    /**
     * Returns the value held here for the property of that XML name, or <code>null</code>.
     */
    String getAttributeValueByXmlName(String xmlName);

    /**
     * Sets the value held here for the property of that code, creating the attribute when needed; with
     * <code>command</code> it runs as a command on the editing domain of this object (when it has one).
     */
    void setAttribute(String code, String value, boolean command);
}
