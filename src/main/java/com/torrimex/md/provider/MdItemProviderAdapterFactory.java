/*
 * Supplies the item provider adapters that viewers and the editing domain use for md model
 * objects, and passes change notifications on to listeners. Every object it adapts shares one
 * MdNodeItemProvider, made on first request and attached to each object as an adapter keyed by
 * this factory. When a ComposedAdapterFactory includes it, setParentAdapterFactory links the two,
 * so notifications also reach the composed factory's listeners and getRootAdapterFactory returns
 * the top of the chain.
 */
package com.torrimex.md.provider;

import com.torrimex.md.MdPackage;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.edit.provider.ChangeNotifier;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IDisposable;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;

/**
 * This is the factory that is used to provide the interfaces needed to support Viewers of the md model: one
 * {@link MdNodeItemProvider} serves every node, configuration and link.
 */
public class MdItemProviderAdapterFactory extends AdapterFactoryImpl
    implements ComposeableAdapterFactory, IChangeNotifier, IDisposable
{
    /**
     * Null while the factory stands alone, which makes it its own root adapter factory.
     */
    protected ComposedAdapterFactory parentAdapterFactory;

    protected IChangeNotifier changeNotifier = new ChangeNotifier();

    /**
     * The adapter interfaces a caller may ask for; with MdPackage.eINSTANCE they are the only
     * types isFactoryForType accepts.
     */
    protected Collection<Object> supportedTypes = new ArrayList<Object>();

    protected MdNodeItemProvider mdNodeItemProvider;

    public MdItemProviderAdapterFactory()
    {
        supportedTypes.add(IEditingDomainItemProvider.class);
        supportedTypes.add(IStructuredItemContentProvider.class);
        supportedTypes.add(ITreeItemContentProvider.class);
        supportedTypes.add(IItemLabelProvider.class);
    }

    @Override
    public Adapter createAdapter(Notifier target)
    {
        // One provider serves every target, so it keeps no per-object state; it is built on the
        // first request.
        if (mdNodeItemProvider == null)
        {
            mdNodeItemProvider = new MdNodeItemProvider(this);
        }
        return mdNodeItemProvider;
    }

    @Override
    public boolean isFactoryForType(Object type)
    {
        return supportedTypes.contains(type) || type == MdPackage.eINSTANCE;
    }

    @Override
    public Adapter adapt(Notifier notifier, Object type)
    {
        // Adapters are looked up and created under this factory rather than the requested type, so
        // an object carries at most one adapter from it, whichever interface is asked for.
        return super.adapt(notifier, this);
    }

    @Override
    public Object adapt(Object object, Object type)
    {
        if (isFactoryForType(type))
        {
            Object adapter = super.adapt(object, type);
            // The package is not a Class, so asking by package returns the adapter unchecked;
            // asking for an interface gives null unless the adapter implements it.
            if (!(type instanceof Class<?>) || (((Class<?>)type).isInstance(adapter)))
            {
                return adapter;
            }
        }
        return null;
    }

    public ComposeableAdapterFactory getRootAdapterFactory()
    {
        return parentAdapterFactory == null ? this : parentAdapterFactory.getRootAdapterFactory();
    }

    public void setParentAdapterFactory(ComposedAdapterFactory parentAdapterFactory)
    {
        this.parentAdapterFactory = parentAdapterFactory;
    }

    public void addListener(INotifyChangedListener notifyChangedListener)
    {
        changeNotifier.addListener(notifyChangedListener);
    }

    public void removeListener(INotifyChangedListener notifyChangedListener)
    {
        changeNotifier.removeListener(notifyChangedListener);
    }

    public void fireNotifyChanged(Notification notification)
    {
        changeNotifier.fireNotifyChanged(notification);
        // Forwarding to the parent lets listeners of the composed factory see the change as well
        // as this factory's own listeners.
        if (parentAdapterFactory != null)
        {
            parentAdapterFactory.fireNotifyChanged(notification);
        }
    }

    public void dispose()
    {
        // Still null when no object was ever adapted; disposing the one shared provider covers
        // every adapted object.
        if (mdNodeItemProvider != null)
        {
            mdNodeItemProvider.dispose();
        }
    }
}
