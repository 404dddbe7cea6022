package com.velnenor.entrance.dialogs;

import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.modifiers.LightingModifier;
import com.velnenor.flix.components.util.Layouter;

/**
 * A button for dialogs. It has a 9patch background with a label.
 */
public class DialogButton extends AccessibleButton {
    private final NinePatchImage mBackground;
    private final Label mLabel;

    /**
     * Constructor.
     *
     * @param scene The scene this {@link DialogButton} belongs to.
     * @param width The width of this component.
     * @param height The height of this component.
     * @param backgroundResId The resource id for the background image.
     * @param labelResId The resource id for the text and string resource.
     * @param textSizeSp The size of the text is sp.
     */
    public DialogButton(Scene scene, float width, float height, int backgroundResId, int labelResId,
            float textSizeSp) {
        super(scene, width, height);

        mBackground = new NinePatchImage(scene, backgroundResId);
        mBackground.setContentSize(width, height);
        mBackground.getPaint().setColorFilter(ViewDialog.DEFAULT_COLOR_FILTER);
        addChild(mBackground);

        mLabel = new Label(scene, labelResId);
        mLabel.setTextSizeSp(textSizeSp);
        // Caps the text 36dp narrower than the button, keeping the label inside the background.
        mLabel.setTextMaxWidth(width - EntranceUiUtils.dpi(36f));
        addChild(mLabel);

        // Resizes this button to enclose both the background and the label.
        Layouter.envelopDescendants(this);
    }

    @Override
    public void onPress(float x, float y) {
        super.onPress(x, y);
        // Lightens the background while pressed; only the paint changes, so the component is
        // invalidated to redraw.
        mBackground.getPaint().setColorFilter(LightingModifier.getLightenFilter(EntranceUiUtils.BUTTON_HIGHLIGHT_STRENGTH));
        getScene().invalidateComponent(this);
    }

    @Override
    public void onRelease(float x, float y) {
        super.onRelease(x, y);
        // Restores the same filter the constructor sets, so a released button looks like a new
        // one.
        mBackground.getPaint().setColorFilter(ViewDialog.DEFAULT_COLOR_FILTER);
        getScene().invalidateComponent(this);
    }

    /**
     * @return The background component.
     */
    public NinePatchImage getBackground() {
        return mBackground;
    }

    /**
     * @return The label component.
     */
    public Label getLabel() {
        return mLabel;
    }
}
