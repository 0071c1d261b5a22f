/*
 * Stand-in for EMF's CreateSiblingAction (bundle org.eclipse.emf.edit.ui), which no registry serves:
 * creates, in the parent of the one selected object, the sibling a new-child descriptor describes (CreateChildCommand).
 */
package org.eclipse.emf.edit.ui.action;

import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;

/**
 * Creates a sibling of the selected object.
 */
public class CreateSiblingAction extends CreateChildAction
{
    /**
     * Creates the action for the descriptor (from EditingDomain.getNewChildDescriptors(null, sibling)) on the selection in the editor.
     */
    public CreateSiblingAction(IEditorPart editorPart, ISelection selection, Object descriptor)
    {
        super(editorPart, selection, descriptor);
    }

    /**
     * The new sibling goes into the parent of the selected object.
     */
    @Override
    protected Object getOwner(EditingDomain editingDomain, Object selected)
    {
        return editingDomain.getParent(selected);
    }
}
