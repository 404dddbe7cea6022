/*
 * Shows an image refresh button that darkens while pressed and takes a blue tint on keyboard
 * focus. Each filter change is followed by invalidating the component so the scene redraws it. Its
 * touch area is padded by its own width.
 */
package com.velnenor.entrance.view.buttons;

import android.graphics.LightingColorFilter;

import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.accessibility.AccessibleImageButton;
import com.velnenor.flix.components.input.KeyboardFocusManager;
import com.velnenor.flix.components.modifiers.LightingModifier;

/**
 * A refresh button which darkens when pressed.
 */
public class RefreshButton extends AccessibleImageButton {
    private LightingColorFilter mBlueLighting = new LightingColorFilter(EntranceUiUtils.BLUE_HIGHLIGHT_COLOR, 0);

    public RefreshButton(Scene scene, int imageResId, boolean preloadAssets) {
        super(scene, imageResId);
        if (preloadAssets) {
            cacheBitmapsIfAbsent();
        }
        // The padding equals the width at this point, after the superclass has been built with the
        // image.
        setTouchPadding(getWidth());
        setName("RefreshButton");
    }

    @Override
    public void onPress(Button button, float absX, float absY) {
        super.onPress(button, absX, absY);
        // Darkening factor 0.8. The scene is invalidated so the pressed look is drawn at once.
        getImage().getPaint().setColorFilter(LightingModifier.getDarkenFilter(0.8f));
        getScene().invalidateComponent(this);
    }

    @Override
    public void onRelease(Button button, float absX, float absY) {
        super.onRelease(button, absX, absY);
        // Clears every filter, so releasing while focused also removes the blue focus tint.
        getImage().getPaint().setColorFilter(null);
        getScene().invalidateComponent(this);
    }

    @Override
    public boolean onKeyboardFocusEvent(AccessibleButton button, KeyboardFocusManager input,
            int type, int direction) {
        // Types other than 1 and 2 change nothing, but true is still returned.
        switch (type) {
            case 1:
                // Focus lost
                getImage().getPaint().setColorFilter(null);
                getScene().invalidateComponent(this);
                break;
            case 2:
                // Focus gained
                getImage().getPaint().setColorFilter(mBlueLighting);
                getScene().invalidateComponent(this);
                break;
        }
        return true;
    }
}
