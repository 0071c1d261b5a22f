/*
 * Stand-in for the designer's ModuleEditionPage (com.zenriza.libraries.management.ui.wizard), which no registry
 * serves: the wizard page where the user names the module (and picks its base module) kept by a ModuleControler.
 */
package com.zenriza.libraries.management.ui.wizard;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.zenriza.engine.core.module.IModuleService;

/**
 * The page naming the module of a ModuleControler; complete when a name is typed (and a base module chosen when
 * one is required).
 */
public class ModuleEditionPage extends WizardPage
{
    private final ModuleControler controler;

    private Combo baseModuleCombo;

    private List<IModuleService.IBaseModule> baseModules;

    public ModuleEditionPage(ModuleControler controler, String pageName)
    {
        super(pageName);
        this.controler = controler;
        setTitle(Messages.ModuleEditionPage_0);
        setDescription(Messages.ModuleEditionPage_1);
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));

        new Label(composite, SWT.NONE).setText(Messages.ModuleEditionPage_2);
        final Text nameText = new Text(composite, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (controler.getModuleName() != null)
        {
            nameText.setText(controler.getModuleName());
        }
        nameText.addModifyListener(e ->
        {
            controler.setModuleName(nameText.getText().trim());
            updatePageComplete();
        });

        new Label(composite, SWT.NONE).setText(Messages.ModuleEditionPage_3);
        baseModuleCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        baseModuleCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        baseModuleCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
        {
            controler.setBaseModule(baseModules.get(baseModuleCombo.getSelectionIndex()));
            updatePageComplete();
        }));

        setControl(composite);
        updatePageComplete();
    }

    /** Lists the base modules when the page shows: the wizard may have narrowed them since the page was built. */
    @Override
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            baseModules = controler.getBaseModules();
            baseModuleCombo.removeAll();
            for (IModuleService.IBaseModule baseModule : baseModules)
            {
                baseModuleCombo.add(baseModule.getInfo().getId());
            }
            int index = baseModules.indexOf(controler.getBaseModule());
            if (index >= 0)
            {
                baseModuleCombo.select(index);
            }
            else
            {
                controler.setBaseModule(null);
            }
            updatePageComplete();
        }
        super.setVisible(visible);
    }

    private void updatePageComplete()
    {
        String name = controler.getModuleName();
        setPageComplete(name != null && !name.isEmpty() && !controler.isLibRequiredState());
    }
}
