/*
 * Callback for components that change size or ask to be removed.
 */
package com.velnenor.entrance.landingpage;

import com.velnenor.flix.components.Component;

public interface LayoutChangeListener {

    public void onComponentSizeChanged(Component component);

    public void onComponentRemovalRequest(Component component);

}
