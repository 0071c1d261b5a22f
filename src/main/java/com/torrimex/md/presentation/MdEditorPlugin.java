package com.torrimex.md.presentation;

import com.torrimex.md.provider.MdEditPlugin;

import java.io.IOException;
import java.net.URL;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.Logger;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This is the central singleton for the Md editor plugin.
 */
public final class MdEditorPlugin extends EMFPlugin
{
    /**
     * Keep track of the singleton.
     */
    public static final MdEditorPlugin INSTANCE = new MdEditorPlugin();

    /**
     * Keep track of the singleton.
     */
    private static Implementation plugin;

    /**
     * Create the instance.
     */
    public MdEditorPlugin()
    {
        super(new ResourceLocator[] { MdEditPlugin.INSTANCE, });
    }

    /**
     * Returns the singleton instance of the Eclipse plugin.
     */
    @Override
    public ResourceLocator getPluginResourceLocator()
    {
        return plugin;
    }

    /**
     * Returns the singleton instance of the Eclipse plugin.
     */
    public static Implementation getPlugin()
    {
        return plugin;
    }

    /**
     * The actual implementation of the Eclipse <b>Plugin</b>: the bundle activator, with its preference store and log.
     */
    public static class Implementation extends AbstractUIPlugin implements ResourceLocator, Logger
    {
        private final InternalHelper helper = new InternalHelper(this);

        /**
         * Creates an instance.
         */
        public Implementation()
        {
            super();
            plugin = this;
        }

        public URL getBaseURL()
        {
            return helper.getBaseURL();
        }

        public Object getImage(String key)
        {
            try
            {
                return helper.getImage(key);
            }
            catch (IOException exception)
            {
                throw new WrappedException(exception);
            }
        }

        public String getString(String key)
        {
            return helper.getString(key, true);
        }

        public String getString(String key, boolean translate)
        {
            return helper.getString(key, translate);
        }

        public String getString(String key, Object[] substitutions)
        {
            return helper.getString(key, substitutions, true);
        }

        public String getString(String key, Object[] substitutions, boolean translate)
        {
            return helper.getString(key, substitutions, translate);
        }

        public void log(Object logEntry)
        {
            helper.log(logEntry);
        }
    }
}
