package com.torrimex.tech.impl;

import java.io.IOException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;

/**
 * A package initialized by loading the <code>.ecore</code> file found next to its class (the tech and md packages).
 */
public abstract class LoadedPackageImpl extends EPackageImpl
{
    protected LoadedPackageImpl(String nsURI, EFactory factory)
    {
        super(nsURI, factory);
    }

    /**
     * Takes the classifiers of the file, then freezes and registers the package.
     */
    protected void load(String ecoreFile)
    {
        Resource resource = new EcoreResourceFactoryImpl().createResource(URI.createURI(getClass().getResource(ecoreFile).toString()));
        try
        {
            resource.load(null);
        }
        catch (IOException exception)
        {
            throw new WrappedException(exception);
        }
        initializeFromLoadedEPackage(this, (EPackage)resource.getContents().get(0));
        createResource(getNsURI());
        fixEClassifiers();
        freeze();
        EPackage.Registry.INSTANCE.put(getNsURI(), this);
    }
}
