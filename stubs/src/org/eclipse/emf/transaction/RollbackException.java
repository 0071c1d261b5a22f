/* Stand-in for EMF Transaction's RollbackException (org.eclipse.emf.transaction), which no registry serves:
 * the checked exception that InternalTransaction.commit() declares. */
package org.eclipse.emf.transaction;

/**
 * Signals that a transaction could not commit and was rolled back.
 */
public class RollbackException extends Exception
{
	private static final long serialVersionUID = 1L;
}
