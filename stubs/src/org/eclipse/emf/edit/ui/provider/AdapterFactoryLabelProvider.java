/*
 * Stand-in for EMF's AdapterFactoryLabelProvider (bundle org.eclipse.emf.edit.ui), which no registry serves:
 * a JFace label provider that asks the IItemLabelProvider adapted from an adapter factory for text and image.
 */
package org.eclipse.emf.edit.ui.provider;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A label provider delegating to the item label providers of an adapter factory.
 */
public class AdapterFactoryLabelProvider extends LabelProvider
{
    protected AdapterFactory adapterFactory;

    /**
     * Creates a label provider on the given adapter factory.
     */
    public AdapterFactoryLabelProvider(AdapterFactory adapterFactory)
    {
        this.adapterFactory = adapterFactory;
    }

    /**
     * Returns the item provider's text for the object, or the object as a string when none adapts it.
     */
    @Override
    public String getText(Object object)
    {
        IItemLabelProvider itemLabelProvider = (IItemLabelProvider)adapterFactory.adapt(object, IItemLabelProvider.class);
        return itemLabelProvider != null ? itemLabelProvider.getText(object) : String.valueOf(object);
    }

    /**
     * Returns the item provider's image for the object, or null when none adapts it.
     */
    @Override
    public Image getImage(Object object)
    {
        IItemLabelProvider itemLabelProvider = (IItemLabelProvider)adapterFactory.adapt(object, IItemLabelProvider.class);
        return itemLabelProvider != null ? ExtendedImageRegistry.getInstance().getImage(itemLabelProvider.getImage(object)) : null;
    }
}
