/*
 * Shows a play image button for a promo item and launches the item's play intent once a circular
 * ripple child finishes its click ripple. The constructor decides visibility from the item.
 * Keyboard focus events swap a blue lighting filter onto the image and clear it again, redrawing
 * each time.
 */
package com.velnenor.entrance.view.buttons;

import android.graphics.LightingColorFilter;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.ItemLauncher;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.view.MaterialRippleButton;
import com.velnenor.entrance.view.MaterialRippleCircularButton;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.accessibility.AccessibleImageButton;
import com.velnenor.flix.components.input.KeyboardFocusManager;

/**
 * Button that will make the item application play its content.
 */
public class PlayButton extends AccessibleImageButton {
    /**
     * Child that takes the clicks. Its inner button is set not to consume touch events.
     */
    private final MaterialRippleCircularButton mRippleButton;
    /**
     * LightingColorFilter multiplies each colour channel by the highlight colour and adds zero,
     * which tints the image. It is set only while the button has keyboard focus.
     */
    private LightingColorFilter mBlueLighting = new LightingColorFilter(EntranceUiUtils.BLUE_HIGHLIGHT_COLOR, 0);

    /**
     * Uses the default play drawable and always preloads its bitmaps.
     */
    public PlayButton(Scene scene, final PromoItem item) {
        this(scene, item, R.drawable.but_play_normal, true);
    }

    public PlayButton(Scene scene, final PromoItem item, int drawable, boolean preloadAssets) {
        super(scene, drawable);
        if (preloadAssets) {
            cacheBitmapsIfAbsent();
        }
        mRippleButton = new MaterialRippleCircularButton(scene, Integer.MAX_VALUE);
        addChild(mRippleButton);
        mRippleButton.getButton().setConsumeTouchEvents(false);
        // A null item hides the button. Otherwise the button needs both a play intent and
        // showExplicitContent() true. For example, an item with a play intent but explicit content
        // off stays hidden.
        if (item != null) {
            setVisible(item.getPlayIntent() != null && item.showExplicitContent());
        } else {
            setVisible(false);
        }
        // The listener captures the item, so the launch uses the item from construction time and
        // happens after the ripple, not on press.
        mRippleButton.addRippleListener(new MaterialRippleButton.Listener() {
            @Override
            public void onClickAfterRipple(MaterialRippleButton b) {
                ItemLauncher.triggerPlayIntent(getScene(), item);
            }
        });
    }

    @Override
    public boolean onKeyboardFocusEvent(AccessibleButton button, KeyboardFocusManager input,
            int type, int direction) {
        // Any type other than 1 or 2 leaves the filter as it is but is still reported as handled.
        switch (type) {
            case 1:
                // Focus lost
                getImage().getPaint().setColorFilter(null);
                // The paint change shows only after the scene redraws this component.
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
