package com.velnenor.flix.test;

import android.content.Context;
import android.view.View;

import com.velnenor.flix.components.Scene;

/**
 * Root view that SceneView.setupProxyViewTesting() adds for test mode. It holds the scene and the
 * component types to expose; it draws nothing and takes no touches.
 */
public class ProxyViewRoot extends View {

    protected final Scene mScene;
    protected final int mComponentTypes;

    public ProxyViewRoot(Context context, Scene scene) {
        this(context, scene, 0);
    }

    public ProxyViewRoot(Context context, Scene scene, int componentTypes) {
        super(context);
        mScene = scene;
        mComponentTypes = componentTypes;
    }
}
