package com.velnenor.flix.components.modifiers;

import com.velnenor.flix.components.Component;

/**
 * Something that changes a component while it is attached to it, added with
 * {@link Component#addModifier(ComponentModifier)}.
 */
public abstract class ComponentModifier {

    /**
     * Called by {@link Component#addModifier(ComponentModifier)}.
     */
    public void addTo(Component component) {
        onAddedTo(component);
    }

    /**
     * Called by {@link Component#removeModifier(ComponentModifier)} and
     * {@link Component#clearModifiers()}.
     */
    public void removeFrom(Component component) {
        onRemovedFrom(component);
    }

    protected void onAddedTo(Component component) {
        // Empty on purpose
    }

    protected void onRemovedFrom(Component component) {
        // Empty on purpose
    }
}
