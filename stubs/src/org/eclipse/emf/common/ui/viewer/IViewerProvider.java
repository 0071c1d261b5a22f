/*
 * Stand-in for EMF's IViewerProvider (bundle org.eclipse.emf.common.ui), which no registry serves:
 * implemented by editors that show their model in a JFace viewer.
 */
package org.eclipse.emf.common.ui.viewer;

import org.eclipse.jface.viewers.Viewer;

/**
 * A part that provides the viewer it shows its content in.
 */
public interface IViewerProvider
{
    /**
     * Returns the viewer of this part.
     */
    Viewer getViewer();
}
