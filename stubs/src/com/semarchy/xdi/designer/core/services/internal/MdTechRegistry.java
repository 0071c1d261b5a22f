/*
 * Part of the stand-in for the designer's cache service (com.semarchy.xdi.designer.core, Semarchy xDI designer core),
 * which no registry serves: the IMdTechRegistry over the installed bundles and the workspace.
 */
package com.semarchy.xdi.designer.core.services.internal;

import com.semarchy.xdi.designer.core.indexation.IMdTechRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Finds <code>.tech</code> files in the installed bundles and the workspace, and <code>.md</code> files by the type
 * of their root node.
 */
public class MdTechRegistry implements IMdTechRegistry
{
	@Override
	public Collection<URI> getTechUris()
	{
		List<URI> uris = new ArrayList<URI>();
		for (Bundle bundle : FrameworkUtil.getBundle(MdTechRegistry.class).getBundleContext().getBundles())
		{
			Enumeration<URL> entries = bundle.findEntries("/", "*." + WorkspaceSources.TECH_EXTENSION, true); //$NON-NLS-1$ //$NON-NLS-2$
			while (entries != null && entries.hasMoreElements())
			{
				String path = entries.nextElement().getPath();
				// findEntries also searches the attached fragments, which are listed on their own
				if (bundle.getEntry(path) != null)
				{
					uris.add(URI.createPlatformPluginURI(bundle.getSymbolicName() + path, true));
				}
			}
		}
		for (IFile file : WorkspaceSources.workspaceFiles(WorkspaceSources.TECH_EXTENSION))
		{
			uris.add(WorkspaceSources.platformURI(file.getFullPath()));
		}
		return uris;
	}

	@Override
	public Collection<URI> getMdUriFor(String levelCode)
	{
		List<URI> uris = new ArrayList<URI>();
		for (IFile file : WorkspaceSources.workspaceFiles(WorkspaceSources.MD_EXTENSION))
		{
			if (levelCode.equals(getRootDefType(file)))
			{
				uris.add(WorkspaceSources.platformURI(file.getFullPath()));
			}
		}
		return uris;
	}

	/**
	 * Returns the <code>defType</code> of the file's root <code>node</code> element, reading no further than that
	 * element; <code>null</code> when the file does not start with one.
	 */
	private static String getRootDefType(IFile file)
	{
		RootNodeHandler handler = new RootNodeHandler();
		try (InputStream in = file.getContents(true))
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, handler);
		}
		catch (SAXException e)
		{
			// the root element is read (the parse stops there), or the file is no XML
		}
		catch (CoreException | IOException | ParserConfigurationException e)
		{
			throw new WrappedException(e);
		}
		return handler.defType;
	}

	/**
	 * Reads the root element of a metadata file and stops the parse.
	 */
	private static class RootNodeHandler extends DefaultHandler
	{
		String defType;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			if ("node".equals(localName)) //$NON-NLS-1$
			{
				defType = attributes.getValue("defType"); //$NON-NLS-1$
			}
			throw new SAXException("root element read"); //$NON-NLS-1$
		}
	}
}
