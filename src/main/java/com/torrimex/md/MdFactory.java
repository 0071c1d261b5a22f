package com.torrimex.md;

import org.eclipse.emf.ecore.EFactory;

import com.torrimex.md.impl.MdFactoryImpl;

/**
 * The factory of the metadata model.
 */
public interface MdFactory extends EFactory
{
    /**
     * The singleton instance of the factory.
     */
    MdFactory eINSTANCE = MdFactoryImpl.init();

    /**
     * Returns a new document root.
     */
    DocumentRoot createDocumentRoot();

    /**
     * Returns a new configuration.
     */
    Configuration createConfiguration();

    /**
     * Returns a new node, without id (see {@link com.torrimex.md.util.MdFactoryHelper}).
     */
    MdNode createMdNode();

    /**
     * Returns a new root node, without id (see {@link com.torrimex.md.util.MdFactoryHelper}).
     */
    MdRootNode createMdRootNode();

    /**
     * Returns a new link.
     */
    MdLink createMdLink();

    /**
     * Returns a new attribute.
     */
    Attribute createAttribute();
}
