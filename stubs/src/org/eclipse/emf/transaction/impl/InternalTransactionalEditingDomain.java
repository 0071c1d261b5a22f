/* Stand-in for EMF Transaction's InternalTransactionalEditingDomain (org.eclipse.emf.transaction.impl), which no
 * registry serves: lets callers open a transaction that they commit or roll back themselves. */
package org.eclipse.emf.transaction.impl;

import java.util.Map;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * A transactional editing domain that starts transactions on demand.
 */
public interface InternalTransactionalEditingDomain extends TransactionalEditingDomain
{
	/** Starts recording every change of the resource set, commands included, until commit() or rollback(). */
	InternalTransaction startTransaction(boolean readOnly, Map<?, ?> options) throws InterruptedException;
}
