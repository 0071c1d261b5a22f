/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.services.IGenerationService (Semarchy xDI designer core),
 * which no registry serves: only its busy exception is used here.
 */
package com.semarchy.xdi.designer.core.services;

/**
 * The designer's generation service.
 */
public interface IGenerationService
{
	/**
	 * Thrown when the synchronizer is busy and the request cannot be served now.
	 */
	class SynchronizerBusyException extends Exception
	{
		private static final long serialVersionUID = 1L;
	}
}
