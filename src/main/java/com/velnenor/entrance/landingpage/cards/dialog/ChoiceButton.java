/*
 * Builds a fixed-size button that shows its caption upper-cased in the default locale, in the
 * given ARGB colour, and keeps the unchanged caption as its accessibility description.
 */
package com.velnenor.entrance.landingpage.cards.dialog;

import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.util.TextAppearance;

import java.util.Locale;

public class ChoiceButton extends AccessibleButton {
    public ChoiceButton(Scene scene, String caption, int textColorArgb) {
        super(scene);
        setDescription(caption);
        setInnerMargin(EntranceUiUtils.adpi(8f));
        Label label = new Label(scene, TextAppearance.BUTTON);
        label.setText(caption.toUpperCase(Locale.getDefault()));
        label.setTextColor(textColorArgb);
        addChild(label);
        // The label is measured once, after its text is set, and the width never drops below 64
        // dp: a 40 dp label gives 64 dp, an 80 dp label gives 96 dp.
        setWidth(Math.max(EntranceUiUtils.adpi(64f),
                label.getWidth() + EntranceUiUtils.adpi(16f)));
        setHeight(EntranceUiUtils.adpi(48f));
    }
}
