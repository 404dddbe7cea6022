/*
 * The component is sized from the reference once when the modifier is attached, and again on every
 * size change that the reference's listener reports. Removal stops the copying.
 */
package com.velnenor.flix.components.modifiers;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;

/**
 * Keeps the modified component the same size as a reference component.
 */
public class ResizeModifier extends ComponentModifier {

    protected final Component mReference;
    protected Component mComponent;

    private final ComponentListeners.BoundsChangeListener mListener =
            new ComponentListeners.BoundsChangeListener.Adapter() {
                @Override
                public void onSizeChanged(Component component, float width, float height) {
                    // This reads the reference's current size instead of the reported width and
                    // height. It depends on mComponent being set, which holds only between attach
                    // and removal.
                    mComponent.setSizeTo(mReference);
                }
            };

    public ResizeModifier(Component reference) {
        mReference = reference;
    }

    @Override
    protected void onAddedTo(Component component) {
        mComponent = component;
        // Sizing before listening makes the component match right away, without waiting for a
        // first change.
        component.setSizeTo(mReference);
        mReference.getListeners().addListener(mListener);
    }

    @Override
    protected void onRemovedFrom(Component component) {
        // Unregistering first keeps the listener from running after mComponent becomes null.
        mReference.getListeners().removeListener(mListener);
        mComponent = null;
    }
}
