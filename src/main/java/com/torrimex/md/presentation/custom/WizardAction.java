/*
 * Runs a configuration wizard for a node of a given level, either on an existing child node or on
 * a new node it first creates under a parent. Callers set the parent or the child before run. When
 * the active-transaction preference is on, node creation and every wizard edit share one
 * transaction, committed when the wizard ends with OK and rolled back otherwise. After a rollback,
 * the active editor's property views are refreshed so they stop showing the discarded values.
 */
package com.torrimex.md.presentation.custom;

import com.zenriza.md.ui.editor.preference.MdPreferenceConstants;
import com.zenriza.md.ui.editor.ui.MdWizard;
import com.zenriza.ui.custom.out.PropertiesBrowserPage;
import com.semarchy.xdi.designer.core.services.IEvaluationConfigurationService;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.torrimex.md.MdNode;
import com.torrimex.md.MdPackage;
import com.torrimex.md.presentation.MdEditorPlugin;
import com.torrimex.md.util.MdFactoryHelper;
import com.torrimex.md.util.MdNodeInitializer;
import com.torrimex.tech.Level;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.InternalTransaction;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class WizardAction extends Action {

	/**
	 * @uml.property  name="configuration"
	 */
	private String configuration;

	/**
	 * @uml.property  name="parent"
	 * @uml.associationEnd
	 */
	private MdNode parent;

	/**
	 * @uml.property  name="child"
	 * @uml.associationEnd
	 */
	private MdNode child;

	/**
	 * @uml.property  name="level"
	 * @uml.associationEnd
	 */
	private Level level;

	/**
	 * @uml.property  name="parent"
	 */
	public void setParent(MdNode parent) {
		this.parent = parent;
	}

	/**
	 * @uml.property  name="child"
	 */
	public void setChild(MdNode child) {
		this.child = child;
	}

	public WizardAction(Level level) {
		super();
		this.level = level;
	}

	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	/**
	 * Subclasses may override this to supply another wizard; this default looks the wizard up from
	 * the level passed to the constructor.
	 */
	protected MdWizard createWizard(Level lvl) throws Exception {
		return MdWizard.retrieveWizard(level);
	}



	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		MdNode node = child;
		// The editing domain comes from the child if it is set, otherwise from the parent, so at
		// least one of them must be set.
		TransactionalEditingDomain ted = TransactionUtil.getEditingDomain(node != null ? node
				: parent);

		// Keep transaction open on wizard
		InternalTransactionalEditingDomain internalDomain = (InternalTransactionalEditingDomain) ted;
		InternalTransaction tx = null;
		if (MdPreferenceConstants
				.getBoolean(MdPreferenceConstants.P_ACTIVE_TRANSACTION)) {
			try {
				// The transaction is started before the node is created, so the creation below is
				// rolled back together with the wizard's changes.
				tx = internalDomain.startTransaction(false, null);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// The idea here is to create the MdNode first, then pass to the wizard
		// to be configured
		if (node == null && parent != null) {
			node = MdFactoryHelper.createMdNode(level.getCode());
			// The anonymous command needs an unchanging copy, since node is reassigned in this
			// block.
			final MdNode n = node;
			CompoundCommand cc = new CompoundCommand();
			// Create the Node and add it to the Parent
			cc.append(new AddCommand(ted, parent, MdPackage.eINSTANCE.getMdNode_Node(), node));
			// Initialize the node
			cc.append(new RecordingCommand(ted) {
				@Override
				protected void doExecute() {
					MdNodeInitializer.initialize(n, parent);
				}
			});
			ted.getCommandStack()
					.execute(cc);

		}

		MdWizard wizard = null;
		try {
			wizard = createWizard(level);
		} catch (Exception ex) {
			MessageDialog.openError(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(),
					Messages.WizardAction_0,
					Messages.WizardAction_1 + ex.getMessage());
			MdEditorPlugin
					.getPlugin()
					.getLog()
					.log(new Status(IStatus.ERROR,
							"com.zenriza.md.ui.editor", ex.getMessage(), ex));
		}
		// 1 equals Dialog.CANCEL (OK is 0), so when no wizard could be built the outcome counts as
		// cancelled and an open transaction is rolled back.
		int result = 1;

		if (wizard != null) {
			wizard.setConfiguration(E4InjectorHelper.getService(IEvaluationConfigurationService.class)
					.getCurrentConfigurationName());
			// The wizard receives either the existing child or the node just created above.
			wizard.setNode(node);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), wizard);
			result = dialog.open();
		}

		if (MdPreferenceConstants
				.getBoolean(MdPreferenceConstants.P_ACTIVE_TRANSACTION)) {
			if (result == Dialog.OK) {
				try {
					tx.commit();
				} catch (RollbackException e) {
					e.printStackTrace();
					MessageDialog.openError(PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell(),
							Messages.WizardAction_0, e.getMessage());
				}
			} else {
				// The rollback also undoes a node created above; open property views can still
				// show the old values, hence the refreshes below.
				tx.rollback();
				// Refresh the tabbed property sheet if needed
				IEditorPart p = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage()
						.getActiveEditor();
				IPropertySheetPage sheet = p.getAdapter(IPropertySheetPage.class);
				// The tabbed sheet is refreshed only if its control exists, is not disposed and a
				// tab is showing.
				if (sheet instanceof TabbedPropertySheetPage
						&& sheet.getControl() != null
						&& !sheet.getControl().isDisposed()
						&& ((TabbedPropertySheetPage) sheet).getCurrentTab() != null) {
					((TabbedPropertySheetPage) sheet).refresh();
				}
				// Refresh the embedded properties page if needed
				PropertiesBrowserPage embededPropsPage = p.getAdapter(PropertiesBrowserPage.class);
				if (embededPropsPage != null
						&& embededPropsPage.getControl() != null
						&& !embededPropsPage.getControl().isDisposed()) {
					embededPropsPage.refresh();
				}
			}
		}
	}


}
