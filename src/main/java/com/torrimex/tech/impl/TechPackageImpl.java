package com.torrimex.tech.impl;

import java.io.IOException;
import java.net.URL;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;

import com.torrimex.tech.TechFactory;
import com.torrimex.tech.TechPackage;

/**
 * The package of the technology model, initialized by loading <code>tech.ecore</code>.
 */
public class TechPackageImpl extends EPackageImpl implements TechPackage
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
        thePackage.loadPackage();
        thePackage.fixEClassifiers();
        thePackage.freeze();
        EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
        return thePackage;
    }

    /**
     * Takes the classifiers of <code>tech.ecore</code>, found next to this class.
     */
    private void loadPackage()
    {
        URL url = getClass().getResource("tech.ecore");
        Resource resource = new EcoreResourceFactoryImpl().createResource(URI.createURI(url.toString()));
        try
        {
            resource.load(null);
        }
        catch (IOException exception)
        {
            throw new WrappedException(exception);
        }
        initializeFromLoadedEPackage(this, (EPackage)resource.getContents().get(0));
        createResource(eNS_URI);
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
        return (TechFactory)getEFactoryInstance();
    }
}
