package com.torrimex.md.util;

import com.torrimex.md.Attribute;
import com.torrimex.md.MdNode;
import com.torrimex.tech.Level;
import com.torrimex.tech.Property;
import com.torrimex.tech.PropertyType;

/**
 * Reads the values stored on nodes, as they are in the file (no configuration, no evaluation).
 */
public class MdAttributeReader
{
    /**
     * Returns the value the node stores for the property of that code, by the property's kind: the entries of a
     * key/value property, the references or values of an unbounded one, the reference of a reference, else the value;
     * <code>null</code> when the node stores none.
     */
    public static Object readAttribute(String propertyCode, MdNode node)
    {
        Attribute attribute = node.getAttributeByCode(propertyCode);
        if (attribute == null)
        {
            return null;
        }
        Level level = node.getLevel();
        Property property = level == null ? null : level.getAttributeByShortCode(propertyCode);
        if (property == null)
        {
            return attribute.getValue();
        }
        if (property.isUnbounded())
        {
            if (property.isKeyValue())
            {
                return attribute.getValueEntry();
            }
            return property.getType() == PropertyType.REFERENCE ? attribute.getRefs() : attribute.getValues();
        }
        return property.getType() == PropertyType.REFERENCE ? attribute.getRef() : attribute.getValue();
    }
}
