package com.torrimex.md.impl;

import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * An entry of a key/value attribute, its key and value stored dynamically (EMF's map entry pattern).
 */
public class StringToStringMapEntryImpl extends DynamicEObjectImpl implements BasicEMap.Entry<String, String>
{
    /**
     * The hash of the key, <code>-1</code> until computed.
     */
    protected int hash = -1;

    /**
     * Creates an entry of the given class.
     */
    public StringToStringMapEntryImpl(EClass eClass)
    {
        super(eClass);
    }

    @Override
    public String getKey()
    {
        return (String)eGet(eClass().getEStructuralFeature("key"));
    }

    @Override
    public void setKey(String key)
    {
        eSet(eClass().getEStructuralFeature("key"), key);
        hash = -1;
    }

    @Override
    public String getValue()
    {
        return (String)eGet(eClass().getEStructuralFeature("value"));
    }

    @Override
    public String setValue(String value)
    {
        String oldValue = getValue();
        eSet(eClass().getEStructuralFeature("value"), value);
        return oldValue;
    }

    @Override
    public int getHash()
    {
        if (hash == -1)
        {
            hash = getKey() == null ? 0 : getKey().hashCode();
        }
        return hash;
    }

    @Override
    public void setHash(int hash)
    {
        this.hash = hash;
    }
}
