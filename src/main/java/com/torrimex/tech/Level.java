package com.torrimex.tech;

import java.net.URL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A level of a technology: the type (<code>defType</code>) of a metadata node.
 */
public interface Level extends EObject
{
    /**
     * Returns the full level code, e.g. <code>com.example.dir.folder</code>.
     */
    String getCode();

    /**
     * Returns the level label.
     */
    String getDisplayName();

    /**
     * Returns the icon path, relative to the <code>.tech</code> file.
     */
    String getIcon();

    /**
     * Returns the icon resolved against the <code>.tech</code> file, or <code>null</code> when there is no icon.
     */
    URL getIconURL();

    /**
     * Returns whether a node of this level can be the root of a metadata file.
     */
    FileType getIsFile();

    /**
     * Returns <code>true</code> unless {@link #getIsFile()} is {@link FileType#FALSE}.
     */
    boolean isIsFile();

    /**
     * Returns the codes of the levels under which this level may stand (empty for a root level).
     */
    EList<String> getParent();

    /**
     * Returns the attribute definitions of the level.
     */
    EList<Property> getAttribute();

    /**
     * Returns the attribute of the given short code, or <code>null</code>.
     */
    Property getAttributeByShortCode(String code);

    /**
     * Returns the attribute of the given XML name, or <code>null</code>.
     */
    Property getAttributeByXmlName(String xmlName);

    /**
     * Returns the property pages of the level.
     */
    EList<PropertyPage> getPropertyPage();

    /**
     * Returns the class name of the level's wizard.
     */
    String getWizardClass();

    /**
     * Returns the bundle holding the level's wizard.
     */
    String getWizardBundleName();

    /**
     * Returns whether a node of this level can be moved into a sub-metadata file.
     */
    boolean isSubMetaDataFileCapability();

    /**
     * Returns the executable actions of the level.
     */
    EList<Action> getAction();

    /**
     * Returns the XPath expressions of the level.
     */
    EList<XpathExpression> getXpathExpression();
}
