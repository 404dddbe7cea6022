/*
 * Shows a count, capped at 99, as a label centered on a filled circle that starts hidden. When the
 * count crosses zero, setBadgeValue fades the whole badge in or out; otherwise it fades only the
 * label out, swaps its text and fades it back in. The constructor sizes the circle and badge once,
 * from the label's measurements.
 */
package com.velnenor.entrance.view;

import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Circle;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;

/**
 * Badge for notifications.
 *
 */
public class Badge extends Component {

    private static final float BACKGROUND_MARGIN = 0.6f;

    private Label mLabel;

    private Circle mBackground;

    private int mValue;

    public Badge(Scene scene, int textSizeSp, int textColor, int bgColor) {
        super(scene);

        mBackground = new Circle(getScene(), bgColor);
        addChild(mBackground);

        mLabel = new Label(getScene());
        mLabel.setTextSizeSp(textSizeSp);
        mBackground.addChild(mLabel);

        // The diameter is the larger of the label width and 1.6 times its height, which leaves
        // padding around the text.
        mBackground.setSize(Math.max(mLabel.getWidth(), mLabel.getHeight() * (1f + BACKGROUND_MARGIN)));
        Layouter.place(mLabel, mBackground, 0.5f, 0.5f);
        mLabel.move(0, 0.05f * mLabel.getHeight()); // compensate for label's slight offset
        setSizeTo(mBackground);

        setVisible(false);
    }

    public Circle getBadgeBackground() {
        return mBackground;
    }

    public Label getBadgeLabel() {
        return mLabel;
    }

    public void setBadgeValue(int value) {
        if (value > 99) {
            value = 99;
        }
        // For example, 3 to 0 fades the badge out, 0 to 5 sets the text and fades in, and 5 to 7
        // cross-fades the label; negatives act like zero.
        if (value != mValue) {
            if (value <= 0) {
                EntranceUiUtils.fadeOut(this, EntranceUiUtils.DURATION_FADE_FAST);
            } else if (mValue <= 0) {
                mLabel.setText(String.valueOf(value));
                EntranceUiUtils.fadeIn(this, EntranceUiUtils.DURATION_FADE_FAST);
            } else {
                final int newValue = value;
                ComponentAnimation anim = EntranceUiUtils.fadeOut(mLabel, EntranceUiUtils.DURATION_FADE_FAST);
                anim.addListener(new ComponentAnimation.Listener.Adapter() {

                    @Override
                    public void onFinish(ComponentAnimation a) {
                        // Reads mValue when the fade ends, so a count changed mid-fade shows its
                        // latest positive value; if it dropped to zero meanwhile, newValue is
                        // shown as the badge fades.
                        mLabel.setText(String.valueOf(mValue > 0 ? mValue : newValue));
                        EntranceUiUtils.fadeIn(mLabel, EntranceUiUtils.DURATION_FADE_FAST);
                    }
                });
            }
            mValue = value;
        }
    }

}
