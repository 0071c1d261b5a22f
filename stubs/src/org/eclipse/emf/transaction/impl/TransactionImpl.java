/* Stand-in for EMF Transaction's TransactionImpl (org.eclipse.emf.transaction.impl), which no registry serves:
 * records the changes of the domain's resource set with an EMF ChangeRecorder, to revert them on rollback. */
package org.eclipse.emf.transaction.impl;

import org.eclipse.emf.ecore.change.util.ChangeRecorder;
import org.eclipse.emf.transaction.RollbackException;

/**
 * A transaction of a TransactionalEditingDomainImpl.
 */
class TransactionImpl implements InternalTransaction
{
	private final TransactionalEditingDomainImpl.TransactionCommandStack commandStack;

	/** The command stack's top index when the transaction started. */
	private final int top;

	private final ChangeRecorder recorder;

	TransactionImpl(TransactionalEditingDomainImpl domain)
	{
		commandStack = (TransactionalEditingDomainImpl.TransactionCommandStack)domain.getCommandStack();
		top = commandStack.getTop();
		recorder = new ChangeRecorder(domain.getResourceSet());
	}

	@Override
	public void commit() throws RollbackException
	{
		recorder.dispose();
	}

	@Override
	public void rollback()
	{
		recorder.endRecording().apply();
		recorder.dispose();
		commandStack.discardAbove(top);
	}
}
