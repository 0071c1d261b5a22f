/*
 * Stand-in for EMF's ControlAction (bundle org.eclipse.emf.edit.ui), which no registry serves.
 * EMF's action moves the selected object into a resource of its own; the project only creates this one and
 * sets it to null, so the stand-in has the text and no behaviour, and stays disabled.
 */
package org.eclipse.emf.edit.ui.action;

import org.eclipse.jface.action.Action;

/**
 * The "&Control..." menu item of EMF editors.
 */
public class ControlAction extends Action
{
    public ControlAction()
    {
        super("&Control...");
        setEnabled(false);
    }
}
