/*
 * Checks the incremental reverse merge of reversed tables into the Sales schema of server.md,
 * loaded in a transactional editing domain. table() builds each reversed node from a name, a
 * position and an optional catalog. Each merge is checked through the names of the children and,
 * after undo on the domain's stack, through the restored state.
 */
package com.torrimex.md.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torrimex.md.Attribute;
import com.torrimex.md.MdFactory;
import com.torrimex.md.MdNode;
import com.torrimex.md.custom.IncrementalReverser.DefaulteverseMatchingStrategy;
import com.torrimex.md.custom.IncrementalReverser.IReverseMatchingStrategy;
import com.torrimex.md.util.MdFactoryHelper;
import com.zenriza.md.ui.editor.tests.TestData;

class ReverseMergeTest
{
	private TransactionalEditingDomain domain;
	private MdNode sales;

	@BeforeEach
	void load() throws Exception
	{
		TestData.project();
		domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		sales = TestData.root(domain.getResourceSet(), "server.md").getNodeByName("com.demo.schema", "Sales");
	}

	@Test
	void mergeUpdatesAndAddsAndDeletesOnlyWhereAskedInOneUndoableCommand() throws Exception
	{
		// With the delete flag false for tables, the first merge updates the catalog of Orders in
		// place, keeping its id tab1. It appends Items and leaves Customers, which is absent from
		// the reversed set.
		Object[] reversed = { table("Orders", 0, "new"), table("Items", 2, null) };
		ReverseUtil.incrementalReverse(sales, null, null, reversed, Map.of("com.demo.table", false), null);
		assertEquals(List.of("Orders", "Customers", "Items"), names());
		assertEquals("new", sales.getNode().get(0).getAttributeByCode("catalog").getValue());
		assertEquals("tab1", sales.getNode().get(0).getId());

		// With the flag true, Customers is deleted. Two undos, one per merge, bring back the
		// original two children and catalog c, so each merge is a single command.
		ReverseUtil.incrementalReverse(sales, null, null, reversed, Map.of("com.demo.table", true), null);
		assertEquals(List.of("Orders", "Items"), names());
		domain.getCommandStack().undo();
		domain.getCommandStack().undo();
		assertEquals(List.of("Orders", "Customers"), names());
		assertEquals("c", sales.getNode().get(0).getAttributeByCode("catalog").getValue());
	}

	@Test
	void byPositionMatchesARenamedNodeWhereByNameAddsIt() throws Exception
	{
		Object[] reversed = { table("Orders2", 0, null) };
		// ByPosition matches Orders2 to the node at position 0 and renames it, keeping tab1. With
		// null strategies, Orders3 matches no child and is appended.
		ReverseUtil.incrementalReverse(sales, null, null, reversed, null, Map.<String, IReverseMatchingStrategy>of(
				"com.demo.table", DefaulteverseMatchingStrategy.ByPosition));
		assertEquals(List.of("Orders2", "Customers"), names());
		assertEquals("tab1", sales.getNode().get(0).getId());

		ReverseUtil.incrementalReverse(sales, null, null, new Object[] { table("Orders3", 0, null) }, null, null);
		assertEquals(List.of("Orders2", "Customers", "Orders3"), names());
	}

	private List<String> names()
	{
		return sales.getNode().stream().map(MdNode::getName).toList();
	}

	/**
	 * Builds a detached node. Nothing initializes it, so its catalog attribute gets its defType
	 * spelled out as level code plus property code.
	 */
	private static MdNode table(String name, int position, String catalog)
	{
		MdNode node = MdFactoryHelper.createMdNode("com.demo.table");
		node.setName(name);
		node.setPosition(position);
		if (catalog != null)
		{
			Attribute attribute = MdFactory.eINSTANCE.createAttribute();
			attribute.setDefType("com.demo.table.catalog");
			attribute.setValue(catalog);
			node.getAttribute().add(attribute);
		}
		return node;
	}
}
