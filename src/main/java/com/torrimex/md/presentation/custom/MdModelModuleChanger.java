/*
 * Writes a module name into the root node of each upgraded model. For each platform-resource URI,
 * the model is loaded into the resource set of a fresh transactional editing domain. The module
 * stored under that URI in the upgrade information map is written into the attribute named by the
 * node's INTERNAL_MODULE_ATTRIBUTE_NAME expression, if the node's level defines that attribute.
 * The resource is then saved, unloaded and removed before the next URI, and the domain is disposed
 * at the end, even on failure.
 */
package com.torrimex.md.presentation.custom;

import com.zenriza.engine.core.module.IModuleService;
import com.semarchy.xdi.designer.core.models.InternalResourceURIConverter;
import com.semarchy.xdi.designer.core.services.IModelUpgrader;
import com.torrimex.md.DocumentRoot;
import com.torrimex.md.MdNode;
import com.torrimex.tech.Property;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.osgi.service.component.annotations.Component;

/**
 * Cette classe permet de mettre à jour attribut Module chaque md d'un .sday
 *
 */
@Component(service = IModelUpgrader.class, property = { "type=md", "kind=module" })
public class MdModelModuleChanger implements IModelUpgrader {
	
	Logger logger = LogManager.getLogger(MdModelModuleChanger.class);

	@Override
	public void upgradeModels(Collection<URI> models, Map<Object, Object> upgradeInformations, PrintWriter out,
			boolean trace) throws Exception {
		final TransactionalEditingDomain domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		domain.getResourceSet().setURIConverter(new InternalResourceURIConverter());
		// Features the metamodel does not know are recorded instead of failing the load, so they
		// are kept through the save.
		domain.getResourceSet().getLoadOptions().put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
		final Map<String, Object> saveOptions = new HashMap<String, Object>();
		saveOptions.put(XMLResource.OPTION_ENCODING, "UTF-8"); //$NON-NLS-1$
		// A model whose attribute was not changed is not rewritten on disk.
		saveOptions.put(XMLResource.OPTION_SAVE_ONLY_IF_CHANGED, Boolean.TRUE);
		
		
		try {
			for (final org.eclipse.emf.common.util.URI modelUri : models) {
				// URIs outside the workspace are skipped silently and get no trace line.
				if (!modelUri.isPlatformResource())
					continue;
				trace(trace, out, "Upgrading model " + modelUri.toPlatformString(true), null); //$NON-NLS-1$
				
				/** for each md we added in treatment, we want to set the module name in the md module attribute */
				IModuleService.IModule module = (IModuleService.IModule)upgradeInformations.get(modelUri);
				final Resource modelResource = domain.getResourceSet().getResource(modelUri, true);
				final DocumentRoot root = (DocumentRoot) modelResource.getContents().get(0);
				MdNode rootMd = root.getNode();
				String attributeName = rootMd.evaluateXpathExpression("INTERNAL_MODULE_ATTRIBUTE_NAME");
				Property p = rootMd.getLevel().getAttributeByShortCode(attributeName);
				// When the level lacks the attribute or no module was given, the model still goes
				// through the save step, which writes nothing because it is unchanged.
				if (p != null && module != null){
					try {
						rootMd.setAttribute(attributeName, module.getName(), true);
					} catch (Exception ex){
						logger.error("Failed to update attribute {} on {}", attributeName, EcoreUtil.getURI(rootMd), ex);
					}
				}
				

				try {
					modelResource.save(saveOptions);
					trace(trace, out, "Upgraded model " + modelUri.toPlatformString(true), null); //$NON-NLS-1$
				} catch (final Exception e) {
					trace(trace, out, "Failed to upgrade model " + modelUri.toPlatformString(true), e); //$NON-NLS-1$
					// Rethrowing stops the loop, so later models are not upgraded; the finally
					// blocks still unload the resource and dispose the domain.
					throw e;
				} finally {
					// Unloading and removing each resource keeps the shared resource set from
					// holding every model at once.
					modelResource.unload();
					domain.getResourceSet().getResources().remove(modelResource);
				}
			}
		} finally {
			domain.dispose();
		}
	}

	private void trace(boolean trace, PrintWriter out, String content, Exception ex) {
		// Messages are written only when tracing is on and a writer was supplied.
		if (out == null || !trace)
			return;

		out.println(content);
		if (ex != null)
			ex.printStackTrace(out);
	}

}
