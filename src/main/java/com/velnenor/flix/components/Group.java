/*
 * A Group draws nothing of its own and carries its children along when it moves. Each position
 * setter saves the old x, y or z, lets Component apply the change, then passes the change that
 * actually took effect to moveChildren or moveChildrenZ. Scaling, rotation, alpha, background,
 * camera, paint, clipping and culling setters throw UnsupportedOperationException, so only
 * translation is ever passed on to the children.
 */
package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A Group moves its children along with itself and draws only its children.
 */
public class Group extends Component {

    /**
     * Constructor.
     * 
     * @param scene The parent scene.
     */
    public Group(Scene scene) {
        super(scene);
        // This paint is not used
        mPaint = null;
    }

    @Override
    public void setPosition(float x, float y) {
        // The change is measured from mX and mY after the superclass call, not from x and y, so
        // the children follow whatever position the superclass stored; moving from x 10 to 25
        // shifts the children by 15.
        float moveX = mX;
        float moveY = mY;

        super.setPosition(x, y);

        moveChildren(mX - moveX, mY - moveY);
    }

    @Override
    public void setPosition(float x, float y, float pivotX, float pivotY) {
        // With a pivot, the stored position can differ from x and y, which is another reason to
        // take the change from mX and mY.
        float moveX = mX;
        float moveY = mY;

        super.setPosition(x, y, pivotX, pivotY);

        moveChildren(mX - moveX, mY - moveY);
    }

    @Override
    public void setX(float x) {
        float moveX = mX;

        super.setX(x);

        // Only the x axis changes here, so the children get 0 as their y change.
        moveChildren(mX - moveX, 0);
    }

    @Override
    public void setY(float y) {
        float moveY = mY;

        super.setY(y);

        moveChildren(0, mY - moveY);
    }

    @Override
    public void setZ(float z) {
        float moveZ = mZ;

        super.setZ(z);

        moveChildrenZ(mZ - moveZ);
    }

    @Override
    public void move(float dx, float dy) {
        float moveX = mX;
        float moveY = mY;

        // For example, move(5, -3) from (10, 10) leaves the Group at (15, 7), and the children are
        // shifted by (5, -3).
        super.move(dx, dy);

        moveChildren(mX - moveX, mY - moveY);
    }

    @Override
    public void moveZ(float dz) {
        float moveZ = mZ;

        super.moveZ(dz);

        moveChildrenZ(mZ - moveZ);
    }

    @Override
    public void setScaling(float scaling) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setScaling(float sx, float sy) {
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
    public void updateAlpha(float alpha) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundColor(int argb) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundColorRgb(int rgb) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCameraProjection(int projection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCameraPerspective(float perspectiveFactor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setClippingEnabled(boolean clippingEnabled) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPaint(Paint paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCullingEnabled(boolean cullingEnabled) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCullDescendants(boolean cullDescendants) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void prepareForDrawing() {
        // Do nothing
    }

    @Override
    public void draw(Canvas canvas, float worldX, float worldY, DrawingState ds) {
        // super.draw is skipped, so there is no background or onDraw. worldX and worldY are passed
        // on unchanged because the children's own positions already include the Group's moves.
        if (mSetToVisible && mChildren != null) {
            drawChildren(canvas, worldX, worldY, ds);
        }
    }
}
