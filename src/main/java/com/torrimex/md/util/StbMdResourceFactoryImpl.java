/*
 * Hands out a new StbMdResourceImpl for every URI, so each resource it makes carries that class's
 * UTF-8 options and id handling.
 */
package com.torrimex.md.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

/**
 * The factory of the <code>.md</code> resources.
 */
public class StbMdResourceFactoryImpl extends ResourceFactoryImpl
{
    @Override
    public Resource createResource(URI uri)
    {
        return new StbMdResourceImpl(uri);
    }
}
