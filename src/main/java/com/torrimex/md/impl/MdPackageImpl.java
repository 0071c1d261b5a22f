package com.torrimex.md.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;

import com.torrimex.md.MdFactory;
import com.torrimex.md.MdPackage;
import com.torrimex.tech.impl.LoadedPackageImpl;

/**
 * The package of the metadata model, initialized by loading <code>md.ecore</code>.
 */
public class MdPackageImpl extends LoadedPackageImpl implements MdPackage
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
        thePackage.load("md.ecore");
        return thePackage;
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
