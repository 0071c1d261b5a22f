/*
 * Stand-in for the designer engine's IModuleService (com.zenriza.engine.core.module), which no registry serves.
 * Only its nested types are used: a module (named) and a base module (identified by its info).
 */
package com.zenriza.engine.core.module;

/**
 * The module service of the designer; only its model types are stood in for.
 */
public interface IModuleService
{
    /** A module of the workspace. */
    interface IModule
    {
        /** The module name. */
        String getName();
    }

    /** A base module a module is built on. */
    interface IBaseModule
    {
        /** The description of the base module. */
        IBaseModuleInfo getInfo();
    }

    /** The description of a base module. */
    interface IBaseModuleInfo
    {
        /** The base module id, e.g. com.zenriza.baseModule.default. */
        String getId();
    }
}
