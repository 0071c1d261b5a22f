/*
 * Stand-in for EMF's CutAction (bundle org.eclipse.emf.edit.ui), which no registry serves:
 * cuts the selected objects to the editing domain's clipboard (CutToClipboardCommand).
 */
package org.eclipse.emf.edit.ui.action;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.CutToClipboardCommand;

/**
 * Cuts the selected objects to the clipboard.
 */
public class CutAction extends CommandActionHandler
{
    public CutAction()
    {
        super("Cu&t");
    }

    @Override
    protected Command createCommand(Collection<Object> selection)
    {
        return CutToClipboardCommand.create(domain, selection);
    }
}
