/* Stand-in for EMF Transaction's TransactionalEditingDomainImpl (org.eclipse.emf.transaction.impl), which no registry
 * serves: an EMF AdapterFactoryEditingDomain over the registered item providers, linked to its resource set. */
package org.eclipse.emf.transaction.impl;

import java.util.Map;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * The transactional editing domain: its resource set carries an IEditingDomainProvider adapter leading back to it.
 */
public class TransactionalEditingDomainImpl extends AdapterFactoryEditingDomain implements InternalTransactionalEditingDomain
{
	/** The adapter that links the resource set to this domain. */
	private final Adapter domainLink = new EditingDomainProvider(this);

	public TransactionalEditingDomainImpl(ResourceSet resourceSet)
	{
		super(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE), new TransactionCommandStack(), resourceSet);
		resourceSet.eAdapters().add(domainLink);
	}

	/** Starts a transaction; readOnly and options are not used: the changes are recorded either way. */
	@Override
	public InternalTransaction startTransaction(boolean readOnly, Map<?, ?> options) throws InterruptedException
	{
		return new TransactionImpl(this);
	}

	@Override
	public void dispose()
	{
		getResourceSet().eAdapters().remove(domainLink);
		getCommandStack().flush();
		((ComposedAdapterFactory)getAdapterFactory()).dispose();
	}

	/**
	 * The command stack, which forgets the commands whose changes a transaction rollback reverted.
	 */
	static class TransactionCommandStack extends BasicCommandStack
	{
		/** The index of the command that undo would undo next (-1 for none). */
		int getTop()
		{
			return top;
		}

		/** Goes back to the given top index, dropping the commands above it; the ones below stay undoable. */
		void discardAbove(int mark)
		{
			if (commandList.size() <= mark)
			{
				// Commands below the mark were replaced meanwhile: no history matches the model any more.
				flush();
				saveIndex = -2;
				return;
			}
			while (commandList.size() > mark + 1)
			{
				commandList.remove(commandList.size() - 1).dispose();
			}
			top = mark;
			mostRecentCommand = null;
			if (saveIndex > mark)
			{
				saveIndex = -2;
			}
			notifyListeners();
		}
	}

	/**
	 * Creates TransactionalEditingDomainImpl instances.
	 */
	public static class FactoryImpl implements TransactionalEditingDomain.Factory
	{
		@Override
		public TransactionalEditingDomain createEditingDomain()
		{
			return createEditingDomain(new ResourceSetImpl());
		}

		@Override
		public TransactionalEditingDomain createEditingDomain(ResourceSet resourceSet)
		{
			return new TransactionalEditingDomainImpl(resourceSet);
		}
	}
}
