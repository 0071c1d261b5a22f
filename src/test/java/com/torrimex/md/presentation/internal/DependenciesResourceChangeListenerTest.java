/*
 * Tests DependenciesResourceChangeListener registered as a batched listener of ICacheService. The
 * test rewrites sub.md and server.md in one workspace operation. It then pumps the display until
 * the Sales node that sub.md refers to becomes a proxy. The already-loaded sub.md model keeps its
 * old content, and resolving its reference again gives server.md's new content.
 */
package com.torrimex.md.presentation.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.semarchy.xdi.designer.core.services.ICacheService;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.torrimex.md.MdNode;
import com.zenriza.md.ui.editor.tests.TestData;

/** Workspace changes of the files an editing resource set depends on reload them; the edited file is left alone. */
class DependenciesResourceChangeListenerTest
{
	@Test
	void changedDependencyIsReloadedAndThePrimaryModelIsLeftAlone() throws Exception
	{
		TestData.project();
		ResourceSet resourceSet = new ResourceSetImpl();
		MdNode sub = TestData.root(resourceSet, "sub.md");
		// sales is the server.md node that sub refers to, loaded into the same resource set.
		MdNode sales = (MdNode) sub.getRef();
		// Both new contents are prepared before the listener is registered: cat1 becomes cat9 in
		// server.md and Items becomes Things in sub.md.
		InputStream serverText = edited("server.md", "cat1", "cat9"), subText = edited("sub.md", "Items", "Things");
		ICacheService cache = E4InjectorHelper.getService(ICacheService.class);
		DependenciesResourceChangeListener listener = new DependenciesResourceChangeListener(resourceSet);
		cache.addBatchedListener(listener);
		try
		{
			// Both writes run in one workspace operation, so their changes are reported together.
			ResourcesPlugin.getWorkspace().run(monitor -> {
				TestData.file("sub.md").setContents(subText, true, false, monitor);
				TestData.file("server.md").setContents(serverText, true, false, monitor);
			}, null);
			Display display = Display.getCurrent();
			// Waits at most 20 s, dispatching UI events and sleeping 10 ms only when none is
			// pending; the loop ends as soon as sales is a proxy.
			for (long end = System.currentTimeMillis() + 20000; !sales.eIsProxy() && System.currentTimeMillis() < end;)
				if (!display.readAndDispatch())
					Thread.sleep(10);
			assertTrue(sales.eIsProxy());
			assertFalse(sub.eIsProxy());
			// sub.md's model still says Items although the file now says Things.
			assertEquals("Items", sub.getNode().get(0).getName());
			// Resolving the reference again loads server.md's new content, with cat9.
			assertEquals("cat9", ((MdNode) sub.getRef()).getAttributeByCode("catalog").getValue());
		}
		finally
		{
			// Removed in finally so a failed run leaves no listener behind for later tests.
			cache.removeBatchedListener(listener);
		}
	}

	private static InputStream edited(String name, String from, String to) throws Exception
	{
		IFile file = TestData.file(name);
		try (InputStream in = file.getContents())
		{
			// Decodes with the file's charset, replaces the text, and re-encodes with the same
			// charset so the bytes match the file's encoding.
			return new ByteArrayInputStream(new String(in.readAllBytes(), file.getCharset()).replace(from, to).getBytes(file.getCharset()));
		}
	}
}
