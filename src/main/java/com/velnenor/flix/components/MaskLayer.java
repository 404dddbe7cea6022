package com.velnenor.flix.components;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

/**
 * Component that masks its children by using a mask Component.
 */
public class MaskLayer extends DrawingLayer {

    protected Component mMask;
    protected Xfermode mMaskXferMode;
    protected float mMaskOrder;
    protected boolean mMaskEnabled = true;

    /**
     * Creates a MaskLayer with the Scene as its parent.
     *
     * @param parent the Scene that this MaskLayer will be a part of.
     */
    public MaskLayer(Scene parent) {
        this(parent, 0, 0, true);
    }

    /**
     * Creates a MaskLayer with the Scene as its parent.
     *
     * @param parent the Scene that this MaskLayer will be a part of.
     * @param clipChildrenToLayer see {@link DrawingLayer#setClipChildrenToLayer}
     */
    public MaskLayer(Scene parent, boolean clipChildrenToLayer) {
        this(parent, 0, 0, clipChildrenToLayer);
    }

    /**
     * Creates a MaskLayer with the Scene as its parent, which is sized to width x height.
     *
     * @param parent the Scene that this MaskLayer will be a part of.
     */
    public MaskLayer(Scene parent, float width, float height) {
        this(parent, width, height, true);
    }

    /**
     * Creates a MaskLayer with the Scene as its parent, which is sized to width x height.
     *
     * @param parent the Scene that this MaskLayer will be a part of.
     * @param clipChildrenToLayer see {@link DrawingLayer#setClipChildrenToLayer}
     */
    public MaskLayer(Scene parent, float width, float height, boolean clipChildrenToLayer) {
        super(parent, width, height, clipChildrenToLayer);
        // DST_IN keeps the children only where the mask is opaque, scaled by the mask's alpha.
        // This is the default until setMaskXferMode is called.
        setMaskXferMode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Infinite order sorts the mask after every child, so it is drawn last and composited over
        // what the children have already drawn.
        setMaskOrder(Float.POSITIVE_INFINITY);
        // The mask order above has an effect only while ordering is enabled.
        setOrderingEnabled(true);
    }

    /**
     * Sets the mask to be considered in drawing and hit testing.
     *
     * @param enabled <code>true</code> to allow the mask to be visible.
     *                <code>false</code> to hide the mask.
     */
    public void setMaskEnabled(boolean enabled) {
        mMaskEnabled = enabled;
        updateMaskVisibility();
    }

    protected void updateMaskVisibility() {
        // The layer's own enabled flag follows the mask flag even when no mask is set.
        setEnabled(mMaskEnabled);
        if (mMask != null) {
            mMask.setVisible(mMaskEnabled);
        }
    }

    /**
     * Sets how the mask will be used. Default is Xfermode(DST_IN). See {@link Paint#setXfermode}
     * and {@link Xfermode} for more information.
     *
     * @param x The Xfermode to set.
     */
    public void setMaskXferMode(Xfermode x) {
        mMaskXferMode = x;
        if (mMask != null) {
            mMask.getPaint().setXfermode(x);
        }
    }

    /**
     * Sets the order (z-index) of the mask. Default is positive infinity, which means placed on
     * top of all other children.
     *
     * @param maskOrder the order/z-index to set.
     */
    public void setMaskOrder(float maskOrder) {
        mMaskOrder = maskOrder;
        if (mMask != null) {
            mMask.setOrder(maskOrder);
        }
    }

    /**
     * @return the order of the mask.
     */
    public float getMaskOrder() {
        return mMaskOrder;
    }

    /**
     * Sets an image for this MaskLayer to use as a mask.
     *
     * @param mask the image to mask with.
     */
    public void setMask(Image mask) {
        setMaskComponent(mask);
    }

    /**
     * Sets a nine-patch image for this MaskLayer to use as a mask.
     *
     * @param mask the nine-patch to mask with.
     */
    public void setMask(NinePatchImage mask) {
        setMaskComponent(mask);
    }

    /**
     * Sets a Component for this MaskLayer to use as a mask.
     *
     * @param mask the Component to mask with.
     */
    public void setMaskComponent(Component mask) {
        // Setting the same mask again does nothing, so it is not removed and re-added.
        if (mask != mMask) {
            if (mMask != null) {
                removeChild(mMask);
            }

            mMask = mask;

            if (mMask != null) {
                super.addChild(mMask);
                // The xfermode and order may have been set before any mask existed. They are
                // stored in fields and reapplied to each new mask.
                setMaskXferMode(mMaskXferMode);
                setMaskOrder(mMaskOrder);
            }

            // This also runs when the mask is cleared to null, so the layer's enabled flag stays
            // in step with mMaskEnabled.
            updateMaskVisibility();

        }

    }

    /**
     * Gets the current mask Component.
     *
     * @return the Component currently masking, or null if none.
     */
    public Component getMask() {
        return mMask;
    }

}
