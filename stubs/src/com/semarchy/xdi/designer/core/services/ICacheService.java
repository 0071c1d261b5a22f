/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.services.ICacheService (Semarchy xDI designer core),
 * which no registry serves: the index of .tech and .md files over the running workbench, and the batched delivery of
 * their workspace changes.
 */
package com.semarchy.xdi.designer.core.services;

import com.semarchy.xdi.designer.core.indexation.IMdTechRegistry;
import com.semarchy.xdi.designer.core.services.cache.CacheSourceEvent;

import org.eclipse.emf.ecore.EObject;

/**
 * The cache of metadata and technology sources (an OSGi service).
 */
public interface ICacheService
{
	/**
	 * Returns the registry of <code>.tech</code> and <code>.md</code> files.
	 */
	IMdTechRegistry getMdTechRegistry();

	/**
	 * Returns the helper that answers whether a node is used by other files.
	 */
	IDependencyHelper getDependencyHelper();

	/**
	 * Registers a listener to which source changes are delivered.
	 */
	void addBatchedListener(IBatchedListener listener);

	/**
	 * Unregisters a listener registered with {@link #addBatchedListener(IBatchedListener)}.
	 */
	void removeBatchedListener(IBatchedListener listener);

	/**
	 * Receives the source changes of a workspace change one by one, then once the end of that batch.
	 */
	interface IBatchedListener
	{
		/**
		 * Receives one change of a <code>.md</code> or <code>.tech</code> source.
		 */
		void handleEvent(CacheSourceEvent event);

		/**
		 * Called once after the events of a workspace change have been delivered.
		 */
		void handBatchedEvents();
	}

	/**
	 * Dependencies between metadata files.
	 */
	interface IDependencyHelper
	{
		/**
		 * Returns whether another workspace <code>.md</code> file refers to the node.
		 */
		boolean hasUsage(EObject node);
	}
}
