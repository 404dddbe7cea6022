package com.velnenor.entrance.detailview.cards;

import android.text.Layout;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

/**
 * Subclass of the Entrance detail view card.
 * Should be used when no data is available.
 */
public class DetailViewErrorCard extends DetailViewCard {

    /**
     * Class constructor.
     *
     * @param scene Current scene.
     * @param width Card width [px].
     * @param height Card height [px].
     */
    public DetailViewErrorCard(Scene scene, float width, float height) {
        super(scene, width, height);
    }

    /**
     * Class constructor.
     *
     * @param scene Current scene.
     * @param width Card width [px].
     * @param height Card height [px].
     * @param background Color [RGB].
     */
    public DetailViewErrorCard(Scene scene, float width, float height, int background) {
        super(scene, width, height, background);
    }

    /**
     * Sets the error message that there is no content.
     */
    public void setCardBodyTextNoContent() {
        String hintText = getScene().getContext().getResources().getString(
                R.string.no_content_hint_text);
        // Each call adds another label to the content, so calling twice stacks two messages.
        createErrorMessage(hintText);
    }

    /**
     * Sets the error message that there is no network.
     *
     * @param isOnlyWifi The value of the only Wifi download setting.
     */
    public void setCardBodyTextNoNetwork(boolean isOnlyWifi) {
        // The Wi-Fi wording is chosen when downloads are restricted to Wi-Fi only.
        int stringId = isOnlyWifi ? R.string.no_wifi_network_text :
                R.string.no_network_text;
        String errorText = getScene().getContext().getResources().getString(stringId);
        createErrorMessage(errorText);
    }

    private void createErrorMessage(String messageText) {
        Label message = new Label(getScene(), messageText);
        message.setTextSizeSp((EntranceUtils.isLargeTablet(getScene().getContext())
                ? BODY_TEXT_SIZE_TABLET : BODY_TEXT_SIZE));
        message.setLayoutAlignment(Layout.Alignment.ALIGN_CENTER);
        // The message wraps to the body width and shows at most six lines.
        message.setTextMaxLines(6);
        message.setTextMaxWidth(getBodyWidth());

        getCardContent().addChild(message);
        // The message is centered on the card itself rather than on the content component.
        Layouter.place(message, 0.5f, 0.5f, this, 0.5f, 0.5f);
        // Centering can produce fractional coordinates, so the position is snapped to whole pixels
        // afterwards.
        Layouter.snapToPixel(message);
    }
}
