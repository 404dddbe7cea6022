package com.velnenor.flix.components;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * The DrawingLayer draws its children into offscreen layers. When areas are
 * added with {@link #addArea(DrawingLayer.DrawingArea)}, each area opens its
 * own layer; otherwise a main area covering the whole DrawingLayer is used.
 */
public class DrawingLayer extends Component {

    /**
     * An area of a DrawingLayer that opens an offscreen layer over its bounds.
     */
    public static class DrawingArea extends Component {
        /**
         * When true, draw() does nothing. The owning DrawingLayer sets it so an area opens its
         * layer before the children are drawn and is not drawn again during the child pass.
         */
        protected boolean mProcessed;
        /**
         * Either CLIP_TO_LAYER_SAVE_FLAG, when the layer is opened over the area's bounds, or 0,
         * when it is opened over the whole current clip.
         */
        protected int mClipChildrenToArea;

        /**
         * Creates a new DrawingArea with no children, zero as width and height,
         * and the clipping of children disabled.
         * 
         * @param scene The scene to add the DrawingArea to.
         */
        public DrawingArea(Scene scene) {
            this(scene, 0, 0, false);
        }

        /**
         * Creates a new DrawingArea with no children, zero as width and height,
         * and with the specified clipping setting.
         * 
         * @param scene The scene to add the DrawingArea to.
         * @param clipChildrenToArea <code>true</code> if children of the
         *            DrawingArea should be clipped to the bounds of the
         *            DrawingArea, <code>false</code> if not. The clipping will
         *            be around the width and height, and will only be applied
         *            on the X and Y axis. The rotation of the DrawingArea will
         *            be disregarded.
         */
        public DrawingArea(Scene scene, boolean clipChildrenToArea) {
            this(scene, 0, 0, clipChildrenToArea);
        }

        /**
         * Creates a new DrawingArea with no children, the specified width and
         * height, and the clipping of children disabled.
         * 
         * @param scene The scene to add the DrawingArea to.
         * @param width The width.
         * @param height The height.
         */
        public DrawingArea(Scene scene, float width, float height) {
            this(scene, width, height, false);
        }

        /**
         * Creates a new DrawingArea with no children, the specified width and
         * height, and the specified clipping setting.
         * 
         * @param scene The scene to add the DrawingArea to.
         * @param width The width.
         * @param height The height.
         * @param clipChildrenToArea <code>true</code> if children of the
         *            DrawingArea should be clipped to the bounds of the
         *            DrawingArea, <code>false</code> if not. The clipping will
         *            be around the width and height, and will only be applied
         *            on the X and Y axis. The rotation of the DrawingArea will
         *            be disregarded.
         */
        public DrawingArea(Scene scene, float width, float height, boolean clipChildrenToArea) {
            super(scene);
            prepareForDrawing();
            setSize(width, height);
            setClipChildrenToArea(clipChildrenToArea);
        }

        /**
         * Enables or disables clipping of children to the bounds of the
         * DrawingArea.
         * 
         * @param clipChildrenToArea <code>true</code> if children of the
         *            DrawingArea should be clipped to the bounds of the
         *            DrawingArea, <code>false</code> if not. The clipping will
         *            be around the width and height, and will only be applied
         *            on the X and Y axis. The rotation of the DrawingArea will
         *            be disregarded.
         */
        public void setClipChildrenToArea(boolean clipChildrenToArea) {
            mClipChildrenToArea = clipChildrenToArea ? Canvas.CLIP_TO_LAYER_SAVE_FLAG : 0;
        }

        @Override
        public void setCameraProjection(int projection) {
            // The layer is an axis-aligned rectangle built only from position, pivot and size, so
            // camera, rotation and scaling changes are rejected.
            throw new UnsupportedOperationException();
        }

        @Override
        public void setCameraPerspective(float perspectiveFactor) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setRotation(float degrees) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setRotation(float rx, float ry, float rz) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setScaling(float sx, float sy) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void draw(Canvas canvas, float worldX, float worldY, DrawingState ds) {
            if (!mProcessed) {
                // The area draws itself first and then opens its layer. The layer is not restored
                // here; the DrawingLayer restores it with restoreToCount after its children are
                // drawn.
                super.draw(canvas, worldX, worldY, ds);
                if (mSetToVisible) {
                    float x = mX;
                    float y = mY;
                    // Calculate offset from the pivot to the upper left corner in
                    // untransformed coordinates
                    float drawX;
                    float drawY;
                    if (mPadding != null) {
                        // Offset from the pivot to the top left corner, e.g. pivot 0.5 on a width
                        // of 100 gives -50. With padding, the offset is shifted by the left and
                        // top padding.
                        drawX = -mPivotX * getWidth() + mPadding.left;
                        drawY = -mPivotY * getHeight() + mPadding.top;
                    } else {
                        drawX = -mPivotX * mWidth;
                        drawY = -mPivotY * mHeight;
                    }
                    // Snap to whole pixels in the canvas in order to reduce jaggedness
                    if (!mDrawOnSubPixels) {
                        // Calculate the fraction the component is off the nearest pixel
                        float afterPointPartX = worldX + x - (int)(worldX + x);
                        // Fraction past the whole pixel, e.g. worldX + x = 12.7 gives 0.7.
                        float afterPointPartY = worldY + y - (int)(worldY + y);
                        // A fraction of 0.5 or more is turned negative, so x rounds up: 12.7 gives
                        // -0.3 and x grows by 0.3 to land on 13, while 12.2 subtracts 0.2 to land
                        // on 12.
                        if (!(afterPointPartX < 0.5f)) {
                            afterPointPartX -= 1.0f;
                        }
                        x -= afterPointPartX;
                        if (!(afterPointPartY < 0.5f)) {
                            afterPointPartY -= 1.0f;
                        }
                        y -= afterPointPartY;
                        // Round the offsets to whole pixels
                        drawX = (int)(drawX < 0.0f ? drawX - 0.5f : 0.5f + drawX);
                        drawY = (int)(drawY < 0.0f ? drawY - 0.5f : 0.5f + drawY);
                    }
                    drawX += x;
                    drawY += y;
                    // The layer stays open on the canvas, so all children drawn afterwards go into
                    // it until the DrawingLayer restores the canvas. A layer always clips to its
                    // bounds, so an area that does not clip its children opens it over the whole
                    // current clip.
                    if (mClipChildrenToArea != 0) {
                        canvas.saveLayer(drawX, drawY, drawX + getWidth(), drawY + getHeight(), null);
                    } else {
                        canvas.saveLayer(null, null);
                    }
                }
            }
        }
    }

    /**
     * This area is not a child. It is used only when no areas have been added, and setSize keeps
     * it the same size as the layer.
     */
    protected DrawingArea mMainArea;

    /**
     * Determines whether the DrawingLayer areas are in use.
     */
    protected boolean mEnabled;

    /**
     * List of all Drawing Areas in this DrawingLayer.
     */
    protected ArrayList<DrawingArea> mAreas;

    /**
     * Creates a new DrawingLayer with no children, zero as width and height,
     * and the clipping of children disabled.
     * 
     * @param scene The scene to add the DrawingLayer to.
     */
    public DrawingLayer(Scene scene) {
        this(scene, 0, 0, false);
    }

    /**
     * Creates a new DrawingLayer with no children, zero as width and height,
     * and the specified clipping setting.
     * 
     * @param scene The scene to add the DrawingLayer to.
     * @param clipChildrenToLayer <code>true</code> if children of the
     *            DrawingLayer should be clipped to the bounds of the Layer,
     *            <code>false</code> if not. The clipping will be around the
     *            width and height, and will only be applied on the X and Y
     *            axis. The rotation of the DrawingLayer will be disregarded.
     */
    public DrawingLayer(Scene scene, boolean clipChildrenToLayer) {
        this(scene, 0, 0, clipChildrenToLayer);
    }

    /**
     * Creates a new DrawingLayer with no children, the specified width and
     * height, and the clipping of children disabled.
     * 
     * @param scene The scene to add the DrawingLayer to.
     * @param width The width.
     * @param height The height.
     */
    public DrawingLayer(Scene scene, float width, float height) {
        this(scene, width, height, false);
    }

    /**
     * Creates a new DrawingLayer with no children, the specified width and height,
     * and the specified clipping setting.
     * 
     * @param scene The scene to add the DrawingLayer to.
     * @param width The width.
     * @param height The height.
     * @param clipChildrenToLayer <code>true</code> if children of the
     *            DrawingLayer should be clipped to the bounds of the Layer,
     *            <code>false</code> if not. The clipping will be around the
     *            width and height, and will only be applied on the X and Y
     *            axis. The rotation of the DrawingLayer will be disregarded.
     */
    public DrawingLayer(Scene scene, float width, float height, boolean clipChildrenToLayer) {
        super(scene);
        // The main area must exist before setSize below, because the overridden setSize resizes
        // it.
        mMainArea = new DrawingArea(getScene(), clipChildrenToLayer);
        mAreas = new ArrayList<DrawingArea>();
        mEnabled = true;
        prepareForDrawing();
        setSize(width, height);
        setClipChildrenToLayer(clipChildrenToLayer);
    }

    /**
     * Set if the DrawingLayer should be used.
     * 
     * @param enabled <code>true</code> if the areas should be used,
     *            <code>false</code> if not.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Keeps the main area covering the whole DrawingLayer.
        mMainArea.setSize(width, height);
    }

    /**
     * Set clipping of all children of DrawingLayer through it's main
     * DrawingArea.
     * 
     * @param clipChildrenToLayer <code>true</code> if children of the
     *            DrawingLayer should be clipped to the bounds of the Layer,
     *            <code>false</code> if not. The clipping will be around the
     *            width and height, and will only be applied on the X and Y
     *            axis. The rotation of the DrawingLayer will be disregarded.
     */
    public void setClipChildrenToLayer(boolean clipChildrenToLayer) {
        mMainArea.setClipChildrenToArea(clipChildrenToLayer);
    }

    @Override
    public int addChild(Component child) {
        // mAreas mirrors the DrawingArea children in the order they were added, not in child index
        // order.
        if (child instanceof DrawingArea) {
            mAreas.add((DrawingArea)child);
        }
        return super.addChild(child);
    }

    @Override
    public int addChildAt(int index, Component child) {
        if (child instanceof DrawingArea) {
            mAreas.add((DrawingArea)child);
        }
        return super.addChildAt(index, child);
    }

    @Override
    public Component removeChildAt(int index) {
        Component previous = super.removeChildAt(index);
        // Removing a child that is not an area leaves mAreas unchanged.
        mAreas.remove(previous);
        return previous;
    }

    @Override
    public Component replaceChildAt(int index, Component newChild) {
        Component previous = super.replaceChildAt(index, newChild);
        // The replaced child is dropped from mAreas if it was an area.
        mAreas.remove(previous);
        if (newChild instanceof DrawingArea) {
            mAreas.add((DrawingArea)newChild);
        }
        return previous;
    }

    /**
     * Adds a drawing area to this DrawingLayer. This method is the same as
     * calling addChild(), but for readability reasons, use this method to
     * indicate that you're adding a DrawingArea.
     * 
     * @param drawingArea The DrawingArea to be added.
     */
    public void addArea(DrawingArea drawingArea) {
        addChild(drawingArea);
    }

    /**
     * Removes a drawing area from this DrawingLayer. This method is the same as
     * calling removeChild(), but for readability
     * reasons, use this method to indicate that you're removing a
     * DrawingArea.
     * 
     * @param drawingArea The DrawingArea to be removed.
     */
    public void removeArea(DrawingArea drawingArea) {
        removeChild(drawingArea);
    }

    /**
     * Gets the area at the specified index.
     * 
     * @param index The number index in the list.
     * @return The area.
     */
    public DrawingArea getArea(int index) {
        // Indexes the area list, not the child list. An index outside it throws
        // IndexOutOfBoundsException.
        return mAreas.get(index);
    }

    @Override
    protected void drawChildren(Canvas canvas, float worldX, float worldY, DrawingState ds) {
        if (!mEnabled) {
            // When disabled, mark all areas as processed so that they don't
            // open any layers, and draw the children normally
            int nbrDrawingAreas = mAreas.size();
            for (int i = 0; i < nbrDrawingAreas; i++) {
                mAreas.get(i).mProcessed = true;
            }
            super.drawChildren(canvas, worldX, worldY, ds);
            for (int i = 0; i < nbrDrawingAreas; i++) {
                mAreas.get(i).mProcessed = false;
            }
        } else if (getAlpha() * ds.mAlpha >= ARGB_PRECISION) {
            // The save count is recorded because the areas never restore their own layers.
            // restoreToCount pops all of them at once.
            int saveCount = canvas.getSaveCount();

            if (mAreas.isEmpty()) {
                // The main area opens one layer over the whole DrawingLayer, and all children are
                // drawn into it.
                mMainArea.draw(canvas, worldX, worldY, ds);
                super.drawChildren(canvas, worldX, worldY, ds);
            } else {
                int nbrDrawingAreas = mAreas.size();
                // Create all drawing areas
                for (int i = 0; i < nbrDrawingAreas; i++) {
                    DrawingArea da = mAreas.get(i);
                    // Each area opens its layer in list order, so all of them are stacked and open
                    // while the children draw.
                    da.draw(canvas, worldX, worldY, ds);
                    // Set processed to true to prevent it from drawing itself
                    // during super.drawChildren
                    da.mProcessed = true;
                }
                // Draw children
                super.drawChildren(canvas, worldX, worldY, ds);
                // Reset processed for all areas
                nbrDrawingAreas = mAreas.size();
                for (int i = 0; i < nbrDrawingAreas; i++) {
                    mAreas.get(i).mProcessed = false;
                }
            }

            canvas.restoreToCount(saveCount);
        }
    }

}
