/*
 * Part of the stand-in for the designer's cache service (com.semarchy.xdi.designer.core, Semarchy xDI designer core),
 * which no registry serves: usages of a metadata node by the other .md files of the workspace.
 */
package com.semarchy.xdi.designer.core.services.internal;

import com.semarchy.xdi.designer.core.services.ICacheService;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Finds references to a node (<code>#&lt;id&gt;</code>) in the text of the other workspace <code>.md</code> files.
 */
public class DependencyHelper implements ICacheService.IDependencyHelper
{
	@Override
	public boolean hasUsage(EObject node)
	{
		URI nodeURI = EcoreUtil.getURI(node);
		Pattern reference = Pattern.compile("#" + Pattern.quote(nodeURI.fragment()) + "(?=[\"'\\s<])"); //$NON-NLS-1$ //$NON-NLS-2$
		for (IFile file : WorkspaceSources.workspaceFiles(WorkspaceSources.MD_EXTENSION))
		{
			if (!WorkspaceSources.platformURI(file.getFullPath()).equals(nodeURI.trimFragment())
					&& reference.matcher(read(file)).find())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the text of a workspace file.
	 */
	private static String read(IFile file)
	{
		try (InputStream in = file.getContents(true))
		{
			return new String(in.readAllBytes(), file.getCharset());
		}
		catch (CoreException | IOException e)
		{
			throw new WrappedException(e);
		}
	}
}
