package com.velnenor.entrance.landingpage.cards;

import android.graphics.Canvas;

import com.velnenor.entrance.landingpage.LayoutChangeListener;
import com.velnenor.entrance.mainview.CardListCard;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.Typed;
import com.velnenor.flix.util.SharedFloat;

/**
 * Class for a card that have moving parallax layers.
 */
public class ParallaxCard extends CardListCard {

    private final float[][] LAYER_SCALINGS = {
            {1}, {1, 1.4f}, {1, 1.2f, 1.6f}, {1, 1.1f, 1.3f, 1.6f}
    };
    private static final float[] LAYER_SPEEDS = {
            0.5f, 0.7f, 0.87f, 1
    };

    protected SharedFloat mZoomFactor;
    protected Typed.Component<Image> mLayers;

    protected float mLayoutWidth;
    protected float mLayoutHeight;

    /**
     * Create a new instance.
     *
     * @param scene The scene this component is added to.
     * @param layoutChangeListener The layout change listener for the parent.
     */
    public ParallaxCard(Scene scene, LayoutChangeListener layoutChangeListener) {
        super(scene, layoutChangeListener);
        mLayers = new Typed.Component<Image>(scene, Image.class);
        addChild(mLayers);
        mLayers.setPivotPoint(0.5f, 0f);

        mZoomFactor = new SharedFloat(LAYER_SCALINGS[LAYER_SCALINGS.length - 1].length, 1f);

        setCullingEnabled(true);
        setListSpacingAbove(0f);
        setListSpacingBelow(0f);
        setPivotPoint(0.5f, 0f);

        prepareForDrawing();
    }

    @Override
    public void onLayout(float width, float height) {
        mLayoutHeight = mLayers.getHeight();
    }

    /**
     * Get layers.
     *
     * @return Layers.
     */
    public Typed.Component<Image> getLayers() {
        return mLayers;
    }

    /**
     * Get layer.
     *
     * @return Layer.
     */
    public Image getLayer(int index) {
        return mLayers.getChild(index);
    }

    /**
     * Get nbr of layers.
     *
     * @return Number of layers.
     */
    public int getNbrLayers() {
        return mLayers.getNbrChildren();
    }

    /**
     * Set zoom factor.
     *
     * @param zoomFactor Zoom factor.
     */
    public void setZoomFactor(float zoomFactor) {
        setZoomFactor(null, zoomFactor);
    }

    /**
     * Set zoom factor.
     *
     * @param client Client.
     * @param zoomFactor Zoom factor.
     */
    public void setZoomFactor(Object client, float zoomFactor) {
        zoomFactor = mZoomFactor.set(client, zoomFactor);
        int nbrLayers = mLayers.getNbrChildren();
        for (int l = 0; l < nbrLayers; l++) {
            float layerScaling = LAYER_SCALINGS[nbrLayers - 1][l];
            Component layer = mLayers.getChild(l);
            layer.setScaling((zoomFactor - 1) * layerScaling + 1);
        }
    }

    /**
     * Update parallax turn positions.
     */
    public void updateOnDraw() {
        if (mLayers.hasChildren()) {
            float offsetToTurnCenter = (mLayoutHeight - mLayers.getChild(0).getHeight()) * 0.5f;
            float offsetFromCenter = mScrollPosition + offsetToTurnCenter - getY();
            int nbrLayers = mLayers.getNbrChildren();
            for (int l = 0; l < nbrLayers; l++) {
                Component layer = mLayers.getChild(l);
                layer.setY((1f - LAYER_SPEEDS[l]) * offsetFromCenter, 0f);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        updateOnDraw();
        super.onDraw(canvas);
    }
}
