/*
 * Stand-in for EMF's PasteAction (bundle org.eclipse.emf.edit.ui), which no registry serves:
 * pastes the editing domain's clipboard into the one selected object (PasteFromClipboardCommand).
 */
package org.eclipse.emf.edit.ui.action;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.command.PasteFromClipboardCommand;

/**
 * Pastes the clipboard into the selected object.
 */
public class PasteAction extends CommandActionHandler
{
    public PasteAction()
    {
        super("&Paste");
    }

    @Override
    protected Command createCommand(Collection<Object> selection)
    {
        return selection.size() == 1 ? PasteFromClipboardCommand.create(domain, selection.iterator().next(), null) : UnexecutableCommand.INSTANCE;
    }
}
