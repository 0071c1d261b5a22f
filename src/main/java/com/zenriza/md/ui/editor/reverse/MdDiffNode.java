/*
 * Builds a tree that compares an old and a new metadata node hierarchy: each node pairs an old and
 * a new MdNode and classifies the pair as NEW (no old side), OLD (no new side), UPDATED or NONE.
 * Pairs with both sides compare attributes in both directions, then positions unless
 * ignorePosition is set. Each node registers itself with its parent at the end of construction,
 * and its state bit is ORed into every ancestor, so a parent's getChildrenState summarizes its
 * whole subtree. Removed nodes also gather a tooltip listing references to them and flagging
 * dependency-cache usage.
 */
package com.zenriza.md.ui.editor.reverse;

import com.semarchy.xdi.designer.core.services.ICacheService;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.torrimex.md.Attribute;
import com.torrimex.md.MdNode;
import com.torrimex.md.presentation.Messages;
import com.torrimex.tech.Property;
import com.torrimex.tech.PropertyType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class MdDiffNode {
    
    private MdNode oldNode;
    private MdNode newNode;
    private State state;
    private MdDiffNode parent;
    private boolean ignorePosition;
    
    /**
     * Checks in one direction only that every non-ignored attribute of n1 has a matching attribute
     * in n2; attributes present only in n2 pass, which is why the constructor calls it both ways.
     * Ignored codes are matched against the attribute's def type, and a null collection ignores
     * nothing.
     */
    private boolean attributeEquals(final MdNode n1,final MdNode n2,Collection<String> ignoredAttributeCodes){
        for(Attribute a : n1.getAttribute()){
        	if(ignoredAttributeCodes != null && ignoredAttributeCodes.contains(a.getDefType())){
        		continue;
        	}
            Attribute att2 = n2.getAttributeByCode(a.getDefType());
            // An attribute missing from n2 still counts as equal when n1's copy holds no data: an
            // unbounded property with no values, refs or entries, a reference with no target, or a
            // single value that is null or empty. With no tech property, empty stays false and the
            // missing attribute fails below.
            if(att2 == null) {
                boolean empty = false ;
                Property p = a.getTechProperty() ;
            	if(p != null) {
                    if(p.isUnbounded()) {
                        if(a.getValues().isEmpty() && a.getRefs().isEmpty() && a.getValueEntry().isEmpty()) {
                            empty = true ;
                        }
                    }
                    else if(p.getType() == PropertyType.REFERENCE){
                        if(a.getRef() == null) {
                            empty = true ;
                        }
                    }
                    else empty = (a.getValue() == null || a.getValue().isEmpty()) ;
                }
                if(empty) {
                    continue;
                }
            }

            if(att2 == null) {
                return false;
            }

            Property p = a.getTechProperty() ;
            // Without a tech property the kind of value is unknown, so an attribute present on
            // both sides is not compared.
            if(p == null) continue ;

            if(p.isUnbounded()) {
                if(p.isKeyValue()) {
                    // Key-value lists compare key sets by size and containment, then the full
                    // maps; e.g. {a=1,b=2} and {b=2,a=1} are equal, while {a=1} and {a=2} fail on
                    // map equality.
                    Set<String> att1Key = a.getValueEntry().keySet() ;
                    Set<String> att2Key = att2.getValueEntry().keySet() ;
                    if(att1Key.size() == att2Key.size()){
                        if(!att1Key.containsAll(att2Key)) return false ;
                        Collection<String> att1Values = a.getValueEntry().values() ;
                        Collection<String> att2Values = att2.getValueEntry().values() ;
                        if(att1Values.size() == att2Values.size()) {
                            if(!a.getValueEntry().map().equals(att2.getValueEntry().map())) return false ;
                        }
                        else return false ;
                    }
                    else return false ;
                }
                else if(p.getType() == PropertyType.REFERENCE) {
                    // Multi-valued references and plain values compare by size and containment, so
                    // order does not matter: [x,y] equals [y,x].
                    if(a.getRefs().size() == att2.getRefs().size()) {
                        if(!a.getRefs().containsAll(att2.getRefs())) return false ;
                    }
                    else return false ;
                }
                else {
                    if(a.getValues().size() == att2.getValues().size()) {
                        if(!a.getValues().containsAll(att2.getValues())) return false ;
                    }
                    else return false ;
                }
            }
            else {
                if(p.getType() == PropertyType.REFERENCE) {
                    EObject ref1 = a.getRef() ;
                    EObject ref2 = att2.getRef() ;

                    // Identical targets, including both null, are equal; otherwise two MdNode
                    // targets are equal when their full paths match, so a reference to another
                    // instance at the same path still counts as unchanged. Any other non-identical
                    // pair differs.
                    if(ref1 != ref2) {
                        if(ref1 == null || ref2 == null) {
                            return false ;
                        }
                        else {
                            if(ref1 instanceof MdNode && ref2 instanceof MdNode) {
                                String fullPath1 = ((MdNode) ref1).getFullPath(false);
                                String fullPath2 = ((MdNode) ref2).getFullPath(false) ;
                                if (fullPath1 == null ? fullPath2 != null : !fullPath1.equals(fullPath2)) {
                                    return false ;
                                } 
                            }
                            else {
                                return false ;
                            }
                        }
                    }
                }
                else {
                    // A null value in n2 never fails this direction; e.g. old "x" and new null
                    // passes here but fails in the reverse call, where the non-null side becomes
                    // att2.
                    if(att2.getValue() != null && (a.getValue() == null || !a.getValue().equals(att2.getValue()))) return false ;
                }
            }
        }
        
        return true;
    }
    
    public MdDiffNode(final MdDiffNode parent,final MdNode oldNode,final MdNode newNode,Collection<String> ignoredAttributeCodes, boolean ignorePosition){
    	this.ignorePosition = ignorePosition;
        this.oldNode = oldNode;
        this.newNode = newNode;
        this.parent = parent;
        // State follows which side exists: no old node means added, no new node means removed,
        // both means unchanged until attributes or position say otherwise.
        if(oldNode == null){
            state = State.NEW;
        }else if(newNode == null){
            state = State.OLD;
            // Try to lookup usage to display warning for user
            StringBuffer buf = new StringBuffer();
            // CrossReferencer.find scans oldNode's content tree and maps each referenced object to
            // the settings that reference it; only plain references are listed, one line per
            // setting, skipping containment and container links.
            Map<EObject, Collection<EStructuralFeature.Setting>> references = EcoreUtil.CrossReferencer.find(Collections.singleton(oldNode));
            for (EObject k : references.keySet()) {
            	Collection<EStructuralFeature.Setting> c = references.get(k);
            	if(c != null){
            		for (EStructuralFeature.Setting set : c) {
            			if(set.getEStructuralFeature() instanceof EReference){
		            		EReference ref = (EReference) set.getEStructuralFeature();
		            		if(!ref.isContainer() && !ref.isContainment()){ // Not containment, only other references
		            			buf.append(Messages.MdDiffNode_0 + (k instanceof MdNode ? ((MdNode)k).getName() : ((Attribute)k).getName()) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		            		}
            			}
					}
            	}
            }
            // Usage recorded by the dependency helper of the injected cache service adds a further
            // warning line.
            ICacheService cacheService = E4InjectorHelper.getService(ICacheService.class);
    		if(cacheService.getDependencyHelper().hasUsage(oldNode)){
    			buf.append(Messages.MdDiffNode_2);
    		}
    		
            // tooltip stays null when nothing was found, so callers can tell "no warning" from an
            // empty text.
            if(buf.length() > 0)
            	tooltip = buf.toString();
        }else {
            state = State.NONE;
            
            // Both directions are needed because attributeEquals ignores attributes present only
            // in its second argument.
            boolean attributesEquals = attributeEquals(oldNode, newNode, ignoredAttributeCodes) && attributeEquals(newNode, oldNode, ignoredAttributeCodes);
            if(!ignorePosition && attributesEquals){
            	// Positions are compared null-safely from both sides: old 3 with new null, or old
            	// null with new 3, both mark the pair updated.
            	if(oldNode.getPosition() != null && !oldNode.getPosition().equals(newNode.getPosition())
            	|| (newNode.getPosition() != null && !newNode.getPosition().equals(oldNode.getPosition()))){
            		attributesEquals = false;
            	}
            	
            }
            
            if(!attributesEquals){
                state = State.UPDATED;
            }
        }
        // Registration happens last, once state is final, so the parent and every ancestor receive
        // the right flag; a parent must therefore be built before its children, and children
        // appear in construction order.
        if(parent != null){
            parent.children.add(this);
            parent.updateChildState(state);
        }
    }
    public boolean isIgnorePosition() {
		return ignorePosition;
	}
    
    public MdDiffNode(final MdDiffNode parent,final MdNode oldNode,final MdNode newNode,boolean ignorePosition) {
    	this(parent, oldNode, newNode, null, ignorePosition);
    	
	}
    public enum State {NEW,OLD,UPDATED,NONE}
    
    private List<MdDiffNode> children = new ArrayList<>();
    /**
     * Bit set of HAS_* flags for everything below this node, filled only through updateChildState.
     */
    private int childrenStates = 0;
    
    /**
     * Flags use bits 1 to 3 (values 2, 4 and 8) and combine with OR; e.g. a subtree with one added
     * and one updated node gives 2|8 = 10.
     */
    public static int HAS_NEW = 1 << 1;
    public static int HAS_OLD = 1 << 2;
    public static int HAS_UPDATE = 1 << 3 ;
    
    /**
     * Sets the bit for a descendant's state and repeats on each ancestor up to the root. UPDATED
     * falls through into NONE, which only breaks, so NONE adds no bit.
     */
    void updateChildState(State state) {
    	switch (state) {
			case NEW:
				childrenStates |= HAS_NEW ;
				break;
			case OLD:
				childrenStates |= HAS_OLD ; 
				break;
			case UPDATED:
				childrenStates |= HAS_UPDATE ;
			case NONE:
				break ;
		}   	
    	if(parent != null) parent.updateChildState(state);
    }
    
    public int getChildrenState() {
    	return this.childrenStates ;
    }
    
    public List<MdDiffNode> getChildren() {
        return children;
    }
    
    public State getState(){
        return state;
    }
    
    public MdDiffNode getParent() {
        return parent;
    }
    
    public MdNode getOldNode() {
		return oldNode;
	}
    
    public MdNode getNewNode() {
		return newNode;
	}
    
    public String getLabel(){
        String res = null;
        switch(state){
        case NEW:
            res = newNode.getName();
            break;
        case OLD:
            res = oldNode.getName();
            break;
        case UPDATED:
            // A renamed node shows both names, old first: "A" renamed to "B" gives "A|B".
            res = newNode.getName().equals(oldNode.getName()) ?  newNode.getName() : oldNode.getName() + "|"+newNode.getName(); //$NON-NLS-1$
            break;
        case NONE:
            res = newNode.getName();
            break;            
        default:
            break;
        
        }
        // A missing name yields an empty label rather than null.
        return res == null ? "" : res ; //$NON-NLS-1$
    }
    
    
    /**
     * Looks at the model nodes' own child lists, not at the diff children, so it can answer before
     * child diff nodes are built.
     */
    public boolean hasChildren(){
        boolean res = false;
        if(newNode != null){
            res = res || !newNode.getNode().isEmpty();
        }
        if(oldNode != null){
            res = res || !oldNode.getNode().isEmpty();
        }
        return res;
    }
    
    /**
     * Lists direct children first, then each child's descendants in turn: children [A,B] with A
     * holding A1 give [A,B,A1].
     */
    public List<MdDiffNode> getDescendance(){
        List<MdDiffNode> l = new ArrayList<>();
        l.addAll(children);
        for(MdDiffNode n : children){
            l.addAll(n.getDescendance());
        }
        return l;
    }
    
    /**
     * Nearest first: parent, then grandparent, up to the root.
     */
    public List<MdDiffNode> getAncestors(){
        List<MdDiffNode> l = new ArrayList<>();
        if(getParent() != null){
            l.add(getParent());
            l.addAll(getParent().getAncestors());
        }
        return l;
    }
    
    /**
     * Set only for removed nodes that have found references or recorded usage.
     */
    private String tooltip = null;
    
    public String getTooltip(){
    	return tooltip;
    }
    /**
     * Depth-first pre-order including this node: the tree above gives this, A, A1, B.
     */
    public Stream<MdDiffNode> stream() {
    	   return Stream.concat(Stream.of(this), getChildren().stream().flatMap(MdDiffNode::stream));
    }
    
}
