package com.torrimex.md;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

import com.torrimex.tech.Property;

/**
 * The value of a node's (or configuration's) property.
 */
public interface Attribute extends EObject
{
    /**
     * Returns the full code of the property: <code>levelCode.propertyCode</code>.
     */
    String getDefType();

    /**
     * Sets the full code of the property.
     */
    void setDefType(String value);

    /**
     * Returns the value.
     */
    String getValue();

    /**
     * Sets the value.
     */
    void setValue(String value);

    /**
     * Returns the values of an unbounded property.
     */
    EList<String> getValues();

    /**
     * Returns the referenced object.
     */
    EObject getRef();

    /**
     * Sets the referenced object.
     */
    void setRef(EObject value);

    /**
     * Returns the referenced objects of an unbounded property.
     */
    EList<EObject> getRefs();

    /**
     * Returns the entries of a key/value property.
     */
    EMap<String, String> getValueEntry();

    /**
     * Returns the value as text: the value, else the name of the referenced node, else the values separated by commas.
     */
    String getStringValue();

    /**
     * Returns a name for users: the name of the holder, a dot, and the property's display name (or its code).
     */
    String getName();

    /**
     * Returns the property of the holder's level this attribute is the value of, or <code>null</code>.
     */
    Property getTechProperty();
}
