/*
 * Gives viewers and the editing domain the label, icon, children and create-child choices of md
 * objects: nodes, configurations and links. Only nodes have children, held in three features, and
 * only nodes offer new children, one node per child level and one configuration. Creating a child
 * goes through a CreateChildCommand that, after adding the child, hands a new node to
 * MdNodeInitializer for its name, position and initial values. Model changes reach this provider
 * through notifyChanged, which passes them on to the adapter factory's listeners.
 */
package com.torrimex.md.provider;

import com.torrimex.md.Configuration;
import com.torrimex.md.MdFactory;
import com.torrimex.md.MdLink;
import com.torrimex.md.MdNode;
import com.torrimex.md.MdPackage;
import com.torrimex.md.util.MdFactoryHelper;
import com.torrimex.md.util.MdNodeInitializer;
import com.torrimex.tech.Level;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;

/**
 * The item provider of md nodes, configurations and links: a node's text is its name and its image its level's
 * icon; its new children are one node per child level and a configuration.
 */
public class MdNodeItemProvider extends ItemProviderAdapter
    implements IEditingDomainItemProvider, IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider
{
    public MdNodeItemProvider(AdapterFactory adapterFactory)
    {
        super(adapterFactory);
    }

    @Override
    protected Collection<? extends EStructuralFeature> getChildrenFeatures(Object object)
    {
        // The list is built once and kept in the inherited field; a single provider serves every
        // object, so the list is shared and cannot depend on the object passed.
        if (childrenFeatures == null)
        {
            super.getChildrenFeatures(object);
            childrenFeatures.add(MdPackage.eINSTANCE.getMdNode_Node());
            childrenFeatures.add(MdPackage.eINSTANCE.getMdNode_Configuration());
            childrenFeatures.add(MdPackage.eINSTANCE.getMdNode_MetaDataLink());
        }
        // Configurations and links get no children features, so they show as leaves.
        return object instanceof MdNode ? childrenFeatures : Collections.<EStructuralFeature>emptyList();
    }

    @Override
    public ResourceLocator getResourceLocator()
    {
        return MdEditPlugin.INSTANCE;
    }

    @Override
    public String getText(Object object)
    {
        if (object instanceof MdLink)
        {
            EObject target = ((MdLink)object).getTarget();
            // A link whose target is not a node shows the target's string form, or "null" when it
            // has no target.
            return target instanceof MdNode ? ((MdNode)target).getName() : String.valueOf(target);
        }
        String label = ((Configuration)object).getName();
        // A null or empty name falls back to the type name from the plugin's strings, the node one
        // for nodes and the configuration one otherwise.
        return label == null || label.length() == 0 ? getString(object instanceof MdNode ? "_UI_MdNode_type" : "_UI_Configuration_type") : label;
    }

    @Override
    public Object getImage(Object object)
    {
        if (object instanceof MdLink)
        {
            return MdEditPlugin.INSTANCE.getImage("full/custom/16x16/shortcut16x16.png");
        }
        if (!(object instanceof MdNode))
        {
            return MdEditPlugin.INSTANCE.getImage("full/custom/16x16/conf_decoration.png");
        }
        Level level = ((MdNode)object).getLevel();
        // A node with no level, or whose level has no icon URL, gets the neutral image.
        return level != null && level.getIconURL() != null ? level.getIconURL() : MdEditPlugin.INSTANCE.getImage("full/custom/neutral");
    }

    @Override
    public void notifyChanged(Notification notification)
    {
        // Stored children are updated before listeners hear of the change, so a refreshing viewer
        // reads the current children; every notification is forwarded, whatever feature changed.
        updateChildren(notification);
        fireNotifyChanged(notification);
    }

    @Override
    protected void collectNewChildDescriptors(Collection<Object> newChildDescriptors, Object object)
    {
        if (object instanceof MdNode)
        {
            for (Level level : ((MdNode)object).getChildrenLevel())
            {
                // Each descriptor carries a fresh node whose def type is the level's code; its
                // name, position and initial values come later, when the command runs. The
                // inherited descriptors are not collected, so these are the only choices offered.
                newChildDescriptors.add(createChildParameter(MdPackage.eINSTANCE.getMdNode_Node(), MdFactoryHelper.createMdNode(level.getCode())));
            }
            newChildDescriptors.add(createChildParameter(MdPackage.eINSTANCE.getMdNode_Configuration(), MdFactory.eINSTANCE.createConfiguration()));
        }
    }

    /**
     * A new child node is initialized by {@link MdNodeInitializer} when it is created.
     */
    @Override
    protected Command createCreateChildCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
        Object value, int index, Collection<?> collection)
    {
        return new CreateChildCommand(domain, owner, feature, value, index, collection, this)
        {
            @Override
            public void execute()
            {
                // The child is added first so the initializer finds it in the owner's node list,
                // which gives its position and lets the name check skip it.
                super.execute();
                if (child instanceof MdNode)
                {
                    // Only node children are initialized; a new configuration keeps its blank
                    // state.
                    MdNodeInitializer.initialize((MdNode)child, (MdNode)owner);
                }
            }
        };
    }
}
