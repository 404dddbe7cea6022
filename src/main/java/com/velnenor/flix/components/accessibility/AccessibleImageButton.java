package com.velnenor.flix.components.accessibility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ImageButton;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.input.KeyboardFocusManager;

/**
 * A image button that can be read out with Accessibility.
 */
public class AccessibleImageButton extends ImageButton implements AccessibleButtonListener {

    /**
     * Creates an accessible ImageButton with no image (and no size).
     * @param scene The scene to host the component.
     */
    public AccessibleImageButton(Scene scene) {
        // The casts select the Bitmap overload over the resource id ones. The button then has no
        // image and no size.
        super(scene, (Bitmap) null, (Bitmap) null);
    }

    /**
     * Creates an ImageButton using the same bitmap for both states.
     * @param scene The scene to host the component.
     * @param releasedImage The image for both states.
     */
    public AccessibleImageButton(Scene scene, Bitmap releasedImage) {
        super(scene, releasedImage, releasedImage);
    }

    /**
     * Creates an ImageButton with bitmap images.
     * @param scene The scene to host the component.
     * @param releasedImage The image for the released state.
     * @param pressedImage The image for the pressed state.
     */
    public AccessibleImageButton(Scene scene, Bitmap releasedImage, Bitmap pressedImage) {
        super(scene, releasedImage, pressedImage);
    }

    /**
     * Creates an AccessibleImageButton from a single resource image.
     * @param scene The scene to host the component.
     * @param resId The resource id for the image.
     */
    public AccessibleImageButton(Scene scene, int resId) {
        // Null options means default decoding.
        super(scene, resId, null);
    }

    /**
     * Creates an AccessibleImageButton from a single resource image.
     * @param scene The scene to host the component.
     * @param resId The resource id for the image.
     * @param options BitmapFactory.Options, can be null.
     */
    public AccessibleImageButton(Scene scene, int resId, BitmapFactory.Options options) {
        super(scene, resId, options);
    }

    /**
     * Creates an AccessibleImageButton from two ids.
     * @param scene The scene to host the component.
     * @param releasedResId The resource id for the released state image.
     * @param pressedResId The resource id for the pressed state image.
     */
    public AccessibleImageButton(Scene scene, int releasedResId, int pressedResId) {
        super(scene, releasedResId, pressedResId, null);
    }

    /**
     * Creates an AccessibleImageButton from two ids.
     * @param scene The scene to host the component.
     * @param releasedResId The resource id for the released state image.
     * @param pressedResId The resource id for the pressed state image.
     * @param options BitmapFactory.Options, can be null.
     */
    public AccessibleImageButton(Scene scene, int releasedResId, int pressedResId,
            BitmapFactory.Options options) {
        super(scene, releasedResId, pressedResId, options);
    }

    @Override
    protected Button createInternalButton(Scene scene) {
        // The internal button is always an AccessibleButton; the casts in setDescription and
        // getDescription rely on this.
        return new AccessibleButton(scene);
    }

    /**
     * Sets the description of the button. This will be read out by accessibility services.
     * @param description The description.
     */
    public void setDescription(String description) {
        ((AccessibleButton) mButton).setDescription(description);
    }

    /**
     * Gets the description of the button.
     * @return The description or null.
     */
    public String getDescription() {
        return ((AccessibleButton) mButton).getDescription();
    }

    /**
     * Adds an accessible button listener to the internal button.
     * @param listener The listener to add.
     */
    public void addButtonListener(AccessibleButtonListener listener) {
        // Registers on the internal button, which is where onKeyboardFocusEvent is dispatched.
        mButton.addButtonListener(listener);
    }

    /**
     * Removes an accessible button listener from the internal button.
     * @param listener The listener to remove.
     */
    public void removeButtonListener(AccessibleButtonListener listener) {
        mButton.removeButtonListener(listener);
    }

    @Override
    public boolean onKeyboardFocusEvent(
            AccessibleButton button, KeyboardFocusManager focusManager, int event, int direction) {
        // Always false, so this component reports keyboard focus events as unhandled.
        return false;
    }
}
