/*
 * Stand-in for the designer's "set module" command (Zenriza libraries management), which no registry serves: asks
 * for a module on a ModuleEditionPage, then runs the IModelUpgrader services of type md and kind module on the .md
 * files selected in the Project Explorer, printing their trace to a console.
 */
package com.zenriza.libraries.management.ui.wizard;

import com.semarchy.xdi.designer.core.services.IModelUpgrader;
import com.zenriza.engine.core.module.IModuleService;
import com.zenriza.ui.custom.out.Util;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Sets the module of the selected metadata files.
 */
public class ModuleUpgradeHandler extends AbstractHandler
{
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        ModuleControler controler = new ModuleControler(false, false, null);
        Wizard wizard = new Wizard()
        {
            @Override
            public boolean performFinish()
            {
                return true;
            }
        };
        wizard.addPage(new ModuleEditionPage(controler, "module.page")); //$NON-NLS-1$
        if (new WizardDialog(HandlerUtil.getActiveShell(event), wizard).open() != WizardDialog.OK)
        {
            return null;
        }
        IModuleService.IModule module = controler.createOrUpdate();
        List<URI> models = new ArrayList<URI>();
        Map<Object, Object> modules = new HashMap<Object, Object>();
        for (Object selected : HandlerUtil.getCurrentStructuredSelection(event))
        {
            URI uri = URI.createPlatformResourceURI(((IFile)selected).getFullPath().toString(), true);
            models.add(uri);
            modules.put(uri, module);
        }
        BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        PrintWriter out = new PrintWriter(Util.findConsole("Model upgrade").newMessageStream(), true); //$NON-NLS-1$
        try
        {
            for (ServiceReference<IModelUpgrader> reference : context.getServiceReferences(IModelUpgrader.class, "(&(type=md)(kind=module))")) //$NON-NLS-1$
            {
                context.getService(reference).upgradeModels(models, modules, out, true);
                context.ungetService(reference);
            }
        }
        catch (Exception exception)
        {
            throw new ExecutionException(exception.getMessage(), exception);
        }
        return null;
    }
}
