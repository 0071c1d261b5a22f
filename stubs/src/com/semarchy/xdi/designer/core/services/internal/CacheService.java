/*
 * Stand-in for the designer's cache service (com.semarchy.xdi.designer.core.services.ICacheService, Semarchy xDI
 * designer core), which no registry serves: a Declarative Services component over the running workspace.
 */
package com.semarchy.xdi.designer.core.services.internal;

import com.semarchy.xdi.designer.core.indexation.IMdTechRegistry;
import com.semarchy.xdi.designer.core.services.ICacheService;
import com.semarchy.xdi.designer.core.services.cache.CacheSourceEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;

/**
 * The cache service: the tech registry, the dependency helper, and the delivery of the workspace changes of
 * <code>.md</code> and <code>.tech</code> files to the batched listeners (OSGI-INF/...CacheService.xml).
 */
public class CacheService implements ICacheService, IResourceChangeListener
{
	private final IMdTechRegistry mdTechRegistry = new MdTechRegistry();

	private final IDependencyHelper dependencyHelper = new DependencyHelper();

	private final List<IBatchedListener> listeners = new CopyOnWriteArrayList<IBatchedListener>();

	/**
	 * Starts listening to the workspace (component activation).
	 */
	void activate()
	{
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * Stops listening to the workspace (component deactivation).
	 */
	void deactivate()
	{
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
	}

	@Override
	public IMdTechRegistry getMdTechRegistry()
	{
		return mdTechRegistry;
	}

	@Override
	public IDependencyHelper getDependencyHelper()
	{
		return dependencyHelper;
	}

	@Override
	public void addBatchedListener(IBatchedListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public void removeBatchedListener(IBatchedListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Delivers the source changes of a workspace change to every listener, then ends the batch.
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event)
	{
		final List<CacheSourceEvent> events = new ArrayList<CacheSourceEvent>();
		try
		{
			event.getDelta().accept(new IResourceDeltaVisitor()
			{
				@Override
				public boolean visit(IResourceDelta delta)
				{
					if (delta.getResource().getType() == IResource.FILE && WorkspaceSources.isSource(delta.getFullPath()))
					{
						CacheSourceEvent sourceEvent = toSourceEvent(delta);
						if (sourceEvent != null)
						{
							events.add(sourceEvent);
						}
					}
					return true;
				}
			});
		}
		catch (CoreException e)
		{
			throw new WrappedException(e);
		}
		if (events.isEmpty())
		{
			return;
		}
		for (IBatchedListener listener : listeners)
		{
			for (CacheSourceEvent sourceEvent : events)
			{
				listener.handleEvent(sourceEvent);
			}
			listener.handBatchedEvents();
		}
	}

	/**
	 * Returns the source event of a file delta, or <code>null</code> when the change does not concern the cache
	 * (markers only, or the removed side of a move, which the added side reports).
	 */
	private static CacheSourceEvent toSourceEvent(IResourceDelta delta)
	{
		URI current = WorkspaceSources.platformURI(delta.getFullPath());
		switch (delta.getKind())
		{
			case IResourceDelta.ADDED:
				if ((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0 && WorkspaceSources.isSource(delta.getMovedFromPath()))
				{
					return new CacheSourceEvent(CacheSourceEvent.Event.MOVE,
							WorkspaceSources.platformURI(delta.getMovedFromPath()), current, current.toString());
				}
				return new CacheSourceEvent(CacheSourceEvent.Event.CREATE, null, current, current.toString());
			case IResourceDelta.REMOVED:
				if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0 && WorkspaceSources.isSource(delta.getMovedToPath()))
				{
					return null;
				}
				return new CacheSourceEvent(CacheSourceEvent.Event.DELETE_DUPLICATE, null, current, current.toString());
			case IResourceDelta.CHANGED:
				if ((delta.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) != 0)
				{
					return new CacheSourceEvent(CacheSourceEvent.Event.UPDATE, null, current, current.toString());
				}
				return null;
			default:
				return null;
		}
	}
}
