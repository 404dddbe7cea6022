package com.velnenor.flix.components.viewwrapper;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.flix.backend.SceneView;

import java.util.ArrayList;

/**
 * Connects the views of the scene's ViewWrappers to the Android view hierarchy: their containers
 * are children of this group, itself a child of the SceneView, so the views get attached,
 * measured, laid out and focused. Drawing and touch stay with the scene, through the wrappers.
 */
public class ViewWrappersRoot extends ViewGroup {

    protected final ArrayList<ViewWrapper> mViewWrappers = new ArrayList<ViewWrapper>();

    public ViewWrappersRoot(Context context) {
        super(context);
    }

    public void attachTo(SceneView sceneView) {
        sceneView.addView(this);
    }

    public void detach() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void addComponent(ViewWrapper viewWrapper) {
        mViewWrappers.add(viewWrapper);
    }

    public void removeComponent(ViewWrapper viewWrapper) {
        mViewWrappers.remove(viewWrapper);
    }

    public void addViewToHierarchy(ViewWrapper viewWrapper) {
        if (viewWrapper.getContainer().getParent() == null) {
            addView(viewWrapper.getContainer());
        }
    }

    public void removeFromViewHierarchy(ViewWrapper viewWrapper) {
        removeView(viewWrapper.getContainer());
    }

    /**
     * Finds the wrapper of a view, given the view itself or its container.
     */
    public ViewWrapper findViewWrapper(View view) {
        for (int i = 0; i < mViewWrappers.size(); i++) {
            ViewWrapper viewWrapper = mViewWrappers.get(i);
            if (viewWrapper.getView() == view || viewWrapper.getContainer() == view) {
                return viewWrapper;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < mViewWrappers.size(); i++) {
            if (mViewWrappers.get(i).getContainer().getParent() == this) {
                mViewWrappers.get(i).handleOnMeasure();
            }
        }
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < mViewWrappers.size(); i++) {
            if (mViewWrappers.get(i).getContainer().getParent() == this) {
                mViewWrappers.get(i).handleOnLayout();
            }
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        ViewWrapper viewWrapper = findViewWrapper(child);
        if (viewWrapper != null) {
            viewWrapper.onViewWrapperFocusEvent(2, viewWrapper, focused, 0); // focus gained
        }
    }

    @Override
    public void clearChildFocus(View child) {
        super.clearChildFocus(child);
        ViewWrapper viewWrapper = findViewWrapper(child);
        if (viewWrapper != null) {
            viewWrapper.onViewWrapperFocusEvent(1, viewWrapper, null, 0); // focus lost
        }
    }

    /**
     * The wrappers draw their views inside the scene, so nothing is drawn here.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
    }

    /**
     * Touch and hover reach the wrapped views through the scene, so the SceneView handles them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        return false;
    }
}
