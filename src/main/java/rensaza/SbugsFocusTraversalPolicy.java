/*
 * Gives a fixed, wrapping focus order over a list of components, skipping disabled ones. Both
 * directions step from the given component's index, or from lastComponent when that component is
 * not in the list. Each step stores its result in lastComponent before recursing past a disabled
 * entry.
 */
package rensaza;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.LinkedList;
import java.util.List;

public class SbugsFocusTraversalPolicy extends FocusTraversalPolicy {

	List<Component> order = new LinkedList<Component>();
	Component lastComponent=null;

	/**
	 * The elements are copied into this policy's own list, so later changes to the caller's list
	 * leave the order unchanged; lastComponent starts at the first element.
	 */
	public SbugsFocusTraversalPolicy(List<Component> order) {
		if (!order.isEmpty())
			lastComponent=order.get(0);
		this.order.addAll(order);
	}
	@Override
	public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
	{
		if (order.indexOf(aComponent) < 0)
			aComponent=lastComponent;
		int idx = (order.indexOf(aComponent) + 1);
		// Wraps from the end: with three components, index 2 gives idx 3, which becomes 0.
		if (idx > order.size() - 1) {
			idx = 0;
		}
		System.out.println("In getcomponent after, component is: " + aComponent + ",\n" + "after component is: " + order.get(idx));
		lastComponent = order.get(idx);

		return lastComponent.isEnabled() ? lastComponent : getComponentAfter(focusCycleRoot, lastComponent);
	}

	@Override
	public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
		if (order.indexOf(aComponent) < 0)
			aComponent=lastComponent;	
		int idx = order.indexOf(aComponent) - 1;
		// Wraps from the start: index 0 gives -1, which becomes the last index.
		if (idx < 0) {
			idx = order.size() - 1;
		}
		lastComponent = order.get(idx);
		return lastComponent.isEnabled() ? lastComponent : getComponentBefore(focusCycleRoot, lastComponent);
	}

	@Override
	public Component getDefaultComponent(Container focusCycleRoot) {
		return order.get(0);
	}

	@Override
	public Component getLastComponent(Container focusCycleRoot) {
		return order.get(order.size() - 1);
	}

	@Override
	public Component getFirstComponent(Container focusCycleRoot) {
		return order.get(0);
	}
}
