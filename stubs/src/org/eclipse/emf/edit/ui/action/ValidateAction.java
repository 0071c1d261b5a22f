/*
 * Stand-in for EMF's ValidateAction (bundle org.eclipse.emf.edit.ui), which no registry serves.
 * EMF's action validates the selected model objects; the project only creates this one and
 * sets it to null, so the stand-in has the text and no behaviour, and stays disabled.
 */
package org.eclipse.emf.edit.ui.action;

import org.eclipse.jface.action.Action;

/**
 * The "&Validate" menu item of EMF editors.
 */
public class ValidateAction extends Action
{
    public ValidateAction()
    {
        super("&Validate");
        setEnabled(false);
    }
}
