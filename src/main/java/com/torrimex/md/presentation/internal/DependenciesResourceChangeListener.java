/*
 * Keeps the dependency resources of an EMF resource set in step with cache source events.
 * handleEvent queues every event except DUPLICATE; handBatchedEvents drains the queue and
 * schedules a UI job. Holding the resource set's lock, that job handles one event per source id
 * through dohandleEvent, which retargets, unloads, removes or reloads the matching resource but
 * leaves the set's first resource alone. If any resource was unloaded without being removed,
 * unloadTech is called with the batch's source ids on each StbMdResourceImpl in the set.
 */
package com.torrimex.md.presentation.internal;

import com.zenriza.ui.custom.out.Activator;
import com.zenriza.ui.custom.out.Messages;
import com.zenriza.ui.custom.out.SequentialSchedulingRule;
import com.semarchy.xdi.designer.core.services.ICacheService;
import com.semarchy.xdi.designer.core.services.cache.CacheSourceEvent;
import com.torrimex.md.util.StbMdResourceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.ui.progress.UIJob;

public class DependenciesResourceChangeListener implements ICacheService.IBatchedListener {

    /**
     * Static, so the jobs scheduled by every listener instance share this one rule object.
     */
    private static ISchedulingRule SCHEDULING_RULE = new SequentialSchedulingRule();

    /**
     * Filled by handleEvent and drained by handleChanges; the drain also locks the list, so no
     * event is added between copy and clear.
     */
    private List<CacheSourceEvent> events = Collections.synchronizedList(new ArrayList<CacheSourceEvent>());
    private ResourceSet resourceSet;

    public DependenciesResourceChangeListener(final ResourceSet resourceSet) {
        this.resourceSet = resourceSet;
    }

    private boolean dohandleEvent(final CacheSourceEvent event) {

        boolean res = false;
        Resource emfResource = null;
        // Move-like events find the resource under its previous URI and give it the current URI,
        // so the unload and any reload below act on the renamed resource.
        if (event.getType() == CacheSourceEvent.Event.MOVE || event.getType() == CacheSourceEvent.Event.REPLACE
            || event.getType() == CacheSourceEvent.Event.RESTORE || event.getType() == CacheSourceEvent.Event.OVERRIDE) {
            emfResource = this.resourceSet.getResource(event.getPreviousURI(), false);
            if (emfResource != null) {
                emfResource.setURI(event.getCurrentURI());
            }
        } else {
            emfResource = this.resourceSet.getResource(event.getCurrentURI(), false);
        }
        if (emfResource != null) {
            // A found resource belongs to the set, so the set is non-empty here; index 0 is
            // treated as the primary model and never unloaded.
            if (emfResource == this.resourceSet.getResources().get(0)) {
                // do nothing on primary model.
                return false;
            }
            emfResource.unload();
            if (event.getType() == CacheSourceEvent.Event.DELETE_DUPLICATE) {
                this.resourceSet.getResources().remove(emfResource);
            } else {
                // Only CREATE and UPDATE reload; other events leave the resource unloaded in the
                // set but still return true.
                if (event.getType() == CacheSourceEvent.Event.CREATE || event.getType() == CacheSourceEvent.Event.UPDATE) {
                    try {
                        emfResource = this.resourceSet.getResource(event.getCurrentURI(), true);
                    } catch (final Throwable t) {
                        try {
                            // A failed demand load can leave the resource registered in the set,
                            // so it is looked up again without loading; if absent, an empty
                            // resource is created under the URI.
                            emfResource = this.resourceSet.getResource(event.getCurrentURI(), false);
                        } catch (final Exception e) {
                        }
                        if (emfResource != null) {
                            Activator.getDefault().getLog()
                                    .log(new Status(IStatus.WARNING, "com.zenriza.ui.custom.out",org.eclipse.emf.transaction.internal.l10n.Messages.bind(Messages.SharingReadOnlyEditingDomainFactory_17, event.getCurrentURI().toPlatformString(true)), t)); //$NON-NLS-1$

                        } else {
                            emfResource = this.resourceSet.createResource(event.getCurrentURI());
                            Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "com.zenriza.ui.custom.out", Messages.bind(
                                    Messages.SharingReadOnlyEditingDomainFactory_19, event.getCurrentURI().toPlatformString(true)), t));

                        }

                    }
                }
                res = true;
            }
        }
        return res;
    }

    private void handleChanges() {
        // Returns early when nothing is queued or no resource set was given.
        if ((this.resourceSet == null) || this.events.isEmpty()) {
            return;
        }
        final List<CacheSourceEvent> events;
        synchronized (this.events) {
            events = new ArrayList<CacheSourceEvent>(this.events);
            this.events.clear();
        }

        final UIJob job = new UIJob(Messages.SharingReadOnlyEditingDomainFactory_21) {

            @Override
            public IStatus runInUIThread(final IProgressMonitor monitor) {
                synchronized (DependenciesResourceChangeListener.this.resourceSet) {
                    boolean refreshTech = false;
                    final Set<String> sourceIds = new HashSet<String>();
                    for (final CacheSourceEvent event : events) {
                        // Only the first event with a given non-null source id in a batch is
                        // handled; later events for that id and events without an id are skipped.
                        if ((event.getSourceId() != null) && sourceIds.add(event.getSourceId())) {
                            // dohandleEvent comes before the OR so it still runs once refreshTech
                            // is already true.
                            refreshTech = DependenciesResourceChangeListener.this.dohandleEvent(event) || refreshTech;
                        }
                    }
                    if (refreshTech) {
                        // sourceIds holds every handled id, including ids whose event returned
                        // false.
                        for (final Resource r : DependenciesResourceChangeListener.this.resourceSet.getResources()) {
                            if (r instanceof StbMdResourceImpl) {
                                ((StbMdResourceImpl) r).unloadTech(sourceIds);
                            }
                        }
                    }
                }
                return Status.OK_STATUS;
            }
        };
        job.setPriority(Job.INTERACTIVE);
        job.setRule(SCHEDULING_RULE);
        job.setUser(true);
        job.schedule();

    }

    @Override
    public void handleEvent(final CacheSourceEvent event) {
        if (event.getType() == CacheSourceEvent.Event.DUPLICATE) {
            return;
        }
        this.events.add(event);
    }

    @Override
    public synchronized void handBatchedEvents() {
        this.handleChanges();
    }

}
