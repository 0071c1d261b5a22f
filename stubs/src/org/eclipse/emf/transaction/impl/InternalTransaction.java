/* Stand-in for EMF Transaction's InternalTransaction (org.eclipse.emf.transaction.impl), which no registry serves:
 * a transaction opened by InternalTransactionalEditingDomain.startTransaction. */
package org.eclipse.emf.transaction.impl;

import org.eclipse.emf.transaction.RollbackException;

/**
 * An open transaction: commit keeps its changes, rollback reverts them.
 */
public interface InternalTransaction
{
	/** Keeps the changes made since the transaction started and closes it. */
	void commit() throws RollbackException;

	/** Reverts the changes made since the transaction started, including those of commands, and closes it. */
	void rollback();
}
