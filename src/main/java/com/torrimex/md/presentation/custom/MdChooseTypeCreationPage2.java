/*
 * Shows the type-creation choices as a flat two-column table instead of a tree, grouped by
 * category. createViewer flattens the children of the input root nodes and sorts them by category
 * and then label. Owner-draw listeners send measure, erase and paint events to each row's
 * CustomTreeNode, which writes the category name only on a category's first row and draws a gray
 * line under its last row. readLightDesc builds extra entries from a bundled XML file.
 * createFilters wires a text field and two checkboxes to a name filter, the inherited advanced
 * filter and an availability filter. One TextLayout, created in createViewer and disposed in
 * dispose, is shared by all drawing.
 */
package com.torrimex.md.presentation.custom;

import com.semarchy.xdi.designer.core.services.IComponentService;
import com.semarchy.xdi.designer.core.utils.MetaInfParserUtil;
import com.torrimex.md.MdNode;
import com.torrimex.md.presentation.MdEditorPlugin;
import com.torrimex.md.presentation.Messages;
import com.torrimex.md.provider.MdEditPlugin;
import com.torrimex.tech.FileType;
import com.torrimex.tech.Level;
import com.torrimex.tech.Tech;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MdChooseTypeCreationPage2 extends MdChooseTypeCreationPage {

	/**
	 * Placeholder shown in the filter field while it is empty and unfocused; the focus listeners
	 * swap it in and out without applying it as a filter.
	 */
	private static final String DEFAULT_FILTER_TEXT = "type filter text"; //$NON-NLS-1$
	private static final Color black = new Color(null,0,0,0);
	private static final Color gray = new Color(null,198,198,198);

	/**
	 * Entry built from a descriptor element of the bundled XML file rather than from a component;
	 * its id (techCode/levelCode[/productId]) is the key used to find its icon in
	 * connectorsImageRegistry.
	 */
	class LightDescriptor extends CustomTreeNode {
		String id;
		String icon;
		boolean advanced;
		String category;
		String label;

		public LightDescriptor() {
			super(null);
		}

		@Override
		public Object getValue() {
			return label;
		}

		public String getCategory() {
			return category;
		}

		public String getIcon() {
			return icon;
		}

		public boolean isAdvanced() {
			return advanced;
		}
	}
	class CustomTreeNode extends MdTypeTreeNode {

		CustomTreeNode(IComponentService.IComponent component, Level level, EObject refObject) {
			super(component, level, refObject);
		}

		CustomTreeNode(Object value) {
			super(value);
		}

		/**
		 * Writes the node as a descriptor element with the same attribute names that readLightDesc
		 * reads back. The tech comes from the reference object itself when it is a Tech, or from
		 * the container of an MdNode's level tech. The icon path is built from the level code.
		 * Attributes whose value is null are left out.
		 */
		@SuppressWarnings("unused")
		public String toString() {
			String category = this.getCategory();
			String levelCode = null;
			String displayName = getValue().toString();
			String icon = null;
			String techCode = null;
			String techLabel = null;
			String productId = null;
			boolean isAdvanced = getLevel() != null && getLevel().getIsFile() == FileType.ADVANCED;
			if (level != null) {
				levelCode = level.getCode();
				icon = "platform:/plugin/com.zenriza.md.ui.editor/icons/connectors/" +levelCode+".16x16.png";
				if(getRefObject() instanceof Tech) {
					techCode = ((Tech)getRefObject()).getId();
					techLabel = ((Tech)getRefObject()).getName();
				} else if(getRefObject() instanceof MdNode) {
					techCode = ((Tech)((MdNode)getRefObject()).getLevelTech().eContainer()).getId();
					techLabel = ((Tech)((MdNode)getRefObject()).getLevelTech().eContainer()).getName();
					productId = ((MdNode)getRefObject()).getId();
				}				
			}
			StringBuilder b = new StringBuilder();
			b.append("<descriptor ");
			if(techCode != null) {
				b.append("techCode=\"" + techCode + "\" ");
			}
			if(levelCode != null) {
				b.append("levelCode=\"" + levelCode + "\" ");
			}
			if(productId != null) {
				b.append("productId=\"" + productId + "\" ");
			}
			if(isAdvanced) {
				b.append("isAdvanced=\"true\" ");
			}
			if(techLabel != null) {
				b.append("techLabel=\"" + techLabel + "\" ");
			}	
			if(displayName != null) {
				b.append("displayName=\"" + displayName + "\" ");
			}	
			if(category != null) {
				b.append("category=\"" + category + "\" ");
			}	
			if(icon != null) {
				b.append("icon=\"" + icon + "\" ");
			}	
			b.append(" />");
			return b.toString();
		}
		/**
		 * Returns the node's own value field when it is set, otherwise walks up the parent chain;
		 * a node with no value and no parent gives an empty string, so callers can use equals and
		 * compareTo without a null check.
		 */
		private String getCategory() {
			if(value != null)
				return (String)value;
			else {
				if(getParent() != null) {
					return ((CustomTreeNode)getParent()).getCategory();
				} else {
					return "";
				}
			}
		}

		private Image getImage() {
			return ((LabelProvider)treeViewer.getLabelProvider()).getImage(this);
		}

		/**
		 * Finds this row by a linear scan of the table items, then compares its category with the
		 * next row's category. The last row, or a category change on the next row, means the
		 * separator line is drawn under this row. A node without a parent always counts as last.
		 */
		private boolean isLast4Category() {
			if(getParent() == null) {
				return true;
			}
			int curIndex = 0;
			for(curIndex = 0;curIndex < ((TableViewer)treeViewer).getTable().getItemCount(); curIndex++) {
				if(((TableViewer)treeViewer).getTable().getItem(curIndex).getData() == this)
				{
					break;
				}
			}
			if(curIndex < ((TableViewer)treeViewer).getTable().getItemCount() -1) {
				CustomTreeNode next = (CustomTreeNode)((TableViewer)treeViewer).getTable().getItem(curIndex + 1).getData();
				if(next.getCategory().equals(getCategory())) {
					return false;
				}
			}
			return true;
		}
		/**
		 * Mirror of isLast4Category using the previous row: true for the first table row or when
		 * the previous row has a different category, so column 0 shows the category name only once
		 * per group.
		 */
		private boolean isFirst4Category() {
			if(getParent() == null) {
				return true;
			}
			int curIndex = 0;
			for(curIndex = 0;curIndex < ((TableViewer)treeViewer).getTable().getItemCount(); curIndex++) {
				if(((TableViewer)treeViewer).getTable().getItem(curIndex).getData() == this)
				{
					break;
				}
			}
			if(--curIndex >= 0) {
				CustomTreeNode previous = (CustomTreeNode)((TableViewer)treeViewer).getTable().getItem(curIndex).getData();
				if(previous.getCategory().equals(getCategory())) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Draws both columns by hand, since erase suppresses the default foreground. Text is
		 * centred vertically as y + (cell height - text height) / 2, so a 20-pixel cell with
		 * 14-pixel text is drawn 3 pixels down.
		 */
		public void paint(Event event) {
			CustomTreeNode node = (CustomTreeNode) event.item.getData();
			final Table table = ((TableItem) event.item).getParent();
			textLayout.setFont(table.getFont());
			event.width = 0;
			event.gc.setForeground(black);
			
			switch (event.index) {
			case 0:
				if(node.isFirst4Category()) {
					textLayout.setText(node.getCategory());
				} else {
					textLayout.setText("");
				}
				Rectangle availableBounds = ((TableItem) event.item).getBounds(event.index);
				Rectangle requiredBounds = textLayout.getBounds();
				event.gc.setForeground(black);
				// A descriptor's category text turns gray only when every sibling under its parent
				// is also a descriptor.
				if(node instanceof LightDescriptor) {
					boolean allLight = true;
					TreeNode[] childs = node.getParent().getChildren();
					if(childs != null)
						for(TreeNode n : childs) {
							if(!(n instanceof LightDescriptor)) {
								allLight = false;
								break;
							}
						}
					if(allLight) {
						event.gc.setForeground(gray);
					}
				}

				textLayout.draw(event.gc, availableBounds.x + 1 , availableBounds.y
						+ (availableBounds.height - requiredBounds.height) / 2);
				break;
			case 1:
				textLayout.setFont(table.getFont());
				Image image = getImage();
				event.gc.drawImage(image, event.x + 1, event.y + 1);
				// The label gets the locked suffix when the node is locked by administration mode;
				// the text starts to the right of the icon, and locked nodes and descriptors are
				// drawn gray.
				textLayout.setText((String) node.getValue() + ((node.isLockedByAdministrationMode ? Messages.MdChooseTypeCreationPage2_0 : "")));
				availableBounds = ((TableItem) event.item).getTextBounds(event.index);
				requiredBounds = textLayout.getBounds();
				event.gc.setForeground((node instanceof LightDescriptor || node.isLockedByAdministrationMode) ? gray : black);
				
				textLayout.draw(event.gc, availableBounds.x + 1 + image.getBounds().width , availableBounds.y
						+ (availableBounds.height - requiredBounds.height) / 2);
				break;
			}
			// Runs for every column, so the separator line spans the whole row under the last
			// entry of a category.
			if(node.isLast4Category()) {
				Rectangle bounds = ((TableItem) event.item).getBounds(event.index);
				event.gc.setForeground(gray);
				event.gc.drawLine(Math.max(0, bounds.x - 1), bounds.y + bounds.height - 1, bounds.x + bounds.width, bounds.y  + bounds.height - 1);
			}
		}

		/**
		 * Column widths are measured as if the icon sat in column 1. Column 0 gives back the icon
		 * width plus 4, and column 1 adds it. With a 16-pixel icon and 50-pixel texts, column 1
		 * asks for 20 + 54 = 74 and column 0 for -20 + 54 = 34. Height is at least icon or text
		 * height plus 2.
		 */
		public void measure(Event event) {
			CustomTreeNode node = (CustomTreeNode) event.item.getData();
			final Table table = ((TableItem) event.item).getParent();
			textLayout.setFont(table.getFont());

			Image image = getImage();
			Rectangle imageRect = image.getBounds();

			event.width = 0;
			switch (event.index) {
			case 0: // minus image width and margins
				event.width -= imageRect.width + 4;
				if(node.isFirst4Category()) {
					textLayout.setText(node.getCategory());
				} else {
					textLayout.setText("");
				}
				break;
			case 1: // image width plus margins
				textLayout.setFont(table.getFont());
				event.width += imageRect.width + 4;
				event.height = Math.max(event.height, imageRect.height + 2);
				textLayout.setText((String) node.getValue());
				break;
			}
			Rectangle rect = textLayout.getBounds();

			event.width += rect.width + 4;
			event.height = Math.max(event.height, rect.height + 2);
		}

		/**
		 * Clearing the FOREGROUND bit keeps SWT from drawing the default label on top of what
		 * paint draws, while the selection background is still painted.
		 */
		public void erase(Event event) {
			// text is drawn by paint()
			event.detail &= ~SWT.FOREGROUND;
		}

	}
	/**
	 * Hides descriptor entries and entries locked by administration mode; it is on by default and
	 * is removed when the second checkbox is cleared.
	 */
	class AvailableFilter extends ViewerFilter {

		@Override
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			if(!(element instanceof LightDescriptor) && !((MdTypeTreeNode)element).isLockedByAdministrationMode) {
				return true;
			}
			return false;
		}

	}

	AvailableFilter availableFilter = new AvailableFilter();
	/**
	 * Shared by measure and paint of every row and by the column width computation, so each use
	 * sets font and text first; it is null until createViewer runs.
	 */
	private TextLayout textLayout;

	/**
	 * Matches the lower-cased filter text split on '*' as fragments that must appear in order in
	 * the lower-cased label. Each search resumes at the previous fragment's start, not its end.
	 * For "con*db" on "Connector DB2", "con" is found at 0 and "db" at 10, so the row is kept.
	 */
	class NameFilter extends ViewerFilter {

		private String[] filtersPart = null;

		/**
		 * Turned off while the focus listeners swap the placeholder, so that the setText calls
		 * there neither change the fragments nor refresh the viewer.
		 */
		private boolean active = true;

		public void setActive(boolean active) {
			this.active = active;
		}

		/**
		 * After refreshing, the first selected element is selected again if it is still shown,
		 * otherwise the selection is cleared so that no filtered-out element stays selected. When
		 * inactive, the fragments are still stored but no refresh happens.
		 */
		public void setFilter(String s) {
			filtersPart = s.toLowerCase().split("\\*");
			if(active) {
				IStructuredSelection ss = treeViewer.getStructuredSelection();
				treeViewer.refresh();
				if(!ss.isEmpty()) {
					Object o = ss.getFirstElement();
					if(treeViewer.testFindItem(o) != null) {
						treeViewer.setSelection(new StructuredSelection(o));
					} else {
						treeViewer.setSelection(StructuredSelection.EMPTY);
					}
				}	
			}
		}

		@Override 
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// A null filter, or one made only of empty fragments (for example "" or "*"), keeps
			// every row.
			if(filtersPart == null || filtersPart.length == 0) {
				return true;
			}
			int currentIndex = 0;
			String label = ((MdTypeTreeNode)element).getValue().toString().toLowerCase();
			boolean match = true;
			for(String s : filtersPart) {
				if(s.isEmpty()) {
					continue;
				}
				int i = label.indexOf(s, currentIndex);
				if(i >= 0) {
					currentIndex = i;
					continue;
				}
				match = false;
				break;
			}
			// A row whose label fails is still kept when its parent's category matches the same
			// fragments. Any exception while reading the category counts as no match.
			if(!match && ((MdTypeTreeNode)element).getParent() instanceof CustomTreeNode) {
				try {
					label = ((CustomTreeNode)((MdTypeTreeNode)element).getParent()).getCategory();
					match = true;
					currentIndex = 0;
					for(String s : filtersPart) {
						if(s.isEmpty()) {
							continue;
						}
						int i = label.indexOf(s, currentIndex);
						if(i >= 0) {
							currentIndex = i;
							continue;
						}
						match = false;
						break;
					}
				} catch(Exception ex) {
					match = false;
				}

			}
			return match;

		}

		public boolean isActive() {
			return active;
		}
	}

	private NameFilter nameFilter = new NameFilter();


	@Override
	public void dispose() {
		super.dispose();
		if(textLayout != null)
			textLayout.dispose();
	}

	/**
	 * Reads connector-descriptors.xml from the plugin bundle completely into memory, decodes it as
	 * UTF-8 and turns each descriptor element into a LightDescriptor. On any failure the error is
	 * logged and the entries built so far are returned, so the result may be partial or empty but
	 * is never null.
	 */
	@Override
	protected List<LightDescriptor> readLightDesc() {
		List<LightDescriptor> res = new ArrayList<LightDescriptor>();
		URL url = MdEditorPlugin.getPlugin().getBundle().getEntry("connector-descriptors.xml");

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream is = null;
		byte[] bytes = new byte[1024];
		try {
			is = url.openStream();
			int count = 0;
			while((count = is.read(bytes, 0, bytes.length)) != -1)
			{     
				bos.write(bytes, 0, count);     

			}
			NodeList nodeList = MetaInfParserUtil.parseMetaInf(bos.toString("UTF-8"), "descriptor"); //$NON-NLS-1$
			ResourceBundle languageBundle = null;
			try {
				// A missing bundle for the platform locale only prints a stack trace; the
				// descriptors are still built with untranslated text.
				languageBundle = ResourceBundle.getBundle("com.torrimex.md.presentation.custom.connector-descriptors", new Locale(Platform.getNL()));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element n = (Element)nodeList.item(i);

				LightDescriptor ld = new LightDescriptor();
				ld.icon = n.getAttribute("icon");
				ld.category = n.getAttribute("category");
				ld.label = n.getAttribute("displayName");
				// A category or label written as {key}, made of letters, digits and underscores,
				// is replaced by the bundle entry for key without the braces. A missing key leaves
				// the braced text as it is.
				if(languageBundle != null && ld.category.matches("\\{[a-zA-Z0-9_]+\\}")) {
					try {
						ld.category = languageBundle.getString(ld.category.substring(1, ld.category.length()-1));
					} catch(Exception ex) {
						ex.printStackTrace();
					}					
				}
				if(languageBundle != null && ld.label.matches("\\{[a-zA-Z0-9_]+\\}")) {
					try {
						ld.label = languageBundle.getString(ld.label.substring(1, ld.label.length()-1));
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				String techCode = n.getAttribute("techCode");
				String levelCode = n.getAttribute("levelCode");
				String productCode = n.getAttribute("productId");
				// DOM getAttribute returns an empty string for an absent attribute, so without
				// productId the id has two parts, e.g. "T/L" instead of "T/L/P".
				if(productCode != null && !productCode.isEmpty()) {
					ld.id = techCode + "/" + levelCode + "/" + productCode;
				} else {
					ld.id = techCode + "/" + levelCode;
				}
				// The mere presence of isAdvanced marks the entry advanced, whatever its value.
				if(n.getAttributeNode("isAdvanced") != null) {
					ld.advanced = true;
				}
				res.add(ld);
			}        
		} catch (Exception e) {
			MdEditorPlugin.INSTANCE.log(e);
		}finally {
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return res;

	}
	/**
	 * Adds the filter text field and two checkboxes. The first checkbox enables the inherited
	 * advanced filter. The second starts checked and adds or removes availableFilter, which
	 * createViewer has already installed, so the checked state matches the viewer.
	 */
	@Override
	protected void createFilters(Composite composite) {
		Text text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2,1));
		text.setToolTipText(Messages.MdChooseTypeCreationPage2_37);
		// The placeholder is set before the modify listener exists, so it never reaches the name
		// filter.
		text.setText(DEFAULT_FILTER_TEXT);
		text.setForeground(gray);

		text.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String t = ((Text)e.widget).getText();
				if(nameFilter.isActive()) {
					nameFilter.setFilter(t);	
				}
			}
		});
		text.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// On leaving an empty field the placeholder is restored in gray with the filter
				// inactive; otherwise the gray placeholder text would be applied as a filter and
				// hide nearly every row.
				Text text = (Text)e.widget;
				text.setForeground(gray);
				if(text.getText().equals("")) {
					nameFilter.setActive(false);
					text.setText(DEFAULT_FILTER_TEXT);
					nameFilter.setActive(true);
				}

			}

			@Override
			public void focusGained(FocusEvent e) {
				// On focus the placeholder is cleared without filtering, leaving the last applied
				// fragments in place.
				Text text = (Text)e.widget;
				text.setForeground(black);
				if(text.getText().equals(DEFAULT_FILTER_TEXT)) {
					nameFilter.setActive(false);
					text.setText("");
					nameFilter.setActive(true);
				}
			}
		});

		Button b = new Button(composite, SWT.CHECK);
		b.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
		b.setText(Messages.MdChooseTypeCreationPage2_40);
		b.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				advancedFilter.setEnabled(((Button)e.widget).getSelection());
				treeViewer.refresh();
			}
		});
		b = new Button(composite, SWT.CHECK);
		b.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
		b.setText(Messages.MdChooseTypeCreationPage2_2);
		b.setSelection(true);
		b.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(((Button)e.widget).getSelection()) {
					treeViewer.addFilter(availableFilter);
				} else {
					treeViewer.removeFilter(availableFilter);
				}
				treeViewer.refresh();
			}
		});
		b.setSelection(true);

	}

	public MdChooseTypeCreationPage2(String pageName) {
		super(pageName);
	}
	/**
	 * Both factory overrides make the base page build CustomTreeNode instances, which the drawing,
	 * comparator and filters of this class cast to.
	 */
	@Override
	protected MdTypeTreeNode createTreeNode(IComponentService.IComponent component, Level level, EObject refObject) {
		return new CustomTreeNode(component, level, refObject);
	}
	@Override
	protected MdTypeTreeNode createTreeNode(Object obj) {
		return new CustomTreeNode(obj);
	}
	/**
	 * Builds a two-column table inside a composite with a TableColumnLayout. Column 0 holds the
	 * category and is fixed at 1.1 times the widest root label. Column 1 holds icon and label and
	 * takes the rest, at least 100 pixels. For example, a 200-pixel root label gives column 0 a
	 * width of 220. Only the roots' children are shown, as one sorted list.
	 */
	@Override
	protected void createViewer(Composite composite, Object viewerInput) {
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		final Composite c = new Composite(composite, SWT.NONE);
		c.setLayout(tableColumnLayout);
		GridData gridData2 = new GridData();
		gridData2.horizontalAlignment = GridData.FILL;
		gridData2.horizontalSpan = 6;
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.grabExcessVerticalSpace = true;
		gridData2.verticalAlignment = GridData.FILL;
		c.setLayoutData(gridData2);
		final TableViewer treeViewer = new TableViewer(c, SWT.FULL_SELECTION | SWT.BORDER);
		treeViewer.getTable().setLinesVisible(false);
		treeViewer.getTable().setHeaderVisible(false);
		// Must exist before the listeners below fire and before the width loop uses it.
		textLayout = new TextLayout(treeViewer.getTable().getDisplay());
		textLayout.setOrientation(SWT.LEFT_TO_RIGHT);
		textLayout.setAlignment(SWT.LEFT);
		
		treeViewer.setContentProvider(new ArrayContentProvider());
		// Descriptor icons come from connectorsImageRegistry by id; other nodes use their level's
		// icon URL when it is non-empty, else the neutral plugin image, resolved through
		// ExtendedImageRegistry.
		LabelProvider baseLabelProvider = new LabelProvider() {
			@Override
			public Image getImage(Object element) {
				if(element instanceof LightDescriptor) {
					return connectorsImageRegistry.get(((LightDescriptor)element).id);
				} else {			
					Level level = ((MdTypeTreeNode)element).getLevel();
					Object obj = null;
					if (level != null && level.getIcon() != null && !level.getIcon().equals("") ) {
						obj = level.getIconURL();
					}
					else
						obj = MdEditPlugin.INSTANCE.getImage("full/custom/neutral");
					Image im = ExtendedImageRegistry.getInstance().getImage(obj);
					return im;
				}
			}
			@Override
			public String getText(Object element) {
				if(element instanceof LightDescriptor) {
					return (String) ((LightDescriptor)element).getValue();
				}
				if (element instanceof MdTypeTreeNode) {
					String retour =  (String) ((MdTypeTreeNode) element).getValue();
					if (retour != null) {
						return retour;
					}
				}
				return super.getText(element);

			}
		};
		DecoratingLabelProvider decoratedLabelProvider = new DecoratingLabelProvider(
				baseLabelProvider, null) {
			@Override
			public Color getForeground(Object element) {
				if(element instanceof LightDescriptor) {
					return gray;
				}
				return super.getForeground(element);
			}
		};
		treeViewer.setLabelProvider(decoratedLabelProvider);
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The page can finish only when the selected node has a reference object and is
				// not locked, so descriptor entries and category rows cannot complete it.
				selectedElement = (MdTypeTreeNode) ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (selectedElement != null && selectedElement.refObject != null) {
					MdChooseTypeCreationPage2.this.setPageComplete(!selectedElement.isLockedByAdministrationMode);
				} else {
					MdChooseTypeCreationPage2.this.setPageComplete(false);
				}
			}
		});
		// Assigned here so that CustomTreeNode.getImage and the row scans, which use the inherited
		// field, see this table viewer.
		this.treeViewer = treeViewer;
		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Rows without data are skipped; every other owner-draw event goes to the node
				// stored on the item.
				CustomTreeNode entry = (CustomTreeNode) event.item.getData();
				if (entry != null) {
					switch (event.type) {
					case SWT.EraseItem:
						entry.erase(event);
						break;
					case SWT.MeasureItem:
						entry.measure(event);
						break;
					case SWT.PaintItem:
						entry.paint(event);
						break;
					}
				}
			}
		};
		treeViewer.getTable().addListener(SWT.MeasureItem, listener);
		treeViewer.getTable().addListener(SWT.PaintItem, listener);
		treeViewer.getTable().addListener(SWT.EraseItem, listener);
		
		// The layout has no text yet, so this starts from the width of an empty layout; the loop
		// then raises it to the widest root label.
		int maxProviderWidth = (int) (1.1 * textLayout.getBounds().width);
		List<Object> children = new ArrayList<Object>();
		// Orders by category and then by label text, both with case-sensitive String order, so
		// rows of one category are adjacent; the first/last-row checks depend on this grouping.
		Comparator nodeComparator = new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				CustomTreeNode n1 = (CustomTreeNode)o1;
				CustomTreeNode n2 = (CustomTreeNode)o2;
				int res = n1.getCategory().compareTo(n2.getCategory());
				if(res != 0) {
					return res;
				}
				return n1.getValue().toString().compareTo(n2.getValue().toString());
			}
		};
		for (MdTypeTreeNode root : (MdTypeTreeNode[]) viewerInput) {
			if(root.getChildren() != null) {
				children.addAll(Arrays.asList(root.getChildren()));
			}
			textLayout.setText(((LabelProvider)treeViewer.getLabelProvider()).getText(root));
			int width = (int) (1.1 * textLayout.getBounds().width);
			if (width > maxProviderWidth) {
				maxProviderWidth = width;
			}
		}
		Collections.sort(children, nodeComparator);
		tableColumnLayout.setColumnData(new TableColumn(treeViewer.getTable(), SWT.NONE), new ColumnWeightData(0, maxProviderWidth)); 
		tableColumnLayout.setColumnData(new TableColumn(treeViewer.getTable(), SWT.NONE), new ColumnWeightData(100, 100));
		// Filters are added before setInput so that the first display is already filtered, with
		// availableFilter active to match its checked box.
		treeViewer.addFilter(nameFilter);
		treeViewer.addFilter(advancedFilter);
		treeViewer.addFilter(availableFilter);
		treeViewer.setInput(children);
	}
}
