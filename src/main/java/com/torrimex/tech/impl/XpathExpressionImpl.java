package com.torrimex.tech.impl;

import javax.xml.namespace.QName;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import com.torrimex.tech.XpathExpression;

/**
 * A named XPath expression, its features stored dynamically.
 */
public class XpathExpressionImpl extends DynamicEObjectImpl implements XpathExpression
{
    /**
     * Creates an XPath expression of the given class.
     */
    public XpathExpressionImpl(EClass eClass)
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
    public EList<QName> getCode()
    {
        return get("code");
    }

    @Override
    public String getScript()
    {
        return get("script");
    }
}
