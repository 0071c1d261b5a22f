/*
 * Runs as an Eclipse command handler that, when the current selection adapts to an MdNode, opens a
 * resizable dialog shell listing that node's XPath expressions from Util.getXpathExpressions and
 * Util.getglobalXpathExpressions, one row per QName in each expression's code. A search field
 * filters rows by case-insensitive substring, a toolbar button reloads the list from the active
 * part's selection, and double-clicking a row runs an XPathAction on the current mdNode. Shell
 * size and position go into injected preferences on each resize and are read back when a shell
 * opens. The handler keeps mdNode, table and shell as shared fields, so fillData needs
 * createContent to have built the table and the shell field to be set.
 */
package com.zenriza.md.ui.editor.ui;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.Util;
import com.torrimex.tech.Tech;
import com.torrimex.tech.XpathExpression;

import jakarta.inject.Inject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.di.extensions.Preference;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.osgi.service.prefs.BackingStoreException;

public class XPathExpressionPopup extends AbstractHandler {

	/**
	 * Shown by name in the second column; the wrapper constructor picks the value.
	 */
	enum ExecutionContext {
		Global, Node
	}

	/**
	 * String.valueOf on a Class gives "class " plus the full name, so keys look like "class
	 * com.zenriza.md.ui.editor.ui.XPathExpressionPopup.shell.width".
	 */
	private static final String P_SHELL_WIDTH = String.valueOf(XPathExpressionPopup.class) + ".shell.width";
	private static final String P_SHELL_HEIGHT = String.valueOf(XPathExpressionPopup.class) + ".shell.height";
	private static final String P_SHELL_X = String.valueOf(XPathExpressionPopup.class) + ".shell.x";
	private static final String P_SHELL_Y = String.valueOf(XPathExpressionPopup.class) + ".shell.y";

	/**
	 * Loaded once per class; on failure the exception is printed and the finally block still
	 * assigns null, so the toolbar item just shows no image.
	 */
	private static final Image IMG_FOCUS;
	private static final ImageDescriptor IMG;
	static {
		Image img = null;
		try {
			img = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.zenriza.cross.ui/icons/16x16/reveal_16x16.png"))
					.createImage();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IMG_FOCUS = img;
		}

		ImageDescriptor desc = null;
		try {
			desc = ImageDescriptor.createFromURL(new URL("platform:plugin/com.zenriza.gmf.map.edit/icons/full/obj16x16/magnifier.png"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IMG = desc;
		}
	}

	/**
	 * One table row per QName, so an expression whose code holds three QNames yields three rows
	 * sharing the same xPath.
	 */
	class XPathExpressionWrapper {
		String label;
		XpathExpression xPath;
		ExecutionContext ctx;

		public XPathExpressionWrapper(QName q, XpathExpression x) {
			this.label = XPathAction.transformName(q.getLocalPart());
			this.xPath = x;
			// An expression directly contained by a Tech is Global; any other container, including
			// none, gives Node.
			this.ctx = (x.eContainer() instanceof Tech) ? ExecutionContext.Global : ExecutionContext.Node;

		}

		String getLabel() {
			return label;
		}

		ExecutionContext getContext() {
			return this.ctx;
		}
	}

	/**
	 * Shared by all instances and used only to label the shell title and icon with the node's text
	 * and image.
	 */
	private static AdapterFactoryLabelProvider labelProvider = new AdapterFactoryLabelProvider(new ComposedAdapterFactory(
			ComposedAdapterFactory.Descriptor.Registry.INSTANCE));

	/**
	 * Set by the injection in the constructor, before any shell can open.
	 */
	@Inject
	@Preference(nodePath = "com.zenriza.md.ui.editor")
	private IEclipsePreferences preferences;

	private MdNode mdNode;
	/**
	 * Current filter text; null or empty lets every row through.
	 */
	private String searchName = null;

	TableViewer table;

	Shell shell;

	public XPathExpressionPopup() {
		// Injects into a fresh context so the preferences field is ready by the time execute calls
		// openShell.
		ContextInjectionFactory.inject(this, EclipseContextFactory.create());
	}
	private void openShell() {

		Shell sh = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.DIALOG_TRIM | SWT.RESIZE);
		try {
			// getDefaultImages can be empty, and the resulting exception is swallowed so the shell
			// simply keeps no icon.
			sh.setImage(Window.getDefaultImages()[0]);
		} catch (Exception e) {
			// ignore
		}
		sh.setLayout(new FillLayout());

		createContent(sh);

		sh.addControlListener(new ControlListener() {

			@Override
			public void controlResized(ControlEvent e) {
				// Location is saved only here, so a pure move without a resize is not remembered.
				preferences.putInt(P_SHELL_WIDTH, sh.getSize().x);
				preferences.putInt(P_SHELL_HEIGHT, sh.getSize().y);
				preferences.putInt(P_SHELL_X, sh.getLocation().x);
				preferences.putInt(P_SHELL_Y, sh.getLocation().y);
				try {
					preferences.flush();
				} catch (BackingStoreException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void controlMoved(ControlEvent e) {
				// Nothing

			}
		});

		int x = preferences.getInt(P_SHELL_X, 0);
		int y = preferences.getInt(P_SHELL_Y, 0);
		// The default 0 stands for "never stored"; a shell stored at x=0 or on a
		// negative-coordinate screen falls back to the platform's placement.
		if (x > 0 && y > 0) {
			sh.setLocation(x, y);
		}
		// Must be set before fillData, which writes the shell title and image.
		shell = sh;
		// First open, with nothing stored, gives 400 by 300.
		sh.setSize(preferences.getInt(P_SHELL_WIDTH, 400), preferences.getInt(P_SHELL_HEIGHT, 300));
		sh.open();
		fillData(mdNode);

		// Packing after fillData sizes each column to the loaded labels rather than the initial
		// 100 pixels.
		for (int i = 0; i < table.getTable().getColumnCount(); i++) {
			table.getTable().getColumn(i).pack();
		}
	}

	private void fillData(MdNode node) {
		// Replacing mdNode here means a later double-click runs against the node most recently
		// loaded, including one picked by the toolbar button.
		mdNode = node;
		List<XpathExpression> xp = new ArrayList<XpathExpression>();
		xp.addAll(Util.getXpathExpressions(mdNode));
		xp.addAll(Util.getglobalXpathExpressions(mdNode));
		// The capacity is only a starting size; rows exceed it when an expression has several
		// QNames.
		List<XPathExpressionWrapper> input = new ArrayList<XPathExpressionWrapper>(xp.size());
		for (XpathExpression x : xp) {
			for (QName q : x.getCode()) {
				input.add(new XPathExpressionWrapper(q, x));
			}
		}
		table.setInput(input);
		shell.setText(String.format(Messages.XPathExpressionPopup_0, labelProvider.getText(node)));
		shell.setImage(labelProvider.getImage(node));
	}

	private void createToolBar(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		c.setLayout(gl);

		Text searchBar = new Text(c, SWT.BORDER);
		searchBar.setToolTipText(Messages.XPathExpressionPopup_8);
		searchBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		searchBar.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Each keystroke stores the text and refreshes, and the filter reads the field on
				// that refresh.
				searchName = searchBar.getText();
				table.refresh();
			}
		});

		ToolBar tb = new ToolBar(c, SWT.FLAT | SWT.HORIZONTAL);
		tb.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));

		ToolItem it = new ToolItem(tb, SWT.PUSH);
		it.setImage(IMG_FOCUS);
		it.setToolTipText(Messages.XPathExpressionPopup_9);
		it.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// try to extract MdNode from current active part
				try {
					// Any missing part, site or provider, or a selection that is not structured,
					// throws; the catch below leaves the table unchanged.
					IWorkbenchPart p = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
					IStructuredSelection ss = (IStructuredSelection) p.getSite().getSelectionProvider().getSelection();
					if (!ss.isEmpty()) {
						Object element = ss.getFirstElement();
						MdNode n = null;
						if (element instanceof MdNode) {
							n = (MdNode) element;
						} else {
							// Elements that are not MdNodes are adapted to EObject; if the result
							// is still not an MdNode the click does nothing.
							element = Platform.getAdapterManager().getAdapter(element, EObject.class);
							if (element instanceof MdNode) {
								n = (MdNode) element;
							}
						}
						if (n != null) {
							fillData(n);
						}
					}
				} catch (Exception ex) {
					// Not matter.
				}
			}
		});
	}

	private void createContent(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout());

		createToolBar(main);
		Label l = new Label(main, SWT.WRAP);
		l.setText(Messages.XPathExpressionPopup_10);
		l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Third row of the grid after the toolbar and the wrapped hint; it takes the vertical
		// extra space.
		table = new TableViewer(main, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		table.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		table.setContentProvider(new ArrayContentProvider());

		table.getTable().setLinesVisible(true);
		table.getTable().setHeaderVisible(true);

		// 1. sort
		table.setComparator(new ViewerComparator() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				// String.compareTo is case sensitive, so "Zeta" sorts before "alpha".
				return ((XPathExpressionWrapper) e1).label.compareTo(((XPathExpressionWrapper) e2).label);
			}
		});

		// 2. filtering
		table.addFilter(new ViewerFilter() {

			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (searchName == null || searchName.isEmpty()) {
					return true;
				} else {
					// Both sides are lowercased, so the search "Find" matches the label "findAll".
					return ((XPathExpressionWrapper) element).getLabel().toLowerCase().contains(searchName.toLowerCase());
				}
			}
		});

		TableViewerColumn col1;
		// create columns
		col1 = new TableViewerColumn(table, SWT.LEFT);
		col1.getColumn().setText(Messages.XPathExpressionPopup_11);
		col1.getColumn().setWidth(100);

		col1.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return ((XPathExpressionWrapper) element).getLabel();
			}

			@Override
			public void update(ViewerCell cell) {
				super.update(cell);
			}
		});

		col1 = new TableViewerColumn(table, SWT.LEFT);
		col1.getColumn().setText(Messages.XPathExpressionPopup_12);
		col1.getColumn().setWidth(100);

		col1.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				return ((XPathExpressionWrapper) element).getContext().name();
			}
		});

		// add double clic handler for action execution
		table.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				XPathExpressionWrapper wrapper = (XPathExpressionWrapper) table.getStructuredSelection().getFirstElement();

				// The label is passed as both name arguments, and mdNode is read at click time,
				// not when the table was filled.
				XPathAction a = new XPathAction(mdNode, wrapper.xPath, wrapper.label, wrapper.label);
				a.run();
			}
		});
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Only the first selected element counts; if it does not adapt to an MdNode, mdNode is
		// cleared and no shell opens, while each valid run opens a new shell and replaces the
		// table and shell fields.
		IStructuredSelection s = HandlerUtil.getCurrentStructuredSelection(event);
		if (!s.isEmpty()) {
			Object o = s.getFirstElement();
			EObject eo = Platform.getAdapterManager().getAdapter(o, EObject.class);
			if (eo instanceof MdNode) {
				mdNode = (MdNode) eo;
				openShell();
			} else {
				mdNode = null;
			}
		} else {
			mdNode = null;
		}

		return null;
	}
}
