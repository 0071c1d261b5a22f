package com.torrimex.md;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import com.torrimex.md.impl.MdPackageImpl;

/**
 * The package of the metadata model, loaded from <code>md.ecore</code>.
 */
public interface MdPackage extends EPackage
{
    /**
     * The package name.
     */
    String eNAME = "md";

    /**
     * The package namespace URI.
     */
    String eNS_URI = "http://www.torrimex.com/md";

    /**
     * The package namespace prefix.
     */
    String eNS_PREFIX = "md";

    /**
     * The singleton instance of the package.
     */
    MdPackage eINSTANCE = MdPackageImpl.init();

    /**
     * Returns the root node reference of the document root.
     */
    EReference getDocumentRoot_Node();

    /**
     * Returns the child node reference of {@link MdNode}.
     */
    EReference getMdNode_Node();

    /**
     * Returns the configuration reference of {@link MdNode}.
     */
    EReference getMdNode_Configuration();

    /**
     * Returns the link reference of {@link MdNode}.
     */
    EReference getMdNode_MetaDataLink();

    /**
     * Returns the template reference of {@link MdNode}.
     */
    EReference getMdNode_Template();

    /**
     * Returns the factory that creates the instances of the model.
     */
    MdFactory getMdFactory();
}
