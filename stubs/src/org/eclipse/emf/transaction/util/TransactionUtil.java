/* Stand-in for EMF Transaction's TransactionUtil (org.eclipse.emf.transaction.util), which no registry serves:
 * finds the transactional editing domain of a model object through EMF Edit's editing domain lookup. */
package org.eclipse.emf.transaction.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Static helpers for transactional editing domains.
 */
public class TransactionUtil
{
	/** The transactional editing domain of the object's resource set, or null when it has none. */
	public static TransactionalEditingDomain getEditingDomain(EObject eObject)
	{
		EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(eObject);
		return domain instanceof TransactionalEditingDomain ? (TransactionalEditingDomain)domain : null;
	}
}
