package com.velnenor.entrance.view;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

/**
 * This is a component that can draw the shadow of a component. It supports to
 * synchronize the size and position with that of the component through the
 * constructor.
 */
public class Shadow extends NinePatchImage {

    private final Component mComponentWithShadow;

    /**
     * Constructor for the shadow.
     * @param scene the scene.
     * @param component the component to draw shadow of.
     */
    public Shadow(Scene scene, Component component) {
        super(scene, R.drawable.item_shadow);
        cacheBitmapIfAbsent();

        mComponentWithShadow = component;
    }

    /**
     * The given width and height are ignored; the size always follows the shadowed component and
     * is recomputed only when this component lays out.
     */
    @Override
    protected void onLayout(float width, float height) {
        // Shadow is drawn a bit offset from the item
        // so the shadow size is a bit larger
        setSize(
                mComponentWithShadow.getWidth() + EntranceUiUtils.adpi(9),
                mComponentWithShadow.getHeight() + EntranceUiUtils.adpi(7));

        // The same anchor fractions on both sides make the shadow's anchor point coincide with the
        // component's.
        Layouter.place(this, 0.5f, 0, mComponentWithShadow, 0.5f, 0);
        snapPivotPointToPixel();
    }
}
