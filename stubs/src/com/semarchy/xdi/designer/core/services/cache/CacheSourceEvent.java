/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.services.cache.CacheSourceEvent (Semarchy xDI designer
 * core), which no registry serves: one change of a .md or .tech source, as the cache service delivers it.
 */
package com.semarchy.xdi.designer.core.services.cache;

import org.eclipse.emf.common.util.URI;

/**
 * A change of a metadata or technology source.
 */
public class CacheSourceEvent
{
	/**
	 * The kinds of source changes.
	 */
	public enum Event
	{
		MOVE, REPLACE, RESTORE, OVERRIDE, DELETE_DUPLICATE, CREATE, UPDATE, DUPLICATE
	}

	private final Event type;

	private final URI previousURI;

	private final URI currentURI;

	private final String sourceId;

	/**
	 * Creates an event of the given type; <code>previousURI</code> is the source's former URI for a move, else
	 * <code>null</code>.
	 */
	public CacheSourceEvent(Event type, URI previousURI, URI currentURI, String sourceId)
	{
		this.type = type;
		this.previousURI = previousURI;
		this.currentURI = currentURI;
		this.sourceId = sourceId;
	}

	/**
	 * Returns the kind of change.
	 */
	public Event getType()
	{
		return type;
	}

	/**
	 * Returns the source's URI before a move, or <code>null</code>.
	 */
	public URI getPreviousURI()
	{
		return previousURI;
	}

	/**
	 * Returns the source's URI (for a deletion, the URI it had).
	 */
	public URI getCurrentURI()
	{
		return currentURI;
	}

	/**
	 * Returns the id of the source: its current platform URI as a string.
	 */
	public String getSourceId()
	{
		return sourceId;
	}
}
