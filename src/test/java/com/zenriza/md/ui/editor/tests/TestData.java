package com.zenriza.md.ui.editor.tests;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.osgi.framework.FrameworkUtil;

import com.torrimex.md.DocumentRoot;
import com.torrimex.md.MdNode;

/** A workspace project "demo" holding a fresh copy of the test data files (data/ of the test fragment). */
public final class TestData
{
	private TestData()
	{
	}

	public static IProject project() throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
		if (project.exists())
			project.delete(true, true, null);
		project.create(null);
		project.open(null);
		Enumeration<URL> entries = FrameworkUtil.getBundle(TestData.class).findEntries("data", "*", false);
		while (entries.hasMoreElements())
		{
			URL url = entries.nextElement();
			try (InputStream in = url.openStream())
			{
				project.getFile(url.getPath().substring("/data/".length())).create(in, true, null);
			}
		}
		return project;
	}

	public static IFile file(String name)
	{
		return ResourcesPlugin.getWorkspace().getRoot().getProject("demo").getFile(name);
	}

	/** Makes that file of the project read-only, or writable again. */
	public static void setReadOnly(String name, boolean readOnly) throws Exception
	{
		ResourceAttributes attributes = file(name).getResourceAttributes();
		attributes.setReadOnly(readOnly);
		file(name).setResourceAttributes(attributes);
	}

	public static URI uri(String name)
	{
		return URI.createPlatformResourceURI("demo/" + name, true);
	}

	/** The root node of a file of the project, loaded in the resource set. */
	public static MdNode root(ResourceSet resourceSet, String name)
	{
		return ((DocumentRoot) resourceSet.getResource(uri(name), true).getContents().get(0)).getNode();
	}

	public static MdNode root(String name)
	{
		return root(new ResourceSetImpl(), name);
	}
}
