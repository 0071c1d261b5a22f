/*
 * Hands out a TechResourceImpl for every URI, so resources made by this factory read and write
 * their content as plain XML.
 */
package com.torrimex.tech.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

/**
 * The factory of the <code>.tech</code> resources.
 */
public class TechResourceFactoryImpl extends ResourceFactoryImpl
{
    @Override
    public Resource createResource(URI uri)
    {
        return new TechResourceImpl(uri);
    }
}
