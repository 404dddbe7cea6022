package com.velnenor.entrance.detailview;

import com.velnenor.entrance.data.ItemLauncher;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.view.MaterialRippleButton;
import com.velnenor.flix.components.Scene;

/**
 * A DetailViewButton triggering {@link ItemLauncher#triggerGetIntent(Scene, PromoItem)}
 */
public class GetButton extends DetailViewButton {

    /**
     * Default constructor.
     *
     * @param scene to add button to.
     * @param textSizeSP text size in SP.
     * @param text string representing button text.
     * @param item {@link PromoItem} to trigger download.
     */
    public GetButton(Scene scene, float textSizeSP, String text, PromoItem item) {
        // With NO_ICON no icon image is created, and only the label is shown.
        this(scene, NO_ICON, textSizeSP, text, item);
    }

    /**
     * Constructor.
     *
     * @param scene to add button to.
     * @param iconResId drawable resource id of icon to represent button.
     * @param textSizeSP text size in SP.
     * @param stringId string resource of text representing button.
     * @param item {@link PromoItem} to trigger download.
     */
    public GetButton(Scene scene, int iconResId, float textSizeSP, int stringId, PromoItem item) {
        // Resolves the text through the scene's context. An unknown id makes Resources throw
        // NotFoundException.
        this(scene, iconResId, textSizeSP, scene.getContext().getResources().getString(stringId), item);
    }

    /**
     * Full constructor.
     *
     * @param scene to add button to.
     * @param iconId drawable resource id of icon to represent button.
     * @param textSizeSP size of button text.
     * @param buttonLabel button text.
     * @param item {@link PromoItem} to trigger download.
     */
    public GetButton(Scene scene, int iconId, float textSizeSP, String buttonLabel, final PromoItem item) {
        super(scene, iconId, textSizeSP, buttonLabel, item);
        // The get intent fires only after the ripple animation finishes, not on touch.
        addRippleListener(new MaterialRippleButton.Listener() {
            @Override
            public void onClickAfterRipple(MaterialRippleButton button) {
                ItemLauncher.triggerGetIntent(getScene(), item);
            }
        });
    }
}
