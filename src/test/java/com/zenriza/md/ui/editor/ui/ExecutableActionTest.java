/*
 * Loads dirs.md, asks MdMenuUtil for the actions its two folders share, runs the only one and
 * waits until the console named by Messages.MdMenuUtil_30 holds one summary line per folder. It
 * then checks that a file and a folder share no action, and that a context expression that fails
 * to parse still gives the same output within ten seconds.
 */
package com.zenriza.md.ui.editor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsole;
import org.junit.jupiter.api.Test;

import com.semarchy.xdi.designer.core.models.MetaDataLinkCapability;
import com.torrimex.md.MdNode;
import com.torrimex.tech.Action;
import com.zenriza.md.ui.editor.tests.Dialogs;
import com.zenriza.md.ui.editor.tests.TestData;
import com.zenriza.ui.custom.out.Util;

class ExecutableActionTest
{
	/** The action of the folders runs on each selected folder; the console shows each result whole. */
	@Test
	void actionOnTwoNodesRunsWithItsParametersAndXPathResultIntoTheConsole() throws Exception
	{
		TestData.project();
		MdNode root = TestData.root(new ResourceSetImpl(), "dirs.md");
		List<MetaDataLinkCapability> folders = List.of(root.getNode().get(0), root.getNode().get(1));
		List<IAction> actions = List.copyOf(MdMenuUtil.getExecutableAction(folders,
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), true, false));
		assertEquals(List.of("Summary"), actions.stream().map(IAction::getText).toList());
		actions.get(0).run();
		MessageConsole console = Util.findConsole(Messages.MdMenuUtil_30);
		// The lines follow the order of the folders in the selection: docs, then src.
		String expected = "Folder summary of docs in dirs (/data/docs): 0 folders, 1 files, 10 bytes\n"
				+ "Folder summary of src in dirs (/data/src): 0 folders, 2 files, 50 bytes\n";
		// The document is polled through Dialogs.waitFor rather than read once; its current text
		// serves as the failure message.
		assertTrue(Dialogs.waitFor(() -> console.getDocument().get().equals(expected)), console.getDocument().get());

		// a file, which has no action, and a folder have none in common
		assertEquals(List.of(), List.copyOf(MdMenuUtil.getExecutableAction(List.of(root.getNode().get(0).getNode().get(0),
				root.getNode().get(1)), PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), true, false)));
		// a context expression that cannot be evaluated leaves the folder as the context
		Action summary = root.getNode().get(0).getLevel().getAction().get(0);
		summary.eSet(summary.eClass().getEStructuralFeature("xpathContext"), "((");
		// Clearing the console lets the second run's output be compared on its own.
		console.getDocument().set("");
		// Fails instead of hanging if the run blocks longer than ten seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(10), actions.get(0)::run);
		assertTrue(Dialogs.waitFor(() -> console.getDocument().get().equals(expected)), console.getDocument().get());
	}
}
