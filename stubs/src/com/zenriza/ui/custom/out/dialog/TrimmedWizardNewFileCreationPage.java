/*
 * Stand-in for the designer's TrimmedWizardNewFileCreationPage (com.zenriza.ui.custom.out.dialog), which no
 * registry serves: the platform's new-file page without its advanced section (no linked files), so the new
 * file is always a plain file of the workspace.
 */
package com.zenriza.ui.custom.out.dialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * A new-file page without the "Advanced" linked-resource section.
 */
public class TrimmedWizardNewFileCreationPage extends WizardNewFileCreationPage
{
    private String forcedName;

    public TrimmedWizardNewFileCreationPage(String pageName, IStructuredSelection selection)
    {
        super(pageName, selection);
    }

    /** Creates no advanced section. */
    @Override
    protected void createAdvancedControls(Composite parent)
    {
    }

    /** No link to validate: the file is never linked. */
    @Override
    protected IStatus validateLinkedResource()
    {
        return Status.OK_STATUS;
    }

    /** No link target: the file is created in the workspace. */
    @Override
    protected void createLinkTarget()
    {
    }

    /** Keeps the file name given by setFileName, whatever is typed. */
    public void shouldForceName()
    {
        forcedName = "";
    }

    @Override
    public void setFileName(String value)
    {
        super.setFileName(value);
        if (forcedName != null)
        {
            forcedName = value;
        }
    }

    @Override
    public String getFileName()
    {
        return forcedName == null || forcedName.isEmpty() ? super.getFileName() : forcedName;
    }
}
