/* Stand-in for EMF Transaction's RecordingCommand (org.eclipse.emf.transaction), which no registry serves:
 * records with an EMF ChangeRecorder what doExecute() changes in the domain's resource set, to undo and redo it. */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;

/**
 * A command whose changes are whatever doExecute() does to the models of the editing domain.
 */
public abstract class RecordingCommand extends AbstractCommand
{
	private final TransactionalEditingDomain domain;

	/** The changes of the last execute, undo or redo, reversed: applying it goes the other way. */
	private ChangeDescription change;

	public RecordingCommand(TransactionalEditingDomain domain)
	{
		this.domain = domain;
	}

	/** Makes the changes of the command. */
	protected abstract void doExecute();

	@Override
	protected boolean prepare()
	{
		return true;
	}

	@Override
	public void execute()
	{
		ChangeRecorder recorder = new ChangeRecorder(domain.getResourceSet());
		try
		{
			doExecute();
		}
		finally
		{
			change = recorder.endRecording();
			recorder.dispose();
		}
	}

	@Override
	public void undo()
	{
		change.applyAndReverse();
	}

	@Override
	public void redo()
	{
		change.applyAndReverse();
	}
}
