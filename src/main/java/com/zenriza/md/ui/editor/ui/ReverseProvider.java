/*
 * Refreshes the value lists of registered MdControl widgets by querying an MdReverse looked up for
 * getParent() over the connection from getConnection(). The UI hooks (auto-refresh checkbox,
 * refresh button, filter text, type-filter checkboxes, disable-type-filter checkbox) only update
 * shared fields and trigger refreshElements. Filter and type changes refresh at once, without a
 * progress dialog, only while auto-refresh is checked. The refresh button runs the same work
 * inside a progress dialog and shows errors. Both createAutoRefresh and createRefresh must be
 * called before the user toggles auto-refresh or edits filters, because those listeners use both
 * buttons.
 */
package com.zenriza.md.ui.editor.ui;

import com.torrimex.md.Configuration;
import com.torrimex.md.MdNode;
import com.torrimex.md.custom.MdReverse;
import com.torrimex.md.custom.ReverseUtil;
import com.torrimex.md.custom.Util;
import com.torrimex.md.custom.exception.ReverseException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public abstract class ReverseProvider {

	/**
	 * With any step other than ALL_ELEMENTS, each reference control is refreshed with an empty
	 * list, while string combos are still queried.
	 */
	public static final int EXISTING_ELEMENTS = 1;
	public static final int ALL_ELEMENTS = 2;

	public abstract void handleEvent();

	private Button autoRefresh;
	private Button refresh;

	/**
	 * Checking the box disables the manual refresh button and refreshes at once; unchecking it
	 * re-enables the button. Errors from that refresh are only printed.
	 */
	public Control createAutoRefresh(Composite composite) {
		autoRefresh = new Button(composite, SWT.CHECK);
		autoRefresh.setText(com.torrimex.md.custom.Messages.ReverseProvider_0);
		autoRefresh.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (autoRefresh.getSelection()) {
					refresh.setEnabled(false);

					try {
						refreshElements(ReverseProvider.ALL_ELEMENTS, false);
					} catch (ReverseException e1) {
						e1.printStackTrace();
					}

				} else {
					refresh.setEnabled(true);
				}
			}
		});

		return autoRefresh;
	}

	/**
	 * The refresh runs on mouse release inside a progress dialog; a ReverseException is shown in
	 * an error dialog on the event's active shell.
	 */
	public Control createRefresh(Composite composite) {
		refresh = new Button(composite, SWT.NONE);
		refresh.setText(com.torrimex.md.custom.Messages.ReverseProvider_1);
		refresh.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
				// not implemented
			}

			public void mouseDown(MouseEvent e) {
				// not implemented
			}

			public void mouseUp(MouseEvent e) {
				try {
					refreshElements(ReverseProvider.ALL_ELEMENTS, true);
				} catch (ReverseException e1) {
					MessageDialog.openError(e.display.getActiveShell(), com.torrimex.md.custom.Messages.ReverseProvider_2, e1.getMessage());
					e1.printStackTrace();
				}
			}
		});

		return refresh;
	}

	public abstract MdNode getParent();

	private List<MdControl> controls = new ArrayList<MdControl>();

	/**
	 * Each code string is added to the control as a code provider; a null varargs array adds none,
	 * and the control gets this provider as a back-reference.
	 */
	public void addControl(MdControl mdControl, String... codeProvider) {
		controls.add(mdControl);
		mdControl.setProvider(this);

		if (codeProvider != null) {
			for (String code : codeProvider) {
				mdControl.addCodeProvider(code);
			}
		}
	}

	private Text filter;

	public void setFilter(Text filter) {
		// Refreshes after each key release, but only while auto-refresh is checked, so the typed
		// text is already in the field that doRefreshElements reads.
		filter.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				// not implemented
			}

			public void keyReleased(KeyEvent e) {
				if (autoRefresh.getSelection()) {

					try {
						refreshElements(ReverseProvider.ALL_ELEMENTS, false);
					} catch (ReverseException e1) {
						e1.printStackTrace();
					}

				}
			}

		});
		this.filter = filter;
	}

	private List<String> types = new ArrayList<String>();
	private List<Button> typesFilter = new ArrayList<Button>();

	/**
	 * A button that is already checked seeds the selected type list. Its enabled state follows the
	 * type-filter flag at registration time, so setDisableTypeFilter must run first for its
	 * initial state to apply.
	 */
	public void addTypeFilter(final Button typeFilter) {
		typesFilter.add(typeFilter);

		if (typeFilter.getSelection()) {
			types.add(typeFilter.getText());
		}

		if (booEnableTypeFilter) {
			typeFilter.setEnabled(true);
		} else {
			typeFilter.setEnabled(false);
		}

		typeFilter.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (typeFilter.getSelection()) {
					types.add(typeFilter.getText());

					if (autoRefresh.getSelection()) {
						try {
							refreshElements(ReverseProvider.ALL_ELEMENTS, false);
						} catch (ReverseException e1) {
							e1.printStackTrace();
						}

					}
				} else {
					// Removes a single occurrence of the button's text from the type list.
					types.remove(typeFilter.getText());

					if (autoRefresh.getSelection()) {
						try {
							refreshElements(ReverseProvider.ALL_ELEMENTS, false);
						} catch (ReverseException e1) {
							e1.printStackTrace();
						}
					}
				}
			}

		});
	}

	public MdReverse getMdReverse() {
		return ReverseUtil.retrieveMethod(this.getParent());
	}

	private void doRefreshElements(int step, IProgressMonitor progressMonitor) throws ReverseException {
		System.out.println(System.getProperty("java.library.path"));
		// Codes are map keys, so a code shared by several reference controls is queried once; for
		// example, two controls that both list "X" cause one lookup for "X".
		Map<String, List<MdNode>> m = new HashMap<String, List<MdNode>>();
		// Collect the codes used by node-based controls
		for (MdControl ctrl : controls) {
			if (ctrl.getType() == MdControl.REF_COMBO_TYPE || ctrl.getType() == MdControl.REF_TREE_TYPE) {
				for (String code : ctrl.getCodeProvider()) {
					m.put(code, null);
				}
			}
		}

		// The filter is null when no filter field has been set.
		String filter = this.filter != null ? this.filter.getText() : null;

		for (String code : m.keySet()) {
			List<MdNode> elements = new ArrayList<MdNode>();

			if (step == ReverseProvider.ALL_ELEMENTS) {
				MdReverse reverse = this.getMdReverse();
				reverse.setProgressMonitor(progressMonitor);

				try {
					reverse.setConnection(this.getConnection());
				} catch (ReverseException ex) {
					throw ex;
				} catch (Exception ex) {
					throw new ReverseException(ex);
				}

				// The type array is null when the type filter is disabled or no type is checked.
				String[] types = booEnableTypeFilter && this.types != null && this.types.size() > 0 ? this.types.toArray(new String[this.types.size()])
						: null;
				if (elements == null) {
					elements = reverse.getMdNodeChildren(code, null, filter, types);
				} else {
					elements.addAll(reverse.getMdNodeChildren(code, null, filter, types));
				}

				// Duplicates are removed after each code's query, before the list is stored under
				// that code.
				elements = Util.distinctMdNode(elements);
				reverse.setProgressMonitor(null);
			}

			// Every key gets a non-null list, possibly empty, so the m.get lookups in the next
			// loop never yield null.
			m.put(code, elements);
		}

		for (MdControl ctrl : this.controls) {
			if (ctrl.getType() == MdControl.REF_COMBO_TYPE || ctrl.getType() == MdControl.REF_TREE_TYPE) {
				// A control's list is the concatenation of the lists for all its codes, so a node
				// found under two codes appears twice.
				List<MdNode> allElements = new ArrayList<MdNode>();

				for (String code : ctrl.getCodeProvider()) {
					allElements.addAll(m.get(code));
				}

				// The same comparator sorts both MdNode and String lists through the raw
				// Comparator type.
				Comparator comp = Configuration.comparator;
				Collections.sort(allElements, comp);

				ctrl.refreshControl(allElements);
			} else if (ctrl.getType() == MdControl.STRING_COMBO_TYPE) {
				// String combos get their own reverse for each control and query each code
				// directly, without the type filter or duplicate removal.
				MdReverse reverse = ReverseUtil.retrieveMethod(this.getParent());
				reverse.setProgressMonitor(progressMonitor);

				try {
					reverse.setConnection(this.getConnection());
				} catch (ReverseException ex) {
					throw ex;
				} catch (Exception ex) {
					throw new ReverseException(ex);
				}

				List<String> elements = new ArrayList<String>();

				for (String code : ctrl.getCodeProvider()) {
					elements.addAll(reverse.getChildren(code, null, filter, null));
				}

				Comparator comp = Configuration.comparator;
				Collections.sort(elements, comp);

				ctrl.refreshControl(elements);

				reverse.setProgressMonitor(null);
			}
		}

		// handleEvent runs only after every control has been refreshed, and not at all if a query
		// throws.
		this.handleEvent();
	}

	/**
	 * With progress, the work runs in a ProgressMonitorDialog on the UI thread (fork false) and
	 * cannot be cancelled. The runnable catches everything into a list, and the first captured
	 * error is rethrown after the dialog closes, wrapped in ReverseException unless it already is
	 * one.
	 */
	public void refreshElements(final int step, boolean progress) throws ReverseException {
		if (progress) {
			final List<Throwable> list = new ArrayList<Throwable>();
			try {
				new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).run(false, false, new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							doRefreshElements(step, monitor);
						} catch (Throwable e) {
							list.add(e);
						}
					}
				});
			} catch (Throwable e) {
				if (e instanceof ReverseException) {
					throw (ReverseException) e;
				}
				throw new ReverseException(e);
			}

			if (list.size() > 0) {

				if (list.get(0) instanceof ReverseException) {
					throw (ReverseException) list.get(0);
				}

				throw new ReverseException(list.get(0));
			}

		} else {
			try {
				doRefreshElements(step, null);
			} catch (Throwable e) {
				if (e instanceof ReverseException) {
					throw (ReverseException) e;
				}
				throw new ReverseException(e);
			}
		}

	}

	public abstract Object getConnection() throws Exception;

	private boolean booEnableTypeFilter = true;
	private boolean booEnableFkFilter;

	/**
	 * Sets the flag from the button's current state. Later toggles enable or disable every type
	 * button registered so far, but do not trigger a refresh.
	 */
	public void setDisableTypeFilter(final Button disableTypeFilter) {
		if (disableTypeFilter.getSelection()) {
			booEnableTypeFilter = false;
		} else {
			booEnableTypeFilter = true;
		}

		disableTypeFilter.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (disableTypeFilter.getSelection()) {
					booEnableTypeFilter = false;

					for (Button b : typesFilter) {
						b.setEnabled(false);
					}
				} else {
					booEnableTypeFilter = true;

					for (Button b : typesFilter) {
						b.setEnabled(true);
					}
				}
			}
		});
	}

	public void setDisableFkFilter(final Button disableFkFilter) {
		if (disableFkFilter.getSelection()) {
			booEnableFkFilter = false;
		} else {
			booEnableFkFilter = true;
		}

		disableFkFilter.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (disableFkFilter.getSelection()) {
					booEnableFkFilter = false;
				} else {
					booEnableFkFilter = true;
				}
			}
		});
	}
}
