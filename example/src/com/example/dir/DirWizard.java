package com.example.dir;

import com.zenriza.md.ui.editor.ui.MdWizard;

/**
 * The wizard of the directory levels: reverses a directory into the node, see {@link DirWizardPage}.
 */
public class DirWizard extends MdWizard
{
	private DirWizardPage page;

	public DirWizard()
	{
		this(false);
	}

	/** In creation, the wizard of a new metadata file. */
	public DirWizard(boolean creation)
	{
		super(creation);
		setWindowTitle(creation ? "New directory metadata" : "Reverse a directory");
	}

	@Override
	public void addPages()
	{
		page = new DirWizardPage(getNode());
		addPage(page);
	}

	@Override
	public boolean performFinish()
	{
		try
		{
			page.finish();
			return true;
		}
		catch (Exception exception)
		{
			page.setErrorMessage(exception.getMessage());
			return false;
		}
	}
}
