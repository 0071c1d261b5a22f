/*
 * Wraps a level's dynamic EObject features in the typed Level interface: plain getters read
 * features by name through the get helper, while getIconURL, isIsFile and the two attribute
 * lookups derive values from them. The attribute lookups scan the attribute list in order, and the
 * XML-name lookup relies on PropertyImpl.getXmlName falling back to the code.
 */
package com.torrimex.tech.impl;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.emf.common.CommonPlugin;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import com.torrimex.tech.Action;
import com.torrimex.tech.FileType;
import com.torrimex.tech.Level;
import com.torrimex.tech.Property;
import com.torrimex.tech.PropertyPage;
import com.torrimex.tech.XpathExpression;

/**
 * A level, its features stored dynamically.
 */
public class LevelImpl extends DynamicEObjectImpl implements Level
{
    /**
     * Creates a level of the given class.
     */
    public LevelImpl(EClass eClass)
    {
        super(eClass);
    }

    /**
     * Returns the value of the feature of the given name.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(String name)
    {
        return (T)eGet(eClass().getEStructuralFeature(name));
    }

    @Override
    public String getCode()
    {
        return get("code");
    }

    @Override
    public String getDisplayName()
    {
        return get("displayName");
    }

    @Override
    public String getIcon()
    {
        return get("icon");
    }

    /**
     * Resolves the icon against the URI of the <code>.tech</code> file, platform URIs made local.
     */
    @Override
    public URL getIconURL()
    {
        // A null or empty icon means no icon, so no URL is built.
        if (getIcon() == null || getIcon().isEmpty())
        {
            return null;
        }
        try
        {
            // The icon is resolved relative to the level's resource, which must be set: with icon
            // icons/l.png in platform:/plugin/p/m/a.tech the URI becomes
            // platform:/plugin/p/m/icons/l.png, then asLocalURI turns a platform URI into a local
            // one when it can; a malformed result is rethrown unchecked.
            return new URL(CommonPlugin.asLocalURI(URI.createURI(getIcon()).resolve(eResource().getURI())).toString());
        }
        catch (MalformedURLException exception)
        {
            throw new WrappedException(exception);
        }
    }

    @Override
    public FileType getIsFile()
    {
        return get("isFile");
    }

    @Override
    public boolean isIsFile()
    {
        // Any value other than FALSE counts, so both TRUE and ADVANCED make the level a possible
        // file root.
        return getIsFile() != FileType.FALSE;
    }

    @Override
    public EList<String> getParent()
    {
        return get("parent");
    }

    @Override
    public EList<Property> getAttribute()
    {
        return get("attribute");
    }

    @Override
    public Property getAttributeByShortCode(String code)
    {
        // Linear scan: the first property in list order with an equal code wins, and null is
        // returned when none matches.
        for (Property property : getAttribute())
        {
            if (property.getCode().equals(code))
            {
                return property;
            }
        }
        return null;
    }

    @Override
    public Property getAttributeByXmlName(String xmlName)
    {
        for (Property property : getAttribute())
        {
            // getXmlName returns the code when no XML name is set, so such a property is found
            // here by its code.
            if (property.getXmlName().equals(xmlName))
            {
                return property;
            }
        }
        return null;
    }

    @Override
    public EList<PropertyPage> getPropertyPage()
    {
        return get("propertyPage");
    }

    @Override
    public String getWizardClass()
    {
        return get("wizardClass");
    }

    @Override
    public String getWizardBundleName()
    {
        return get("wizardBundleName");
    }

    @Override
    public boolean isSubMetaDataFileCapability()
    {
        return get("subMetaDataFileCapability");
    }

    @Override
    public EList<Action> getAction()
    {
        return get("action");
    }

    @Override
    public EList<XpathExpression> getXpathExpression()
    {
        return get("xpathExpression");
    }
}
