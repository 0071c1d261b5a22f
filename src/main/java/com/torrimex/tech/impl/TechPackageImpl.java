/*
 * Builds the technology package from tech.ecore: init constructs it with a new TechFactoryImpl,
 * and load copies the file's classifiers, freezes the package and registers it under eNS_URI. The
 * getters then look classifiers up by name, names that must match both tech.ecore and the switch
 * in TechFactoryImpl.create.
 */
package com.torrimex.tech.impl;

import org.eclipse.emf.ecore.EClass;

import com.torrimex.tech.TechFactory;
import com.torrimex.tech.TechPackage;

/**
 * The package of the technology model, initialized by loading <code>tech.ecore</code>.
 */
public class TechPackageImpl extends LoadedPackageImpl implements TechPackage
{
    /**
     * Creates the package with its factory.
     */
    private TechPackageImpl()
    {
        super(eNS_URI, new TechFactoryImpl());
    }

    /**
     * Creates, loads and registers the package; only {@link TechPackage#eINSTANCE} calls it.
     */
    public static TechPackage init()
    {
        TechPackageImpl thePackage = new TechPackageImpl();
        // The file is looked up next to this class through getClass().getResource, so tech.ecore
        // must sit in the same package directory.
        thePackage.load("tech.ecore");
        return thePackage;
    }

    @Override
    public EClass getTech()
    {
        return (EClass)getEClassifier("Tech");
    }

    @Override
    public EClass getLevel()
    {
        return (EClass)getEClassifier("Level");
    }

    @Override
    public EClass getProperty()
    {
        return (EClass)getEClassifier("Property");
    }

    @Override
    public EClass getPropertyPage()
    {
        return (EClass)getEClassifier("PropertyPage");
    }

    @Override
    public EClass getAction()
    {
        return (EClass)getEClassifier("Action");
    }

    @Override
    public EClass getParameter()
    {
        return (EClass)getEClassifier("Parameter");
    }

    @Override
    public EClass getXpathExpression()
    {
        return (EClass)getEClassifier("XpathExpression");
    }

    @Override
    public TechFactory getTechFactory()
    {
        // The cast holds because the constructor passed a TechFactoryImpl.
        return (TechFactory)getEFactoryInstance();
    }
}
