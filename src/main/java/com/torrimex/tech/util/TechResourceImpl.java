package com.torrimex.tech.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * A <code>.tech</code> file: a {@link com.torrimex.tech.Tech} saved as plain XML.
 */
public class TechResourceImpl extends XMLResourceImpl
{
    /**
     * Creates the resource of the given URI.
     */
    public TechResourceImpl(URI uri)
    {
        super(uri);
    }
}
