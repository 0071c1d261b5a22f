/*
 * Stand-in for the designer's UI plug-in activator (com.zenriza.ui.custom.out), which no registry serves.
 * It is the bundle activator of the stubs bundle; its settings are read from system properties.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the stubs bundle.
 */
public class Activator extends AbstractUIPlugin
{
    private static Activator plugin;

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        plugin = null;
        super.stop(context);
    }

    /** The shared instance. */
    public static Activator getDefault()
    {
        return plugin;
    }

    /** The value of the system property key, or def when it is not set. */
    public String readProperty(String key, String def)
    {
        return System.getProperty(key, def);
    }
}
