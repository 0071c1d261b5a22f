/*
 * Opens a property dialog for the first selected MdNode, built from the property pages declared on
 * that node's level. Each declared page class is loaded by name, kept only if it reports itself
 * available for the node, and registered in a preference manager that the dialog displays. When
 * the active-transaction preference is on, one transaction stays open around the modal dialog.
 * Every edit made through the pages is then committed on OK or rolled back otherwise.
 */
package com.torrimex.md.presentation.custom;

import com.zenriza.md.ui.editor.preference.MdPreferenceConstants;
import com.zenriza.md.ui.editor.ui.MdPropertyPage;
import com.semarchy.xdi.designer.core.services.IEvaluationConfigurationService;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.torrimex.md.MdNode;
import com.torrimex.md.custom.Util;
import com.torrimex.tech.Level;
import com.torrimex.tech.PropertyPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.impl.InternalTransaction;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.dialogs.PropertyDialog;
import org.osgi.framework.BundleException;

public class PropertyPageAction extends Action
{
	private ISelection selection;

	public PropertyPageAction(ISelection selection)
	{
		super();
		this.selection = selection;
		setText(Messages.PropertyPageAction_0);
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run()
	{
		if(selection instanceof IStructuredSelection)
		{
			IStructuredSelection ss = (IStructuredSelection)selection;
			// Only the first element is used; any other kind of selection leaves the action doing
			// nothing.
			if(ss.getFirstElement() instanceof MdNode)
			{
				MdNode node = (MdNode)ss.getFirstElement();
				Level level = node.getLevel();

				// Create the preferences manager
				PreferenceManager mgr = new PreferenceManager();
				List<String> listId = new ArrayList<>();
				for (Iterator<PropertyPage> iterator = level.getPropertyPage().iterator(); iterator.hasNext();)
				{
					PropertyPage pp = iterator.next();

					MdPropertyPage page = null;

					 // An empty bundle or class name is treated as absent, and a page without a
					 // class name is skipped.
					 String bundleName = pp.getBundleName().equals("") ? null : pp.getBundleName();
					 String className = pp.getClassName().equals("") ? null : pp.getClassName();
					 pp.getPageName();

					 if(className != null)
					 {
						 try
						 {
							// Loading errors are printed and leave page null, so that declared
							// page is dropped and the dialog still opens with the rest.
							page = (MdPropertyPage)Util.retrieveMethod(className, bundleName);
							if(page.isAvailable(node)) {
								listId.add(page.getClass().getName());
							}
							else {
								page = null;
							}
						} catch (ClassNotFoundException e)
						{
							e.printStackTrace();
						} catch (InstantiationException e)
						{
							e.printStackTrace();
						} catch (IllegalAccessException e)
						{
							e.printStackTrace();
						} catch (BundleException e)
						{
							e.printStackTrace();
						}
					}
					if(page != null)
					{
						// Each page gets the node, the current evaluation configuration name and
						// the declared page name as its title. It is then appended at the root, so
						// pages appear in declaration order.
						page.setMdNode(node);
						page.setConfiguration(E4InjectorHelper.getService(IEvaluationConfigurationService.class).getCurrentConfigurationName());
						page.setTitle(pp.getPageName());
						page.setElement(node);
						PreferenceNode preferenceNode = new PreferenceNode("1", page);
						mgr.addToRoot(preferenceNode);

					}
				}

				PropertyDialog dialog = new PropertyDialog(Display.getCurrent().getActiveShell(), mgr, selection);
				// create() builds the shell, which setMessage and getShell below need; the
				// transaction is started only after the dialog exists.
				dialog.create();
				dialog.setMessage(""); //$NON-NLS-1$

				//Keep transaction open on property page
				InternalTransactionalEditingDomain internalDomain = (InternalTransactionalEditingDomain)TransactionUtil.getEditingDomain(node);
				InternalTransaction tx = null;
				if(MdPreferenceConstants.getBoolean(MdPreferenceConstants.P_ACTIVE_TRANSACTION))
				{
					try {
						// A read-write transaction (not read-only, no options) on the node's
						// editing domain stays open while the modal dialog runs.
						tx = internalDomain.startTransaction(false, null);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				dialog.getShell().setText(Messages.PropertyPageAction_5);
				int result = dialog.open();
				if(MdPreferenceConstants.getBoolean(MdPreferenceConstants.P_ACTIVE_TRANSACTION))
				{
					// OK commits the collected changes; Cancel or closing the dialog rolls them
					// all back. A commit that fails validation raises RollbackException, which is
					// shown in an error dialog using the property dialog's title.
					if(result == Dialog.OK)
					{
						try
						{
							tx.commit();
						}
						catch (RollbackException e)
						{
							e.printStackTrace();
							MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.PropertyPageAction_5, e.getMessage());
						}
					}
					else
					{
									tx.rollback();
					}
				}
			}
		}
	}




}
