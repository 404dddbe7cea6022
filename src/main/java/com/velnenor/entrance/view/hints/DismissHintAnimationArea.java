/*
 * Plays a one-shot hint that shows how to swipe a card away, starting when the component is added
 * to the scene. It disables touch, fades a black dim rectangle in to half alpha, then fades a
 * circle marker in at the dialog's left side. The marker slides right while the dismiss plate
 * shows its swipe hint. When the slide ends, the dim fades out and the dim, the marker and this
 * component are removed before touch is re-enabled. Each step is started from the previous
 * animation's finish listener, and the dim rectangle is shared between steps by scene name lookup.
 */
package com.velnenor.entrance.view.hints;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.velnenor.entrance.landingpage.DismissEnablingPlate;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.mainview.CardListCard;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Scheduler;

/**
 * Component that shows the dismiss card hint animation area.
 */
public class DismissHintAnimationArea extends Component {

    /**
     * Key used to find the dim rectangle again in onAnimationEnd.
     */
    private static final String DIM_AREA = "DIM_AREA";
    /**
     * Client key for disableTouch and enableTouch. Both calls must use the same key for touch to
     * come back.
     */
    private static final String CLIENT_DISMISS_HINT = "DismissHint";

    private final DismissEnablingPlate mDismissEnablingPlate;
    private final float mDistance;
    private final CardListCard mDialog;

    public DismissHintAnimationArea(Scene scene, CardListCard dialog,
            DismissEnablingPlate dismissPlate) {
        super(scene);
        mDismissEnablingPlate = dismissPlate;
        // Travel distance is 1.2 times the scene width. For example, a 1080-wide scene gives 1296.
        mDistance = scene.getWidth() * 1.2f;
        mDialog = dialog;
    }

    @Override
    protected void onAddedToScene(Scene scene) {
        // Adding this component to a scene is what starts the whole sequence.
        showDismissCard();
    }

    private void enableTouch() {
        getScene().enableTouch(CLIENT_DISMISS_HINT);
    }

    private void disableTouch() {
        getScene().disableTouch(CLIENT_DISMISS_HINT);
    }

    private void showDismissCard() {
        GaTrackingUtil.logDismissHint();
        Scene scene = getScene();
        // Touch stays disabled from here until the final fade-out listener.
        disableTouch();

        Rectangle dimArea = new Rectangle(scene, scene.getWidth(), scene.getHeight(), 0xff000000);
        dimArea.setName(DIM_AREA);
        scene.addChild(dimArea);
        // The rectangle is created opaque and hidden. The dim animation makes it visible when it
        // starts, with alpha running from 0.
        dimArea.setVisible(false);

        long darkenDuration = 350;
        ComponentAnimation dim = new ComponentAnimation(dimArea, darkenDuration);
        dim.setAlpha(0f, 0.5f);
        dim.setVisibleOnStart(true);
        dim.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                triggerDismissCardAnim();
            }
        });
        getScene().addTask(dim);
    }

    private void onAnimationEnd() {
        Component dimArea = getScene().findByName(DIM_AREA);
        long fadeOutDuration = 300;
        ComponentAnimation animationFadeOut = new ComponentAnimation(dimArea, fadeOutDuration);
        animationFadeOut.setInterpolator(new AccelerateInterpolator(2));
        // Fades from the current alpha, 0.5 after the dim step, down to 0.
        animationFadeOut.setAlpha(dimArea.getAlpha(), 0);
        animationFadeOut.setInvisibleOnEnd(true);
        animationFadeOut.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                // Removes the dim, then this component, and only then re-enables touch.
                getScene().findByName(DIM_AREA).removeFromScene();
                removeFromScene();
                enableTouch();
            }
        });

        getScene().addTask(animationFadeOut);
    }

    private void triggerDismissCardAnim() {
        final Scene scene = getScene();

        // The animating circle
        float circleDiameter = EntranceUiUtils.adp(72f);
        final AnimatingCircle circle = new AnimatingCircle(scene);
        circle.setSize(circleDiameter, circleDiameter);
        scene.addChild(circle);
        float animationOffset = circleDiameter * 0.2f;
        // Aligns the circle's anchor (0, 0.5) with the same anchor on the dialog, then shifts it
        // inward by 20% of the diameter, about 14.4 for a 72 diameter.
        Layouter.place(circle, 0, 0.5f, mDialog, 0, 0.5f);
        circle.move(animationOffset, 0);

        // Circle animation
        long markerDuration = 300;
        long markerDelay = 500;
        // Fade-in runs for 300 ms after a 500 ms delay, so the circle is fully shown at 800 ms.
        circle.animate(markerDuration, markerDelay, false);

        // Swipe animation
        final long delay = markerDuration + markerDelay + 200;
        long duration = 500;

        // Instruct the dismiss plate to show the swipe hint
        scene.addDelayedTask(new Scheduler.Task() {
            @Override
            public boolean onUpdate(long deltaTime) {
                mDismissEnablingPlate.showSwipeHint(mDistance * 1.5f, delay);
                return false;
            }
        }, delay);

        markerDuration = 200;
        markerDelay = delay;
        // The reversed fade runs from 1000 to 1200 ms, during the first part of the 500 ms slide.
        circle.animate(markerDuration, markerDelay, true);

        ComponentAnimation circleAnim = new ComponentAnimation(circle, duration, delay);
        circleAnim.setInterpolator(new DecelerateInterpolator());
        // The start x is read now, after the offset move, and the end is mDistance further right.
        circleAnim.setX(circle.getX(), circle.getX() + mDistance);
        circleAnim.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                // When the slide ends at 1500 ms, the marker is removed and the dim fade-out
                // begins.
                circle.removeFromScene();
                onAnimationEnd();
            }
        });
        scene.addTask(circleAnim);
    }
}
