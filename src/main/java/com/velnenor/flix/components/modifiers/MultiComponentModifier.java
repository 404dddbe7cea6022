package com.velnenor.flix.components.modifiers;

import com.velnenor.flix.components.Component;

import java.util.ArrayList;

/**
 * A modifier that can be attached to many components at once and keeps a list of them.
 */
public abstract class MultiComponentModifier extends ComponentModifier {

    protected final ArrayList<Component> mComponents = new ArrayList<Component>(2);

    @Override
    public void addTo(Component component) {
        mComponents.add(component);
        super.addTo(component);
    }

    @Override
    public void removeFrom(Component component) {
        mComponents.remove(component);
        super.removeFrom(component);
    }

    public int getNbrComponents() {
        return mComponents.size();
    }

    public Component getComponent(int index) {
        return mComponents.get(index);
    }
}
