/*
 * Stand-in for EMF's LoadResourceAction (bundle org.eclipse.emf.edit.ui), which no registry serves.
 * EMF's action loads another resource into the editing domain; the project only creates this one and
 * sets it to null, so the stand-in has the text and no behaviour, and stays disabled.
 */
package org.eclipse.emf.edit.ui.action;

import org.eclipse.jface.action.Action;

/**
 * The "Load Resource..." menu item of EMF editors.
 */
public class LoadResourceAction extends Action
{
    public LoadResourceAction()
    {
        super("Load Resource...");
        setEnabled(false);
    }
}
