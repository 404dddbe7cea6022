package com.velnenor.flix.components.modifiers;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.util.Layouter;

/**
 * Keeps a point of the modified component at a point of a reference component, placing it again
 * with {@link Layouter#place(Component, float, float, Component, float, float)} whenever the
 * reference changes size.
 */
public class PlaceModifier extends ComponentModifier {

    protected final Component mReference;
    protected Component mComponent;
    protected float mPointX;
    protected float mPointY;
    protected float mReferencePointX;
    protected float mReferencePointY;

    private final ComponentListeners.BoundsChangeListener mSizeListener =
            new ComponentListeners.BoundsChangeListener.Adapter() {
                @Override
                public void onSizeChanged(Component component, float width, float height) {
                    apply();
                }
            };

    public PlaceModifier(Component reference) {
        mReference = reference;
    }

    /**
     * Sets the points to keep together, as fractions of the components' sizes.
     *
     * @return this modifier
     */
    public PlaceModifier place(float pointX, float pointY, float referencePointX,
            float referencePointY) {
        mPointX = pointX;
        mPointY = pointY;
        mReferencePointX = referencePointX;
        mReferencePointY = referencePointY;
        apply();
        return this;
    }

    @Override
    protected void onAddedTo(Component component) {
        mComponent = component;
        mReference.getListeners().addListener(mSizeListener);
        apply();
    }

    @Override
    protected void onRemovedFrom(Component component) {
        mReference.getListeners().removeListener(mSizeListener);
        mComponent = null;
    }

    /**
     * Placing waits until the component has a parent, since a position set before that is read
     * against the wrong parent.
     */
    private void apply() {
        if (mComponent != null && mComponent.getParent() != null) {
            Layouter.place(mComponent, mPointX, mPointY, mReference, mReferencePointX,
                    mReferencePointY);
        }
    }
}
