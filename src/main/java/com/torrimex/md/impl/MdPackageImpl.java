package com.torrimex.md.impl;

import java.io.IOException;
import java.net.URL;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;

import com.torrimex.md.MdFactory;
import com.torrimex.md.MdPackage;

/**
 * The package of the metadata model, initialized by loading <code>md.ecore</code>.
 */
public class MdPackageImpl extends EPackageImpl implements MdPackage
{
    /**
     * Creates the package with its factory.
     */
    private MdPackageImpl()
    {
        super(eNS_URI, new MdFactoryImpl());
    }

    /**
     * Creates, loads and registers the package; only {@link MdPackage#eINSTANCE} calls it.
     */
    public static MdPackage init()
    {
        MdPackageImpl thePackage = new MdPackageImpl();
        thePackage.loadPackage();
        thePackage.fixEClassifiers();
        thePackage.freeze();
        EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
        return thePackage;
    }

    /**
     * Takes the classifiers of <code>md.ecore</code>, found next to this class.
     */
    private void loadPackage()
    {
        URL url = getClass().getResource("md.ecore");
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

    /**
     * Returns the reference of that name of the class of that name.
     */
    private EReference getReference(String className, String name)
    {
        return (EReference)((EClass)getEClassifier(className)).getEStructuralFeature(name);
    }

    @Override
    public EReference getDocumentRoot_Node()
    {
        return getReference("DocumentRoot", "node");
    }

    @Override
    public EReference getMdNode_Node()
    {
        return getReference("MdNode", "node");
    }

    @Override
    public EReference getMdNode_Configuration()
    {
        return getReference("MdNode", "configuration");
    }

    @Override
    public EReference getMdNode_MetaDataLink()
    {
        return getReference("MdNode", "metaDataLink");
    }

    @Override
    public EReference getMdNode_Template()
    {
        return getReference("MdNode", "template");
    }

    @Override
    public MdFactory getMdFactory()
    {
        return (MdFactory)getEFactoryInstance();
    }
}
