/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.models.MetaDataLinkCapability (Semarchy xDI designer
 * core), which no registry serves: what model objects that stand for metadata offer (metadata nodes themselves, and in
 * the designer the objects of other models that link to metadata), so that actions run on the metadata they stand for.
 */
package com.semarchy.xdi.designer.core.models;

import org.eclipse.emf.ecore.EObject;

/**
 * An object that stands for a metadata node.
 */
public interface MetaDataLinkCapability
{
    /**
     * Returns the id of the metadata node, as found in its file.
     */
    String getMetaDataLinkId();

    /**
     * Returns the metadata node.
     */
    EObject getMetaDataLinkRef();

    /**
     * Returns the metadata node whose level gives the actions.
     */
    EObject getMetaDataLinkBaseRef();
}
