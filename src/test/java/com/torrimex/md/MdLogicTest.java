/*
 * Checks XPath evaluation over the loaded server.md tree, configuration-dependent attribute
 * values, named XPath expressions and change of a node's level type. Each test gets a new
 * transactional editing domain whose resource set loads the file. Commands run by the tested
 * methods therefore land on that domain's command stack and can be undone there. The Sales schema
 * node is where most assertions start.
 */
package com.torrimex.md;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torrimex.md.custom.Util;
import com.torrimex.tech.Level;
import com.zenriza.md.ui.editor.tests.TestData;

/** XPath on the md tree, named expressions, configurations and change of type. */
class MdLogicTest
{
	private TransactionalEditingDomain domain;
	private MdNode root;
	private MdNode sales;

	@BeforeEach
	void load() throws Exception
	{
		TestData.project();
		domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		// The type-change test undoes through this domain's command stack, so the tree must be
		// loaded in the domain's own resource set.
		root = TestData.root(domain.getResourceSet(), "server.md");
		sales = root.getNodeByName("com.demo.schema", "Sales");
	}

	@Test
	void xpathReadsAttributeValuesAndMapsElementsToNodes() throws Exception
	{
		// evaluateMdString gives an attribute value by its XML name. evaluate returns the raw
		// XPath result: a string for string(), and for a node-set the MdNode that the matched
		// element stands for, as the assertSame on tab2 shows.
		assertEquals("cat1", sales.evaluateMdString("@CATALOG"));
		assertEquals("jdbc:demo", sales.evaluate("string(../@URL)"));
		assertEquals(List.of(sales), root.evaluateMdSet("node[@CATALOG='cat1']"));
		assertSame(sales.getNode().get(1), root.evaluate("//*[@id='tab2']"));
	}

	@Test
	void currentConfigurationValueWinsOverTheStoredOne() throws Exception
	{
		// The property selects the DEV configuration only inside the try. Clearing it in finally
		// keeps other tests on the stored value, and the last assertion checks that removing it
		// brings cat1 back.
		System.setProperty("com.semarchy.xdi.configuration", "DEV");
		try
		{
			assertEquals("devcat", sales.evaluateMdString("@CATALOG"));
		}
		finally
		{
			System.clearProperty("com.semarchy.xdi.configuration");
		}
		assertEquals("cat1", sales.evaluateMdString("@CATALOG"));
	}

	@Test
	void namedExpressionIsTakenFromTheLevelElseFromTheTech() throws Exception
	{
		// catalogOf resolves on Sales but gives null on the root, so the lookup depends on the
		// node's level. The cached evaluation returns a collection whose only value is module.
		assertEquals("cat1", sales.evaluateXpathExpression("catalogOf"));
		assertEquals("Sales", sales.evaluateXpathExpression("nameOf"));
		assertNull(root.evaluateXpathExpression("catalogOf"));
		assertEquals(List.of("module"), List.copyOf((Collection<?>) root.evaluateXpathExpressionCached("INTERNAL_MODULE_ATTRIBUTE_NAME")));
		// An empty condition counts as met; a non-empty one is evaluated on the node, true for
		// CATALOG cat1 and false for any other value.
		assertTrue(Util.isXpathConditionValided(sales, ""));
		assertTrue(Util.isXpathConditionValided(sales, "@CATALOG='cat1'"));
		assertFalse(Util.isXpathConditionValided(sales, "@CATALOG='x'"));
	}

	@Test
	void changeOfTypeIsRefusedWhenTheNewLevelCannotHoldTheNodeThenForced() throws Exception
	{
		MdNode orders = sales.getNode().get(0);
		// Sales accepts tables and views as children, while Orders, a table, can only be changed
		// to a view.
		assertEquals(List.of("com.demo.table", "com.demo.view"), codes(sales.getChildrenLevel()));
		assertEquals(List.of("com.demo.view"), codes(orders.getChangeToLevel()));
		// The plain setter throws with a message naming Catalog and leaves the type unchanged.
		IMdNode.InconsistencyException refused = assertThrows(IMdNode.InconsistencyException.class,
				() -> orders.setDefTypeWithTransaction("com.demo.view"));
		assertTrue(refused.getMessage().contains("Catalog"), refused.getMessage());
		assertEquals("com.demo.table", orders.getDefType());

		// Forcing applies the change and drops all attributes. A single undo restores both the
		// type and the catalog value c, so the force runs as one command.
		orders.forceDefTypeWithTransaction("com.demo.view");
		assertEquals("com.demo.view", orders.getDefType());
		assertTrue(orders.getAttribute().isEmpty());
		domain.getCommandStack().undo();
		assertEquals("com.demo.table", orders.getDefType());
		assertEquals("c", orders.getAttributeByCode("catalog").getValue());

		// Customers takes the same change without an exception, so the check depends on the node
		// and not only on the two levels.
		MdNode customers = sales.getNode().get(1);
		customers.setDefTypeWithTransaction("com.demo.view");
		assertEquals("View", customers.getLevel().getDisplayName());
	}

	private static List<String> codes(Iterable<Level> levels)
	{
		List<String> codes = new ArrayList<>();
		levels.forEach(level -> codes.add(level.getCode()));
		return codes;
	}
}
