/*
 * Stand-in for EMF's CreateSiblingAction (bundle org.eclipse.emf.edit.ui), which no registry serves:
 * creates, in the parent of the one selected object, the sibling a new-child descriptor describes (CreateChildCommand).
 */
package org.eclipse.emf.edit.ui.action;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;

/**
 * Creates a sibling of the selected object.
 */
public class CreateSiblingAction extends StaticSelectionCommandAction
{
    protected Object descriptor;

    /**
     * Creates the action for the descriptor (from EditingDomain.getNewChildDescriptors(null, sibling)) on the selection in the editor.
     */
    public CreateSiblingAction(IEditorPart editorPart, ISelection selection, Object descriptor)
    {
        super(editorPart);
        this.descriptor = descriptor;
        configureAction(selection);
    }

    @Override
    protected Command createActionCommand(EditingDomain editingDomain, Collection<Object> collection)
    {
        if (collection.size() == 1)
        {
            Object owner = editingDomain.getParent(collection.iterator().next());
            if (owner != null)
            {
                return CreateChildCommand.create(editingDomain, owner, descriptor, collection);
            }
        }
        return UnexecutableCommand.INSTANCE;
    }
}
