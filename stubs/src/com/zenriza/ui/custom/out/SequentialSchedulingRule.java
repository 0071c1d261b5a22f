/*
 * Stand-in for the designer's SequentialSchedulingRule (com.zenriza.ui.custom.out), which no registry serves:
 * a scheduling rule that conflicts with itself only, so the jobs sharing one rule run one after another.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Runs the jobs that share this rule one after another.
 */
public class SequentialSchedulingRule implements ISchedulingRule
{
    @Override
    public boolean contains(ISchedulingRule rule)
    {
        return rule == this;
    }

    @Override
    public boolean isConflicting(ISchedulingRule rule)
    {
        return rule == this;
    }
}
