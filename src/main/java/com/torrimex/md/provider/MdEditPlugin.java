package com.torrimex.md.provider;

import com.torrimex.md.presentation.MdEditorPlugin;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;

/**
 * This is the central singleton for the Md edit plugin. It lives in the editor's bundle, so the editor's bundle
 * activator locates its strings and icons.
 */
public final class MdEditPlugin extends EMFPlugin
{
    /**
     * Keep track of the singleton.
     */
    public static final MdEditPlugin INSTANCE = new MdEditPlugin();

    /**
     * Create the instance.
     */
    public MdEditPlugin()
    {
        super(new ResourceLocator[] {});
    }

    /**
     * Returns the singleton instance of the Eclipse plugin.
     */
    @Override
    public ResourceLocator getPluginResourceLocator()
    {
        return MdEditorPlugin.getPlugin();
    }
}
