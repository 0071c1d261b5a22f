/*
 * The harness is registered on the workbench's testable object before the IDE workbench
 * application starts, so the workbench calls it once it is up and the tests run inside
 * testable.runTest. Test classes are found by scanning this bundle for *Test.class entries and run
 * through a JUnit launcher limited to the Jupiter engine; the exit code travels from the harness
 * back to start through a one-element array.
 */
package com.zenriza.md.ui.editor.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.TestableObject;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the Eclipse IDE workbench and, once it is up, runs every *Test class of this fragment inside it on the UI
 * thread; prints "N passed, N failed" and exits 1 on a failure or when no test ran.
 */
public class TestApplication implements IApplication
{
	public Object start(IApplicationContext context) throws Exception
	{
		// Starts at 1, so start returns 1 if the harness never sets it; the lambda cannot assign a
		// local, hence the array.
		int[] rc = { 1 };
		TestableObject testable = PlatformUI.getTestableObject();
		testable.setTestHarness(() -> {
			testable.testingStarting();
			testable.runTest(() -> rc[0] = runTests());
			testable.testingFinished();
		});
		// Instantiates the class named in the run element of the org.eclipse.ui.ide.workbench
		// application extension.
		IApplication workbench = (IApplication) Platform.getExtensionRegistry()
				.getExtension(Platform.PI_RUNTIME, Platform.PT_APPLICATIONS, "org.eclipse.ui.ide.workbench")
				.getConfigurationElements()[0].getChildren("run")[0].createExecutableExtension("class");
		Object result = workbench.start(context);
		// A failing code overrides what the workbench returned.
		return rc[0] != 0 ? Integer.valueOf(rc[0]) : result;
	}

	private static int runTests()
	{
		try
		{
			return runTests(FrameworkUtil.getBundle(TestApplication.class));
		}
		catch (ClassNotFoundException e)
		{
			// The harness lambda is a Runnable, which cannot throw a checked exception.
			throw new IllegalStateException(e);
		}
	}

	private static int runTests(Bundle bundle) throws ClassNotFoundException
	{
		List<DiscoverySelector> selectors = new ArrayList<>();
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		// findEntries returns null when nothing matches; then no selector is added and the run
		// reports failure.
		while (entries != null && entries.hasMoreElements())
		{
			String path = entries.nextElement().getPath();
			// Turns an entry path such as /a/b/FooTest.class into a.b.FooTest by dropping the
			// leading slash and the six characters of .class.
			selectors.add(selectClass(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.'))));
		}
		// Every auto-registration is off, so only the Jupiter engine given here runs, with no
		// discovered listeners or filters.
		var launcher = LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
				.enableLauncherSessionListenerAutoRegistration(false).enableLauncherDiscoveryListenerAutoRegistration(false)
				.enablePostDiscoveryFilterAutoRegistration(false).enableTestExecutionListenerAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build());
		var listener = new SummaryGeneratingListener();
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), listener);
		var summary = listener.getSummary();
		PrintWriter out = new PrintWriter(System.out, true);
		summary.printFailuresTo(out, 30);
		out.printf("%d passed, %d failed%n", summary.getTestsSucceededCount(), summary.getTotalFailureCount());
		return summary.getTotalFailureCount() == 0 && summary.getTestsFoundCount() > 0 ? 0 : 1;
	}

	public void stop()
	{
	}
}
