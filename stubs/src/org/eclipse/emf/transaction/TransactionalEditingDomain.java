/* Stand-in for EMF Transaction's TransactionalEditingDomain (org.eclipse.emf.transaction), which no registry serves:
 * an EMF editing domain whose model changes can be grouped in transactions (see InternalTransactionalEditingDomain). */
package org.eclipse.emf.transaction;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.impl.TransactionalEditingDomainImpl;

/**
 * An editing domain that TransactionUtil finds from any object of its resource set.
 */
public interface TransactionalEditingDomain extends EditingDomain
{
	/** Detaches the domain from its resource set and releases its adapter factory and command stack. */
	void dispose();

	/**
	 * Creates transactional editing domains.
	 */
	interface Factory
	{
		/** The shared factory. */
		Factory INSTANCE = new TransactionalEditingDomainImpl.FactoryImpl();

		/** Creates a domain over a new resource set. */
		TransactionalEditingDomain createEditingDomain();

		/** Creates a domain over the given resource set. */
		TransactionalEditingDomain createEditingDomain(ResourceSet resourceSet);
	}
}
