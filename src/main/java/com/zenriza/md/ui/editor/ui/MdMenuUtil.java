package com.zenriza.md.ui.editor.ui;

import com.semarchy.xdi.designer.core.models.MetaDataLinkCapability;
import com.semarchy.xdi.designer.core.services.IEvaluationConfigurationService;
import com.semarchy.xdi.designer.core.services.IXPathEvaluationService;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.torrimex.md.IMdNode;
import com.torrimex.md.MdNode;
import com.torrimex.md.custom.IExecute;
import com.torrimex.md.custom.Util;
import com.torrimex.md.custom.exception.ExecuteException;
import com.torrimex.md.presentation.custom.PropertyPageAction;
import com.torrimex.md.presentation.custom.WizardAction;
import com.torrimex.md.provider.MdEditPlugin;
import com.torrimex.tech.Level;
import com.torrimex.tech.Parameter;
import com.torrimex.tech.ParameterType;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * Menu Util class to return the appropriate Actions from a selected MdNode object.
 *
 */
public class MdMenuUtil {
	
	public static String lastXpathExpression = "mdj:xpath(.,'<ENTER_CODE>')";
	
	/**
	 * Computes a <code>PropertyPageAction</code> instance
	 * on the current selection.
	 */
	public static IAction getPropertyPageAction(ISelection selection) {
		if (selection instanceof IStructuredSelection && (((IStructuredSelection) selection).getFirstElement() instanceof MdNode)) {
			MdNode node = (MdNode) ((IStructuredSelection) selection).getFirstElement();
			// An action is returned only when the level defines at least one property page.
			// Otherwise, and for any selection whose first element is not an MdNode, the result is
			// null.
			if (node.getLevel() != null && node.getLevel().getPropertyPage().size() > 0) {
				return new PropertyPageAction(selection);
			}
		}
		return null;
	}

	/**
	 * Computes a <code>WizardAction</code> instance
	 * on the current selection.
	 */
	public static IAction getWizardAction(ISelection selection) {

		if ((selection instanceof IStructuredSelection) && (((IStructuredSelection) selection).getFirstElement() instanceof MdNode)) {
			MdNode node = (MdNode) ((IStructuredSelection) selection).getFirstElement();
			// A wizard is offered only for nodes that are not sub-metadata child files and whose
			// level names a non-empty wizard class.
			if (! node.isSubMetaDataChildFile() && node.getLevel() != null && node.getLevel().getWizardClass() != null && !node.getLevel().getWizardClass().equals("")) {
				WizardAction wa = new WizardAction(node.getLevel());
				wa.setChild(node);
				wa.setText(Messages.bind(Messages.MdMenuUtil_2, node.getLevel().getDisplayName()));
				// With no icon code, the action is left without an image.
				if (node.getLevel().getIcon() != null && !node.getLevel().getIcon().equals("") ) {
					Object iconURL = node.getLevel().getIconURL();
					ImageDescriptor id = ExtendedImageRegistry.getInstance().getImageDescriptor(iconURL);
					wa.setImageDescriptor(id);
				}
				return wa;

			}
		}

		return null;
	}

	/**
	 * Computes a <code>IAction</code> instances
	 * on the current selection.
	 */
	public static List<IAction> getChangeToAction(ISelection selection) {

		IAction action;
		final List<IAction> list=new ArrayList<IAction>();

		if ((selection instanceof IStructuredSelection) && (((IStructuredSelection) selection).getFirstElement() instanceof MdNode)) {
			final MdNode node = (MdNode) ((IStructuredSelection) selection).getFirstElement();
			// One action is created per allowed target level. Each action captures its own node
			// and level.
			for (final Level level : node.getChangeToLevel())
			{
				action=new Action(){
					@Override public void run() {
						super.run();
						try {
							// If the type change is inconsistent, the user is asked whether to
							// force it. Declining leaves the node unchanged.
							node.setDefTypeWithTransaction(level.getCode());
						} catch (IMdNode.InconsistencyException e) {
							if(MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.MdMenuUtil_5,
									e.getMessage()+Messages.MdMenuUtil_6))
							{
								
								node.forceDefTypeWithTransaction(level.getCode());
							}
						}
					}
				};
				action.setText(level.getDisplayName());
				list.add(action);
			}
			return list;
		}
		return list;
	}

	/**
	 * Computes a <code>WizardAction</code> for each
	 * possible child to create.
	 *
	 *@param allowSameLebel If true, actions for creation of nodes with same MD Level will be returned.
	 */
	public static List<IAction> getCreateChildWizard(ISelection selection, boolean allowSameLebel) {
		List<IAction> list=new ArrayList<IAction>();

		if ((selection instanceof IStructuredSelection) && (((IStructuredSelection) selection).getFirstElement() instanceof MdNode)) {
			MdNode node = (MdNode) ((IStructuredSelection) selection).getFirstElement();
			for (Level level : node.getChildrenLevel()) {
				// Levels are compared by identity. A child of the node's own level is offered only
				// when allowSameLebel is true.
				if (level.getWizardClass() != null && !level.getWizardClass().equals("") && (level != node.getLevel() || 
						(level == node.getLevel() && allowSameLebel))) {
					WizardAction wa = new WizardAction(level);
					wa.setParent(node);
					wa.setText(Messages.bind(Messages.MdMenuUtil_2, level.getDisplayName()));
					list.add(wa);
					if (level.getIcon() != null && !level.getIcon().equals("") ) {
						Object iconURL = level.getIconURL();
						ImageDescriptor id = ExtendedImageRegistry.getInstance().getImageDescriptor(iconURL);
						wa.setImageDescriptor(id);
					}
				}
			}
			return list;

		}

		return list;
	}


	/**
	 * Generate Actions to execute on the selected MdNodes.
	 *
	 * @param mdNode Corresponding MetaDataLink Object of the selectedMdNode.
	 * @param shell Current shell.
	 * @param getEditableAction If true, the generated Actions must be allowed to execute on editable MD to be included.
	 * @param disable If true, actions are disable by default (cannot be executed).
	 *
	 */
	public static Collection<IAction> getExecutableAction(MetaDataLinkCapability mdNode, Shell shell, boolean getEditableAction, boolean disable) {
		List<MetaDataLinkCapability> list = new ArrayList<MetaDataLinkCapability>();
		// A null node yields an empty collection.
		if (mdNode!=null) list.add(mdNode);
		return getExecutableAction(list, shell, getEditableAction, disable);
	}

	/**
	 * Generate Actions to execute on the selected MdNodes.
	 *
	 * @param nodes List of corresponding MetaDataLink Objects of the selected MdNode.
	 * @param shell Current shell.
	 * @param getEditableAction If true, the generated Actions must be allowed to execute on editable MD to be included.
	 * @param disable If true, actions are disable by default (cannot be executed).
	 *
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Collection<IAction> getExecutableAction(List<MetaDataLinkCapability> nodes,final Shell shell, final boolean getEditableAction, final boolean disable)
	{

		final List<IAction> list=new ArrayList<IAction>();
		if (nodes != null && nodes.size() > 0) {

			// Prepare list of Action to process
			List<com.torrimex.tech.Action> actionList = new ArrayList<com.torrimex.tech.Action>();
			List<WeakReference<MetaDataLinkCapability>> nodeRefs = new ArrayList<WeakReference<MetaDataLinkCapability>>();
			for (MetaDataLinkCapability c : nodes) {
				List<com.torrimex.tech.Action> actions = new ArrayList<com.torrimex.tech.Action>();
				try {
					// Actions are intersected across the selection. The first node seeds the list
					// and each later node keeps only the shared ones (by equals). For example,
					// {X,Y} and {Y,Z} give {Y}. A node whose actions cannot be read contributes an
					// empty list, so nothing is offered.
					actions.addAll(((MdNode)c.getMetaDataLinkBaseRef()).getExecutableAction());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (nodeRefs.isEmpty()) {
					actionList.addAll(actions);
				} else {
					actionList.retainAll(actions);
				}

				// Weak references keep these menu actions from holding selected nodes alive.
				// Collected nodes are skipped when the action runs.
				nodeRefs.add(new WeakReference(c));
			}

			// Add editable or not actions
			if (actionList!=null)
				for(final com.torrimex.tech.Action techAction:actionList)
				{
					// An action is kept when editable actions are requested, or when its modifying
					// flag is unset or false.
					if (getEditableAction || !techAction.isSetModificatingAction() || !techAction.isModificatingAction()) {
						Bundle bundle = null;
						IAction action = null;
						try {
							bundle = Platform.getBundle(techAction.getBundleName());
							// Loading the class up front means a missing bundle or class fails
							// here and is caught below, so no action is offered for it.
							bundle.loadClass(techAction.getClassName());
							action=new Action() {
								@Override
								public boolean isEnabled() {

									// The enabled state is fixed when the action is built and
									// never changes afterwards.
									return !disable;
								}
								
								@Override
								public void run() {
									Object executor = null;
									try {
										// The executor is resolved on every run. If resolving
										// fails it stays null and nothing is executed, though the
										// console is still cleared and any xpath is still
										// evaluated.
										executor = Util.retrieveMethod(techAction.getClassName(), techAction.getBundleName());
									} catch (ClassNotFoundException e1) {
										e1.printStackTrace();
									} catch (InstantiationException e1) {
										e1.printStackTrace();
									} catch (IllegalAccessException e1) {
										e1.printStackTrace();
									} catch (BundleException e1) {
										e1.printStackTrace();
									}
									// The console is cleared once per run, before the nodes are
									// processed, so output from every node accumulates.
									com.zenriza.ui.custom.out.Util.findConsole(Messages.MdMenuUtil_30).clearConsole();
									for (WeakReference<MetaDataLinkCapability> ref : nodeRefs) {
										MetaDataLinkCapability first = ref.get();
										if (first == null) continue;

										String xpathResult = null;	
										// Prepare xpath expression value
										if (techAction.getXpathExpression()!=null && !techAction.getXpathExpression().trim().isEmpty())
										{
											String expression = techAction.getXpathExpression();
											expression = "//*[@id='"+first.getMetaDataLinkId()+"']/"+expression;
											String current = "//*[";
											try {
												for (int i = 0; i < nodeRefs.size(); i++) {
													if (i > 0) {
														current += " or ";
													}
													current += "@id='"+((MdNode)nodeRefs.get(i).get().getMetaDataLinkRef()).getId()+"'";
												}
											}catch (Exception e) {
												// If any selected node has been collected, building
												// the predicate fails and this break ends the run
												// for all remaining nodes, not just this one.
												break;
											}
											current += "]";
											expression = expression.replace("$current",current);

											try{
												IXPathEvaluationService xpathEvaluationService = E4InjectorHelper.getService(IXPathEvaluationService.class);
												xpathResult = xpathEvaluationService.evaluate(first.getMetaDataLinkRef().eResource().getURI(), expression,null);

											}catch(Exception e){
												MessageDialog.openInformation(
														PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
														"XPath Evaluation",Messages.MdMenuUtil_21);
												// A failed evaluation shows a dialog and stops
												// processing of all remaining nodes.
												break;
											}

										}

										// Retrieve the current evaluation configuration

										IEvaluationConfigurationService configurationService = E4InjectorHelper.getService(IEvaluationConfigurationService.class);
										String conf = configurationService.getCurrentConfigurationName();
										if (executor != null) {

											MdNode context = (MdNode) first;
											// Prepare Context of the Node if Context is filled
											if (techAction.getXpathContext()!=null&& !techAction.getXpathContext().isEmpty() ) {
												String expression = techAction.getXpathContext();
												String precExpression = "";
												Object newContext = null;
												// A String result is treated as a further expression
												// and evaluated in turn. The loop stops on the first
												// non-String element, an empty or non-list result,
												// an evaluation error, or when an expression yields
												// itself.
												while (newContext==null && !precExpression.equals(expression)) {
													try{
														// Evaluation of the new parent
														Object ret = context.evaluateMdSet(expression);
														// Generate New context of the node executor 
														if (ret instanceof List) {
															List ls = (List)ret;
															if (ls.size()>0) {
																if (ls.get(0) instanceof String) {
																	// Result is a new expression to evaluate
																	precExpression = expression;
																	expression = (String) ((List)ret).get(0);
																} else {
																	newContext = ((List)ret).get(0);
																}

															} else {
																break;
															}
														} else {
															break;
														}
													} catch (XPathExpressionException e) {
														Logger log = Logger.getLogger(getClass().getName());
														log.log(java.util.logging.Level.WARNING,"Exception while evaluate Md",e);
														break;
													}	
												}
												// Only an MdNode result replaces the context.
												// Anything else leaves the selected node as context.
												if (newContext instanceof MdNode) {
													context = (MdNode)newContext;
												}
											}
											// Run the Execute Class with parameters if there are any or if an XPath result is available
											Object result = null;
											// The executor receives a map only when there are
											// parameters or an xpath result. Otherwise it receives
											// null, not an empty map.
											if (techAction.getParameter().size()>0 || xpathResult!=null) {

												HashMap<String, String> map = new HashMap<String, String>();
												Iterator<Parameter> it = techAction.getParameter().iterator();
												while (it.hasNext()) {
													Parameter p = it.next();	
													String value = p.getValue();
													if (p.getType()==ParameterType.XPATH) {
														try {
															// XPATH parameters are evaluated against the
															// possibly redirected context. On any failure,
															// including a non-String result, the raw expression
															// is kept as the value.
															value = (String) context.evaluate(p.getValue());
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
													// With duplicate parameter names, the later value
													// wins.
													map.put(p.getName(), value);
												}
												// This is put after the parameters, so it overrides
												// a parameter named xPathResult.
												if (xpathResult!=null) map.put("xPathResult", xpathResult);
												try{
													result = ((IExecute) executor).run(context, conf, map);
												}catch(ExecuteException e){
													// Execution failures are shown and logged. The
													// result stays null, so nothing is printed.
													StatusManager.getManager().handle(new Status(IStatus.ERROR,"com.zenriza.md.ui.out",Messages.MdMenuUtil_27+techAction.getDisplayName(),e),StatusManager.SHOW | StatusManager.LOG);
												}
											}
											else {
												try{
													result = ((IExecute) executor).run(context, conf, null);
												}catch(ExecuteException e){
													StatusManager.getManager().handle(new Status(IStatus.ERROR,"com.zenriza.md.ui.out",Messages.MdMenuUtil_29+techAction.getDisplayName(),e),StatusManager.SHOW | StatusManager.LOG);
												}
											}
											// Only String results are written to the console,
											// which is brought to front first.
											if (result instanceof String) {
												MessageConsole m = com.zenriza.ui.custom.out.Util.findConsole(Messages.MdMenuUtil_30);
												m.activate();
												try(MessageConsoleStream stream = m.newMessageStream()){
													stream.println((String) result);
												} catch (IOException e) {
													Logger log = Logger.getLogger(getClass().getName());
													log.log(java.util.logging.Level.WARNING,"Exception while closing stream",e);
												}
											}

										}

									}
								}
							};
						}catch(Exception e){
							e.printStackTrace();
						}
						if (action!=null)
						{
							action.setText(techAction.getDisplayName());
							list.add(action);
						}
					}
				}
		}
		return list;
	}

	public static List<IAction> getCreateFileAction(MdNode mdNode, ISelection selection) {
		List<IAction> list = new ArrayList<IAction>();
		Level level = mdNode.getLevel();
		// mdNode must not be null. The action exists only for levels able to hold sub-metadata
		// files, and never on a node that is itself such a file.
		if (level != null && level.isSubMetaDataFileCapability() && !mdNode.isSubMetaDataChildFile()) {
			IAction action = new CreateSubMetadataFileAction(selection, mdNode);
				action.setText(Messages.MdMenuUtil_66);
				// The level icon is composed with the shortcut overlay into a single image.
				List<Object> images = new ArrayList<Object>(2);
				images.add(level.getIconURL());
				images.add(MdEditPlugin.INSTANCE.getImage("full/custom/16x16/shortcut16x16.png")); //$NON-NLS-1$
				ComposedImage img = new ComposedImage(images);
				ImageDescriptor id = ExtendedImageRegistry.getInstance().getImageDescriptor(img);
				action.setImageDescriptor(id);
				list.add(action);
		}
		return list;
	}

	/**
	 * Add Actions to execute on the selected MdNodes.
	 *
	 * @param actionSubMenu Menu to include the resulting actions.
	 * @param mdNode Corresponding MetaDataLink Object of the selectedMdNode.
	 * @param shell Current shell.
	 * @param getEditableAction If true, the generated Actions must be allowed to execute on editable MD to be included.
	 * @param disable If true, actions are disable by default (cannot be executed).
	 *
	 */
	public static void addExecutableAction(IMenuManager actionSubMenu, MetaDataLinkCapability mdNode, Shell shell,boolean getEditableAction, boolean disable) {
		List<MetaDataLinkCapability> list = new ArrayList<MetaDataLinkCapability>();
		if (mdNode!=null) list.add(mdNode);
		addExecutableAction(actionSubMenu, list, shell, getEditableAction, disable);
	}

	/**
	 * Add Actions to execute on the selected MdNodes.
	 *
	 * @param actionSubMenu Menu to include the resulting actions.
	 * @param list List of corresponding MetaDataLink Objects of the selected MdNodes.
	 * @param shell Current shell.
	 * @param getEditableAction If true, the generated Actions must be allowed to execute on editable MD to be included.
	 * @param disable If true, actions are disable by default (cannot be executed).
	 *
	 */
	public static void addExecutableAction(IMenuManager actionSubMenu,List<MetaDataLinkCapability> list,final Shell shell, final boolean getEditableAction, final boolean disable)
	{
		// A null or empty list leaves the menu unchanged.
		if (list != null && list.size() > 0) {
		Collection<IAction> actions = getExecutableAction(list, shell, getEditableAction, disable);
				for (IAction action : actions) {
					actionSubMenu.add(action);
				}
		}
	}

}
