/*
 * Covers the load, save and navigation of metadata files. A child created through the factory
 * helper is initialized, saved and reloaded with its id, position and attributes. A sub-file finds
 * its level through the file it refers to, and a detached copy finds its level through a
 * substitute container. Attribute edits are made either as undoable commands or directly, and
 * configuration values are checked to stay apart from stored ones. The Sales schema of server.md
 * is the fixture most tests start from.
 */
package com.torrimex.md;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torrimex.md.presentation.custom.ReverseMdNodeContentProvider;
import com.torrimex.md.util.MdAttributeReader;
import com.torrimex.md.util.MdFactoryHelper;
import com.torrimex.md.util.MdNodeInitializer;
import com.torrimex.md.util.StbMdResourceImpl;
import com.zenriza.md.ui.editor.tests.TestData;

class MdModelTest
{
	@BeforeEach
	void project() throws Exception
	{
		TestData.project();
	}

	@Test
	void newChildIsSavedAndLoadedBackWithItsLevel() throws Exception
	{
		MdNode root = TestData.root("server.md");
		assertInstanceOf(StbMdResourceImpl.class, root.eResource());
		assertEquals("Server", root.getLevel().getDisplayName());
		MdNode schema = root.getNodeByName("com.demo.schema", "Sales");
		MdNode table = MdFactoryHelper.createMdNode("com.demo.table");
		schema.getNode().add(table);
		// Initialization is called after the add and is given the parent. The catalog is then set
		// with false, unlike the true of the undo test, so it is set outside a command, and the
		// save below writes both.
		MdNodeInitializer.initialize(table, schema);
		table.setAttribute("catalog", "x", false);
		root.eResource().save(null);

		// Loading server.md again and finding Table under Sales shows that the save wrote the new
		// child. Position 2 follows the two existing children at 0 and 1, and the id survives the
		// round trip.
		MdNode loaded = TestData.root("server.md").getNodeByName("com.demo.schema", "Sales")
				.getNodeByName("com.demo.table", "Table");
		assertEquals("Table", loaded.getLevel().getDisplayName());
		assertEquals(2, loaded.getPosition());
		assertEquals(table.getId(), loaded.getId());
		assertEquals("x", MdAttributeReader.readAttribute("catalog", loaded));
		// The defType of the attribute is the level code joined to the property code:
		// com.demo.table plus catalog.
		assertEquals("com.demo.table.catalog", loaded.getAttributeByCode("catalog").getDefType());
	}

	@Test
	void levelIsFoundThroughTheRootOfTheFileItRefersTo()
	{
		// The root of sub.md takes the schema level and is a sub-metadata child file; its first
		// child resolves to the Table level.
		MdNode sub = TestData.root("sub.md");
		assertEquals("com.demo.schema", sub.getLevel().getCode());
		assertTrue(sub.isSubMetaDataChildFile());
		assertEquals("Table", sub.getNode().get(0).getLevel().getDisplayName());
	}

	@Test
	void detachedCopyKeepsAttributesAndFindsItsLevelThroughItsSubstitute()
	{
		MdNode schema = TestData.root("server.md").getNodeByName("com.demo.schema", "Sales");
		// The copy has no container and no children, yet it keeps the attributes and the level.
		// Once its substitute container is cleared, getLevel gives null, while getLevel with a
		// resource still finds the level through that resource.
		MdNode copy = schema.copy(1);
		assertNull(copy.eContainer());
		assertTrue(copy.getNode().isEmpty());
		assertEquals("cat1", copy.getAttributeByCode("catalog").getValue());
		assertEquals("com.demo.schema", copy.getLevel().getCode());
		copy.setSubstituteContainer(null);
		assertNull(copy.getLevel());
		assertEquals("com.demo.schema", copy.getLevel(schema.eResource()).getCode());
	}

	@Test
	void childrenAreShownSortedByName()
	{
		MdNode schema = TestData.root("server.md").getNodeByName("com.demo.schema", "Sales");
		// Children come sorted by name, Customers before Orders, although Orders is the first
		// child in the model. getElements on a list holding one schema gives one element.
		ReverseMdNodeContentProvider provider = new ReverseMdNodeContentProvider(true);
		assertTrue(provider.hasChildren(schema));
		assertEquals(List.of("Customers", "Orders"),
				Arrays.stream(provider.getChildren(schema)).map(n -> ((MdNode) n).getName()).toList());
		assertSame(schema, provider.getParent(schema.getNode().get(0)));
		assertEquals(1, provider.getElements(new ArrayList<>(List.of(schema))).length);
	}

	@Test
	void attributeSetAsACommandIsUndoable()
	{
		TransactionalEditingDomain domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		MdNode schema = TestData.root(domain.getResourceSet(), "server.md").getNodeByName("com.demo.schema", "Sales");
		// The true flag puts the set on the domain's command stack, so undo restores cat1.
		schema.setAttribute("catalog", "changed", true);
		assertEquals("changed", schema.getAttributeByCode("catalog").getValue());
		assertTrue(domain.getCommandStack().canUndo());
		domain.getCommandStack().undo();
		assertEquals("cat1", schema.getAttributeByCode("catalog").getValue());
	}

	@Test
	void configurationValuesAreKeptApartFromStoredOnes()
	{
		ResourceSet resourceSet = new ResourceSetImpl();
		MdNode schema = TestData.root(resourceSet, "server.md").getNodeByName("com.demo.schema", "Sales");
		// The DEV configuration of Sales holds devcat under the XML name CATALOG. Setting it there
		// changes only the configuration: the stored value, read through the node and through
		// MdAttributeReader, stays cat1. A missing configuration gives null.
		Configuration dev = schema.findConfiguration("DEV");
		assertEquals("devcat", dev.getAttributeValueByXmlName("CATALOG"));
		dev.setAttribute("catalog", "dev2", false);
		assertEquals("dev2", dev.getAttributeValueByXmlName("CATALOG"));
		assertEquals("cat1", schema.getAttributeValueByXmlName("CATALOG"));
		assertEquals("cat1", MdAttributeReader.readAttribute("catalog", schema));
		assertNull(schema.findConfiguration("PROD"));
	}
}
