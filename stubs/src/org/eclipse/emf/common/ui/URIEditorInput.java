/*
 * Stand-in for EMF's URIEditorInput (bundle org.eclipse.emf.common.ui), which no registry serves:
 * an editor input on an EMF URI, equal to any other one on the same URI; a platform:/resource URI adapts to its
 * workspace file.
 */
package org.eclipse.emf.common.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * An editor input on an EMF {@link URI}.
 */
public class URIEditorInput implements IEditorInput
{
    private final URI uri;

    /**
     * Creates an editor input on the given URI.
     */
    public URIEditorInput(URI uri)
    {
        this.uri = uri;
    }

    /**
     * Returns the URI this input is on.
     */
    public URI getURI()
    {
        return uri;
    }

    public boolean exists()
    {
        return true;
    }

    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    /**
     * Returns the last segment of the URI (the whole URI when it has no segments).
     */
    public String getName()
    {
        String lastSegment = uri.lastSegment();
        return lastSegment != null ? lastSegment : uri.toString();
    }

    public IPersistableElement getPersistable()
    {
        return null;
    }

    public String getToolTipText()
    {
        return uri.toString();
    }

    public <T> T getAdapter(Class<T> adapter)
    {
        if (adapter == IFile.class && uri.isPlatformResource())
        {
            return adapter.cast(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true))));
        }
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }

    @Override
    public boolean equals(Object object)
    {
        return object instanceof URIEditorInput && uri.equals(((URIEditorInput)object).getURI());
    }

    @Override
    public int hashCode()
    {
        return uri.hashCode();
    }
}
