/*
 * Runs a one-shot hint on the more button in the card right after a given card list card. Once
 * added to the scene it logs the hint, blocks touch, darkens the scene with a half-alpha black
 * rectangle, shows a marker over the button, clicks it, then fades the rectangle out and removes
 * itself. Each stage starts from the previous stage's finish callback or delayed task, and touch
 * comes back only after the final fade-out.
 */
package com.velnenor.entrance.view.hints;

import android.graphics.Color;
import android.view.animation.AccelerateInterpolator;

import com.velnenor.entrance.landingpage.cards.MediaGridCard;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.mainview.CardListCard;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.view.buttons.MoreButton;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Scheduler;

/**
 * Hint that dims the scene and shows a marker before clicking the more button.
 */
public class MoreHintAnimationArea extends Component {

    /**
     * Name that onAnimationEnd and its finish callback use to find the dim rectangle again, so the
     * rectangle must keep it until it is removed.
     */
    private static final String DIM_AREA = "DIM_AREA";
    /**
     * The same key is passed to disableTouch and enableTouch, pairing the block with its later
     * release.
     */
    private static final String CLIENT_MORE_HINT = "MoreHint";

    /**
     * Creates the hint area.
     *
     * @param scene the scene.
     * @param dialog the card list card.
     */
    public MoreHintAnimationArea(Scene scene, CardListCard dialog) {
        super(scene);
        try {
            // find more card
            Component parent = dialog.getParent();
            // The button is searched only in the sibling directly after the dialog; any exception
            // from this lookup, such as a null parent, is swallowed and leaves mMore null.
            int pos = parent.getChildIndex(dialog);
            Component next = parent.getChild(pos + 1);
            if (next instanceof MediaGridCard) {
                MediaGridCard mediaGridCard = (MediaGridCard) next;
                mMore = mediaGridCard.findByClass(MoreButton.class);
            }
        } catch (Exception e) {
            // if scene or more is not found we are not shown
        }
    }

    /**
     * Stays null when the next sibling is not a MediaGridCard or the lookup throws.
     */
    private MoreButton mMore;

    @Override
    protected void onAddedToScene(Scene scene) {
        showMoreClicked();
    }

    private void enableTouch() {
        getScene().enableTouch(CLIENT_MORE_HINT);
    }

    private void disableTouch() {
        getScene().disableTouch(CLIENT_MORE_HINT);
    }

    private void showMoreClicked() {
        GaTrackingUtil.logMoreHint();
        // With no button only the log call runs: touch is never disabled, and this component never
        // removes itself, because removeFromScene is reached only through the dim animation.
        if (mMore != null) {
            Scene scene = getScene();

            // dim the area
            disableTouch();
            Rectangle r = new Rectangle(scene, scene.getWidth(), scene.getHeight(), Color.BLACK);
            r.setName(DIM_AREA);
            scene.addChild(r);
            // Hidden until the animation starts; setVisibleOnStart shows it while alpha rises from
            // 0 to 0.5 over a duration of 300.
            r.setVisible(false);
            ComponentAnimation animation = new ComponentAnimation(r, 300);
            animation.setAlpha(0f, 0.5f);
            animation.setVisibleOnStart(true);
            animation.addListener(new Animation.Listener.Adapter() {
                @Override
                public void onFinish(Animation animation) {
                    triggerMoreAnim();
                }
            });
            getScene().addTask(animation);
        }
    }

    private void onAnimationEnd() {
        Component r = getScene().findByName(DIM_AREA);
        ComponentAnimation animation = new ComponentAnimation(r, 300);
        animation.setInterpolator(new AccelerateInterpolator(2f));
        // Starts from the rectangle's current alpha, normally 0.5, and speeds up toward 0 with an
        // accelerate factor of 2.
        animation.setAlpha(r.getAlpha(), 0f);
        animation.setInvisibleOnEnd(true);
        animation.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                // remove the dim area
                getScene().findByName(DIM_AREA).removeFromScene();
                // The rectangle goes first, then this component, and touch is re-enabled last, so
                // input stays blocked until the dim layer is gone.
                removeFromScene();
                enableTouch();
            }
        });
        getScene().addTask(animation);
    }

    private void triggerMoreAnim() {
        final Scene scene = getScene();
        // setup marker animation
        float size = EntranceUiUtils.adp(72);
        final AnimatingCircle markerView = new AnimatingCircle(scene);
        markerView.setSize(size, size);
        scene.addChild(markerView);
        long start = 300;
        long totalTime = 0;
        if (mMore != null) {
            Layouter.place(markerView, 0.5f, 0.5f, mMore, 0.5f, 0.5f);
        }

        // hide-show animations
        long showTime = start;
        markerView.animate(300, showTime, false);
        totalTime += showTime;
        totalTime += 300;

        // pulse
        long pulseTime = totalTime + 200;
        // Timing trace: totalTime is 300 + 300 = 600 after the first animation, the pulse call
        // gets 200 and 800, and totalTime becomes 800 + 200 = 1000.
        markerView.animate(200, pulseTime, true);
        totalTime = pulseTime + 200;

        // Scheduled with a delay of totalTime + 100, here 1100; it removes the marker, clicks the
        // button at (0, 0), then starts the fade-out.
        scene.addDelayedTask(new Scheduler.Task() {

            @Override
            public boolean onUpdate(long currentTime) {
                markerView.removeFromScene();
                if (mMore != null) {
                    mMore.click(0, 0);
                }
                onAnimationEnd();
                return false;
            }
        }, totalTime + 100);
    }

}
