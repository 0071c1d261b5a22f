/*
 * Tests the two ways a module gets set on .md files. One is the IModelUpgrader OSGi service
 * registered for type md and kind module, called directly with a map from file URI to module. The
 * other is the setModule command, run on files selected in the Project Explorer and filled in
 * through its dialog. Both tests read the result back through MdAttributeReader.
 */
package com.torrimex.md.presentation.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

import com.semarchy.xdi.designer.core.services.IModelUpgrader;
import com.torrimex.md.util.MdAttributeReader;
import com.zenriza.engine.core.module.IModuleService;
import com.zenriza.md.ui.editor.tests.Dialogs;
import com.zenriza.md.ui.editor.tests.TestData;

class MdModelModuleChangerTest
{
	@Test
	void upgraderServiceSetsTheModuleOfFilesWhoseLevelHasTheModuleAttribute() throws Exception
	{
		TestData.project();
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		// Uses the first reference that matches the LDAP filter; iterator().next() throws if no
		// such service is registered.
		IModelUpgrader upgrader = context.getService(context
				.getServiceReferences(IModelUpgrader.class, "(&(type=md)(kind=module))").iterator().next());
		// IModule is built from a lambda that only returns the module name.
		IModuleService.IModule module = () -> "sales-module";
		StringWriter trace = new StringWriter();
		upgrader.upgradeModels(List.of(TestData.uri("server.md"), TestData.uri("sub.md")),
				Map.of(TestData.uri("server.md"), module, TestData.uri("sub.md"), module), new PrintWriter(trace), true);

		assertEquals("sales-module", MdAttributeReader.readAttribute("module", TestData.root("server.md")));
		// sub.md is in the map with the same module but still ends up with no module attribute.
		assertNull(TestData.root("sub.md").getAttributeByCode("module"));
		// The run over the two files writes exactly four lines to the trace writer.
		assertEquals(4, trace.toString().lines().count());

		// A read-only file makes the upgrade fail with an IOException. The trace names the file,
		// and the module written by the first run stays.
		TestData.setReadOnly("server.md", true);
		StringWriter failed = new StringWriter();
		assertThrows(IOException.class, () -> upgrader.upgradeModels(List.of(TestData.uri("server.md")),
				Map.of(TestData.uri("server.md"), (IModuleService.IModule) () -> "other"), new PrintWriter(failed), true));
		assertTrue(failed.toString().contains("Failed to upgrade model /demo/server.md"), failed.toString());
		assertEquals("sales-module", MdAttributeReader.readAttribute("module", TestData.root("server.md")));
	}

	@Test
	void setModuleCommandSetsTheTypedModuleOnTheFilesSelectedInTheProjectExplorer() throws Exception
	{
		TestData.project();
		Dialogs.explorer(TestData.file("server.md"), TestData.file("dirs.md"));
		Dialogs.drive(() -> {
			try
			{
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.zenriza.libraries.management.setModule", null);
			}
			catch (Exception e)
			{
				// executeCommand declares checked exceptions, which the runnable cannot throw, so
				// they are wrapped.
				throw new IllegalStateException(e);
			}
		}, shell -> {
			// The dialog's first Text takes the module, which Finish applies to both selected
			// files.
			Dialogs.all(shell, Text.class, t -> true).get(0).setText("m12");
			Dialogs.press(shell, IDialogConstants.FINISH_ID);
		});
		assertEquals("m12", MdAttributeReader.readAttribute("module", TestData.root("server.md")));
		assertEquals("m12", MdAttributeReader.readAttribute("module", TestData.root("dirs.md")));
	}
}
