/*
 * Part of the stand-in for the designer's cache service (com.semarchy.xdi.designer.core, Semarchy xDI designer core),
 * which no registry serves: the .md and .tech files of the running workspace.
 */
package com.semarchy.xdi.designer.core.services.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;

/**
 * Finds the metadata and technology files of the workspace.
 */
final class WorkspaceSources
{
	/** The file extension of metadata files. */
	static final String MD_EXTENSION = "md"; //$NON-NLS-1$

	/** The file extension of technology files. */
	static final String TECH_EXTENSION = "tech"; //$NON-NLS-1$

	private WorkspaceSources()
	{
	}

	/**
	 * Returns the files of the open projects with the given extension, derived folders (build output) aside.
	 */
	static List<IFile> workspaceFiles(final String extension)
	{
		final List<IFile> files = new ArrayList<IFile>();
		try
		{
			ResourcesPlugin.getWorkspace().getRoot().accept(new IResourceProxyVisitor()
			{
				@Override
				public boolean visit(IResourceProxy proxy)
				{
					if (proxy.isDerived())
					{
						return false;
					}
					if (proxy.getType() == IResource.FILE && proxy.getName().endsWith("." + extension)) //$NON-NLS-1$
					{
						files.add((IFile) proxy.requestResource());
					}
					return true;
				}
			}, IResource.NONE);
		}
		catch (CoreException e)
		{
			throw new WrappedException(e);
		}
		return files;
	}

	/**
	 * Returns whether the workspace path is a <code>.md</code> or <code>.tech</code> file.
	 */
	static boolean isSource(IPath path)
	{
		return MD_EXTENSION.equals(path.getFileExtension()) || TECH_EXTENSION.equals(path.getFileExtension());
	}

	/**
	 * Returns the platform:/resource URI of a workspace path.
	 */
	static URI platformURI(IPath path)
	{
		return URI.createPlatformResourceURI(path.toString(), true);
	}
}
