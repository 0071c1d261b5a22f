/*
 * Stand-in for the designer's UI helpers (com.zenriza.ui.custom.out.Util), which no registry serves:
 * EMF URIs to workspace files, and the named message consoles of the Console view.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

/**
 * Static helpers of the designer UI.
 */
public class Util
{
    /** The workspace file of the resource (its URI normalized by its resource set), or null. */
    public static IFile convertResourceToFile(Resource resource)
    {
        if (resource == null)
        {
            return null;
        }
        URI uri = resource.getURI();
        if (resource.getResourceSet() != null)
        {
            uri = resource.getResourceSet().getURIConverter().normalize(uri);
        }
        return convertEMFURIToFile(uri);
    }

    /** The workspace file of a platform:/resource URI, or of a file URI inside the workspace; null otherwise. */
    public static IFile convertEMFURIToFile(URI uri)
    {
        if (uri == null)
        {
            return null;
        }
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        if (uri.isPlatformResource())
        {
            Path path = new Path(uri.trimFragment().toPlatformString(true));
            return path.segmentCount() > 1 ? root.getFile(path) : null;
        }
        if (uri.isFile())
        {
            return root.getFileForLocation(new Path(uri.trimFragment().toFileString()));
        }
        return null;
    }

    /** The message console of that name, created and added to the console manager when missing. */
    public static MessageConsole findConsole(String name)
    {
        IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
        for (IConsole console : manager.getConsoles())
        {
            if (console instanceof MessageConsole && name.equals(console.getName()))
            {
                return (MessageConsole) console;
            }
        }
        MessageConsole console = new MessageConsole(name, null);
        manager.addConsoles(new IConsole[] { console });
        return console;
    }
}
