/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.utils.ParameterBuilder (Semarchy xDI designer core),
 * which no registry serves: typed options passed to a service, backed by a map.
 */
package com.semarchy.xdi.designer.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed key/value parameters, built fluently.
 */
public class ParameterBuilder<K, V>
{
	private final Map<K, V> parameters = new HashMap<K, V>();

	/**
	 * Returns a new empty builder of keys and values of the given classes.
	 */
	public static <K, V> ParameterBuilder<K, V> create(Class<K> keyClass, Class<V> valueClass)
	{
		return new ParameterBuilder<K, V>();
	}

	/**
	 * Sets the value of a key and returns this builder.
	 */
	public ParameterBuilder<K, V> set(K key, V value)
	{
		parameters.put(key, value);
		return this;
	}

	/**
	 * Returns the value of a key, or <code>null</code> when it is not set.
	 */
	public V get(K key)
	{
		return parameters.get(key);
	}
}
