/*
 * A close icon button that swaps its image's color filter by state. At rest it uses a darken
 * filter derived from brightness. While pressed it uses a stronger fixed darken, and for focus
 * phase 2 a blue lighting filter. Release and focus phase 1 both go back to the rest filter. The
 * button takes the image's size, with touch padding of three quarters of its width.
 */
package com.velnenor.entrance.view.buttons;

import android.graphics.LightingColorFilter;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.input.KeyboardFocusManager;
import com.velnenor.flix.components.modifiers.LightingModifier;

/**
 * A close button whose image changes color when pressed and when it gains or loses
 * keyboard focus.
 */
public class CloseButton extends AccessibleButton {

    private final Image mImage;

    private LightingColorFilter mDefaultLighting;
    /**
     * LightingColorFilter multiplies each color channel by BLUE_HIGHLIGHT_COLOR and adds nothing,
     * which tints the icon toward that color.
     */
    private LightingColorFilter mBlueLighting = new LightingColorFilter(EntranceUiUtils.BLUE_HIGHLIGHT_COLOR, 0);

    public CloseButton(Scene scene, float brightness, int imageId) {
        super(scene);

        mImage = new Image(scene, imageId);
        mImage.cacheBitmapIfAbsent();

        // The darken amount is 1 - brightness: brightness 1.0 passes 0, and brightness 0.7 passes
        // 0.3.
        mDefaultLighting = LightingModifier.getDarkenFilter(1.0F - brightness);
        mImage.getPaint().setColorFilter(mDefaultLighting);

        addChild(mImage);

        setSizeTo(mImage);
        // The padding is computed after setSizeTo, so it scales with the image: a 40-pixel-wide
        // image gets 30 pixels of padding.
        setTouchPadding(getWidth() * 0.75F);
    }

    /**
     * Uses the defaults, brightness 1.0 and R.drawable.close; the other short constructors fill in
     * just one of these.
     */
    public CloseButton(Scene scene) {
        this(scene, 1.0F, R.drawable.close);
    }

    public CloseButton(Scene scene, int imageId) {
        this(scene, 1.0F, imageId);
    }

    public CloseButton(Scene scene, float brightness) {
        this(scene, brightness, R.drawable.close);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Resizes the image along with the button so the icon always fills it.
        mImage.setSize(width, height);
    }

    @Override
    public void onPress(float x, float y) {
        super.onPress(x, y);
        // The pressed darken is a fixed 0.8, whatever brightness was given at construction.
        mImage.getPaint().setColorFilter(LightingModifier.getDarkenFilter(0.8F));
        getScene().invalidateComponent(this);
    }

    @Override
    public void onRelease(float x, float y) {
        super.onRelease(x, y);
        mImage.getPaint().setColorFilter(mDefaultLighting);
        getScene().invalidateComponent(this);
    }

    @Override
    public boolean onKeyboardFocusEvent(KeyboardFocusManager source, int phase, Component focused, int direction) {
        super.onKeyboardFocusEvent(source, phase, focused, direction);
        // Phase 1 restores the rest filter and phase 2 applies the blue one; other phases change
        // nothing. The method returns true whatever the superclass returned.
        switch (phase) {
            case 1:
                mImage.getPaint().setColorFilter(mDefaultLighting);
                getScene().invalidateComponent(this);
                break;
            case 2:
                mImage.getPaint().setColorFilter(mBlueLighting);
                getScene().invalidateComponent(this);
                break;
            default:
                break;
        }
        return true;
    }

}
