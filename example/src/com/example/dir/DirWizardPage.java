/*
 * Lets the user pick a directory, read it into a checkbox tree through the provider, and see the
 * checked part compared with the node. The provider takes its connection from the combo's text on
 * every call, and its event handler runs compare, as does each check change. The reversed and
 * checked fields hold the last input and selection, so compare skips repeated work. Finish needs
 * compare to have run at least once before anything is merged.
 */
package com.example.dir;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.IncrementalReverser.DefaulteverseMatchingStrategy;
import com.torrimex.md.custom.ReverseUtil;
import com.torrimex.tech.Level;
import com.zenriza.md.ui.editor.reverse.MdDiffBuilder;
import com.zenriza.md.ui.editor.reverse.MdDiffNode;
import com.zenriza.md.ui.editor.reverse.MdDiffNodeUI;
import com.zenriza.md.ui.editor.ui.MdComboViewer;
import com.zenriza.md.ui.editor.ui.MdControl;
import com.zenriza.md.ui.editor.ui.MdWizardPage;
import com.zenriza.md.ui.editor.ui.ReverseProvider;

/**
 * The directory (the node's path), the tree of what it holds, whose checked part is compared with the node's
 * children; Finish merges the changes checked in the comparison.
 */
public class DirWizardPage extends MdWizardPage
{
	/**
	 * The def types that the diff state is computed for, and that finish deletes unmatched stored
	 * children of.
	 */
	private static final List<String> CODES = List.of(DirReverse.FOLDER, DirReverse.FILE);

	/**
	 * Owned by the page and released in dispose.
	 */
	private final TabbedPropertySheetWidgetFactory factory = new TabbedPropertySheetWidgetFactory();

	private MdComboViewer source;

	private MdControl tree;

	private MdDiffNodeUI comparison;

	/** The reversed nodes the tree shows. */
	private List<?> reversed;

	/** The nodes checked in the tree when last compared. */
	private List<?> checked;

	private final ReverseProvider provider = new ReverseProvider()
	{
		@Override
		public MdNode getParent()
		{
			return getNode();
		}

		@Override
		public Object getConnection()
		{
			// Read afresh each time, so an edited path is used by the next read; a blank combo
			// gives null.
			return directory();
		}

		@Override
		public void handleEvent()
		{
			compare();
		}
	};

	public DirWizardPage(MdNode node)
	{
		super("directory", "Reverse a directory", null, node);
		setDescription("Refresh to read the directory, check what to compare, then the changes to apply.");
	}

	@Override
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		new Label(composite, SWT.NONE).setText("Directory:");
		source = new MdComboViewer(composite, SWT.DROP_DOWN | SWT.BORDER)
		{
			@Override
			public Object getConnection()
			{
				return directory();
			}
		};
		source.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		source.setParent(getNode());
		// With a code ending in ".path", DirReverse.getChildren returns the directory and its
		// direct subfolders rather than file names.
		source.setFeatureAttribute(getNode().getDefType() + ".path");
		source.initStringProviders();
		source.init();
		provider.createRefresh(composite);

		SashForm sash = new SashForm(composite, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		final CheckboxTreeViewer viewer = MdControl.createTreeViewer(sash, SWT.NONE, true);
		viewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
		viewer.addCheckStateListener(event -> {
			viewer.setSubtreeChecked(event.getElement(), event.getChecked());
			// Checking also checks every container up the chain, so copyChecked can reach the node
			// from a root; for a/b/c.txt, checking c.txt checks b and a. Unchecking leaves the
			// ancestors checked.
			for (Object up = ((MdNode)event.getElement()).eContainer(); event.getChecked() && up != null; up = ((MdNode)up).eContainer())
			{
				viewer.setChecked(up, true);
			}
			compare();
		});
		tree = new MdControl(viewer, null, MdControl.REF_TREE_TYPE);
		// The tree reads the kinds named by the codes of the node's children levels.
		provider.addControl(tree, getNode().getChildrenLevel().stream().map(Level::getCode).toArray(String[]::new));
		Composite right = new Composite(sash, SWT.NONE);
		right.setLayout(new GridLayout());
		comparison = new MdDiffNodeUI(factory);
		comparison.createToolbar(right);
		comparison.createSearchBar(right);
		comparison.createViewer(right);
		comparison.createOptionComposite(right);
		setControl(composite);
	}

	private File directory()
	{
		String path = source.getCombo().getText().trim();
		return path.isEmpty() ? null : new File(path);
	}

	/** Shows the differences between the node and the checked part of the directory's tree. */
	private void compare()
	{
		CheckboxTreeViewer viewer = (CheckboxTreeViewer)tree.getControl();
		List<?> roots = (List<?>)viewer.getInput();
		if (roots == null)
		{
			return;
		}
		// A new input list, found by identity, is fully checked once. The combo is reloaded, and
		// its text is restored afterwards so the typed path is kept.
		if (roots != reversed)
		{
			reversed = roots;
			roots.forEach(root -> viewer.setSubtreeChecked(root, true));
			String path = source.getCombo().getText();
			source.load();
			source.getCombo().setText(path);
		}
		List<?> selection = (List<?>)tree.getSelection();
		// List equality is element by element, in order, so an unchanged selection skips
		// rebuilding the diff.
		if (selection.equals(checked))
		{
			return;
		}
		checked = selection;
		MdNode compared = getNode().copy(1);
		for (Object root : roots)
		{
			// Roots that are not checked are left out with their whole subtree.
			if (checked.contains(root))
			{
				compared.getNode().add(copyChecked((MdNode)root));
			}
		}
		MdDiffNode diff = new MdDiffNode(null, getNode(), compared, null, false);
		// Matching by name means a renamed file shows as one removal and one addition.
		MdDiffBuilder.buildTree(DefaulteverseMatchingStrategy.ByName, diff, Collections.emptySet(), null, null);
		comparison.getViewerHelper().setInput(diff);
	}

	private MdNode copyChecked(MdNode node)
	{
		MdNode copy = node.copy(1);
		for (MdNode child : node.getNode())
		{
			if (checked.contains(child))
			{
				copy.getNode().add(copyChecked(child));
			}
		}
		return copy;
	}

	/**
	 * Stores the directory's path and merges into the node's children the changes checked in the comparison (a checked
	 * old node is deleted).
	 */
	void finish() throws Exception
	{
		source.save();
		// Without a comparison nothing was chosen, so only the path is stored.
		if (checked != null)
		{
			MdNode result = comparison.computeDiffState(null, CODES).getResultingMdNode();
			Map<String, Boolean> delete = new HashMap<String, Boolean>();
			// Both codes map to true, so stored folders and files missing from the result are
			// deleted by the merge.
			CODES.forEach(code -> delete.put(code, true));
			ReverseUtil.incrementalReverse(getNode(), provider.getMdReverse(), directory(), result.getNode().toArray(), delete, null);
		}
	}

	@Override
	public void dispose()
	{
		factory.dispose();
		super.dispose();
	}
}
