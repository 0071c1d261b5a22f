/* Stand-in for EMF Transaction's internal Messages (org.eclipse.emf.transaction.internal.l10n), which no registry
 * serves: callers only use bind(String, Object), inherited from OSGi's NLS. */
package org.eclipse.emf.transaction.internal.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * EMF Transaction's message class.
 */
public class Messages extends NLS
{
}
