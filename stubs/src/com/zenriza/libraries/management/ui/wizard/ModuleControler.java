/*
 * Stand-in for the designer's ModuleControler (com.zenriza.libraries.management.ui.wizard), which no registry
 * serves: the state behind the module page of the designer wizards. It knows the base modules of the stand-in
 * (com.zenriza.baseModule.default and com.zenriza.baseModule.generic), keeps what the user chose on the
 * ModuleEditionPage, and makes the module of that name.
 */
package com.zenriza.libraries.management.ui.wizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.zenriza.engine.core.module.IModuleService;

/**
 * The module being created (or updated) by a wizard.
 */
public class ModuleControler
{
    private static final List<IModuleService.IBaseModule> BASE_MODULES = Arrays.<IModuleService.IBaseModule> asList(
            new BaseModule("com.zenriza.baseModule.default"), //$NON-NLS-1$
            new BaseModule("com.zenriza.baseModule.generic")); //$NON-NLS-1$

    private final boolean update;

    private final boolean libRequired;

    private Object module;

    private String moduleName;

    private IModuleService.IBaseModule baseModule;

    /**
     * update: createOrUpdate renames the given module instead of making a new one; libRequired: a base module
     * must be chosen; module: the module to update (its name is the initial one), or null.
     */
    public ModuleControler(boolean update, boolean libRequired, Object module)
    {
        this.update = update;
        this.libRequired = libRequired;
        this.module = module;
        if (module instanceof IModuleService.IModule)
        {
            moduleName = ((IModuleService.IModule) module).getName();
        }
    }

    /** The base modules a module can be built on (a new list each time). */
    public List<IModuleService.IBaseModule> getBaseModules()
    {
        return new ArrayList<IModuleService.IBaseModule>(BASE_MODULES);
    }

    /** Makes the module of the typed name, or renames the module to update. */
    public IModuleService.IModule createOrUpdate()
    {
        if (update && module instanceof Module)
        {
            ((Module) module).name = moduleName;
        }
        else
        {
            module = new Module(moduleName);
        }
        return (IModuleService.IModule) module;
    }

    /** Whether a base module is required and none is chosen yet. */
    public boolean isLibRequiredState()
    {
        return libRequired && baseModule == null;
    }

    /** The module name typed by the user. */
    public String getModuleName()
    {
        return moduleName;
    }

    public void setModuleName(String moduleName)
    {
        this.moduleName = moduleName;
    }

    /** The chosen base module, or null. */
    public IModuleService.IBaseModule getBaseModule()
    {
        return baseModule;
    }

    public void setBaseModule(IModuleService.IBaseModule baseModule)
    {
        this.baseModule = baseModule;
    }

    /** A module made by the controler. */
    private static class Module implements IModuleService.IModule
    {
        private String name;

        Module(String name)
        {
            this.name = name;
        }

        @Override
        public String getName()
        {
            return name;
        }
    }

    /** A base module of the stand-in, which is its own info. */
    private static class BaseModule implements IModuleService.IBaseModule, IModuleService.IBaseModuleInfo
    {
        private final String id;

        BaseModule(String id)
        {
            this.id = id;
        }

        @Override
        public IModuleService.IBaseModuleInfo getInfo()
        {
            return this;
        }

        @Override
        public String getId()
        {
            return id;
        }
    }
}
