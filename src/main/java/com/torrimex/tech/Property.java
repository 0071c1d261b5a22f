package com.torrimex.tech;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/**
 * An attribute definition of a level; a node's attribute has the defType <code>&lt;levelCode&gt;.&lt;code&gt;</code>.
 */
public interface Property extends EObject
{
    /**
     * Returns the short code.
     */
    String getCode();

    /**
     * Returns the name of the attribute in XML and XPath views; the code when none is set.
     */
    String getXmlName();

    /**
     * Returns the attribute label.
     */
    String getDisplayName();

    /**
     * Returns the attribute type.
     */
    PropertyType getType();

    /**
     * Returns the value shown when the attribute has none.
     */
    String getDefaultValue();

    /**
     * Returns the value given to the attribute of a new node.
     */
    String getInitialValue();

    /**
     * Returns the hints of the attribute, by key.
     */
    EMap<String, String> getHint();

    /**
     * Returns the XPath giving the values the attribute may take.
     */
    String getMdXpathAccess();

    /**
     * Returns the XPath condition under which the attribute is editable.
     */
    String getXpathCondition();

    /**
     * Returns whether the attribute may be empty.
     */
    boolean isNullable();

    /**
     * Returns whether the attribute holds several values.
     */
    boolean isUnbounded();

    /**
     * Returns whether the values of the attribute are key/value pairs.
     */
    boolean isKeyValue();

    /**
     * Returns whether a sub-metadata file may override the attribute.
     */
    boolean isOverridableOnChildFile();
}
