/*
 * Builds a stored tree from server.md and a reversed copy that drops Sales, puts a catalog
 * attribute on Hr and appends Finance, then diffs them by name and checks the flattened states.
 * The same diff tree is fed to MdDiffNodeUI in a live shell to check its default checks, tooltips
 * and search, and the merge computed after the toolbar's third item is pressed. A second test
 * diffs two single nodes: an attribute on one side alone gives UPDATED.
 */
package com.zenriza.md.ui.editor.reverse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.junit.jupiter.api.Test;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.IncrementalReverser.DefaulteverseMatchingStrategy;
import com.torrimex.md.presentation.Messages;
import com.torrimex.md.util.MdFactoryHelper;
import com.zenriza.md.ui.editor.tests.TestData;

/** The incremental-reverse comparison of a stored tree and a reversed one, shown, searched, checked and merged. */
class MdDiffTest
{
	@Test
	void diffTreeIsShownWithDefaultChecksSearchedAndMergedAfterCheckAll() throws Exception
	{
		TestData.project();
		MdNode stored = TestData.root("server.md");
		// V is added under Sales, the first child, so the reversed copy loses it along with Sales;
		// its type is in the set passed to buildTree, and no V entry appears among the
		// descendants.
		node(stored.getNode().get(0), "com.demo.view", "V");
		node(stored, "com.demo.schema", "Ops");
		// The copy is made after both additions, so Ops exists on both sides and ends up NONE.
		MdNode reversed = EcoreUtil.copy(stored);
		reversed.getNode().remove(0);
		reversed.getNode().get(0).setAttribute("catalog", "hr", false);
		node(reversed, "com.demo.schema", "Finance");
		MdDiffNode diff = new MdDiffNode(null, stored, reversed, false);
		MdDiffBuilder.buildTree(DefaulteverseMatchingStrategy.ByName, diff, Set.of("com.demo.view"), List.of(), null);
		List<MdDiffNode> d = diff.getDescendance();
		assertEquals(List.of("Sales OLD", "Hr UPDATED", "Ops NONE", "Finance NEW", "Orders OLD", "Customers OLD"),
				d.stream().map(n -> n.getLabel() + " " + n.getState()).toList());

		Shell shell = new Shell();
		TabbedPropertySheetWidgetFactory factory = new TabbedPropertySheetWidgetFactory();
		try
		{
			shell.setLayout(new GridLayout());
			MdDiffNodeUI ui = new MdDiffNodeUI(factory);
			ToolBar toolbar = (ToolBar) ui.createToolbar(shell).getChildren()[1];
			CheckboxTreeViewer viewer = ui.createViewer(shell);
			ui.getViewerHelper().setInput(diff);
			// Only the UPDATED Hr and the NEW Finance start checked; the OLD and NONE entries do
			// not.
			assertEquals(List.of(d.get(1), d.get(3)), List.of(viewer.getCheckedElements()));
			ColumnLabelProvider labels = (ColumnLabelProvider) viewer.getLabelProvider();
			// Sales, an OLD node, carries the message tooltip, while Orders, also OLD, has none.
			assertEquals(Messages.MdDiffNode_2, labels.getToolTipText(d.get(0)));
			assertNull(labels.getToolTipText(d.get(4)));

			Text search = (Text) ui.createSearchBar(shell).getChildren()[0];
			search.notifyListeners(SWT.FocusIn, new Event());
			search.setText("+");
			// Typing "+" selects Finance, the NEW entry.
			assertEquals(d.get(3), viewer.getStructuredSelection().getFirstElement());

			toolbar.getItem(2).notifyListeners(SWT.Selection, new Event());
			MdDiffNodeUI.DiffState state = ui.computeDiffState(null, List.of("com.demo.table"));
			MdNode merged = state.getResultingMdNode();
			assertEquals(List.of("Sales", "Hr", "Ops", "Finance"), merged.getNode().stream().map(MdNode::getName).toList());
			assertEquals("hr", merged.getNode().get(1).getAttributeByCode("catalog").getValue());
			// Sales stays among the merged children although only the stored side has it, while
			// the old nodes of Orders and Customers come back, in that order, as nodes to delete.
			assertEquals(List.of(d.get(4).getOldNode(), d.get(5).getOldNode()), state.getNodesToDelete());
		}
		finally
		{
			shell.dispose();
			factory.dispose();
		}
	}

	/** An unbounded attribute that only one side holds makes the node an update. */
	@Test
	void unboundedAttributeOfOneSideOnlyIsAnUpdate() throws Exception
	{
		TestData.project();
		MdNode stored = TestData.root("server.md");
		MdNode reversed = EcoreUtil.copy(stored);
		MdNode sales = reversed.getNode().get(0);
		sales.getAttribute().remove(sales.getAttributeByCode("com.demo.schema.props"));
		assertEquals(MdDiffNode.State.UPDATED, new MdDiffNode(null, stored.getNode().get(0), sales, false).getState());
	}

	private static void node(MdNode parent, String defType, String name)
	{
		MdNode node = MdFactoryHelper.createMdNode(defType);
		node.setName(name);
		parent.getNode().add(node);
	}
}
