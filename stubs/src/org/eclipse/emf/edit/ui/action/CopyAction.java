/*
 * Stand-in for EMF's CopyAction (bundle org.eclipse.emf.edit.ui), which no registry serves:
 * copies the selected objects to the editing domain's clipboard (CopyToClipboardCommand).
 */
package org.eclipse.emf.edit.ui.action;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.CopyToClipboardCommand;

/**
 * Copies the selected objects to the clipboard.
 */
public class CopyAction extends CommandActionHandler
{
    public CopyAction()
    {
        super("&Copy");
    }

    @Override
    protected Command createCommand(Collection<Object> selection)
    {
        return CopyToClipboardCommand.create(domain, selection);
    }
}
