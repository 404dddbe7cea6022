/*
 * Plays a one-shot hint on the search button of the action bar. When added to the scene it logs
 * the hint, shows the action bar if it is hidden, blocks touch and dims the scene with a
 * half-alpha black rectangle. It then pulses a marker over the button, clicks it, and fades the
 * dim layer out before removing itself. Stages chain through animation finish callbacks and one
 * delayed task.
 */
package com.velnenor.entrance.view.hints;

import android.graphics.Color;
import android.view.animation.AccelerateInterpolator;

import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.view.ActionBar;
import com.velnenor.entrance.view.EntranceActionBar;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Scheduler;

/**
 * Hint that dims the scene and shows a marker before clicking the search button.
 */
public class SearchHintAnimationArea extends Component {

    /**
     * Lookup name for the dim rectangle, used by onAnimationEnd and by its finish callback.
     */
    private static final String DIM_AREA = "DIM_AREA";
    private static final String CLIENT_SEARCH_HINT = "SearchHint";
    /**
     * Passed in rather than searched for, and used directly for placement and click, so it must be
     * non-null.
     */
    private ActionBar.ActionBarButton mSearchButton;

    /**
     * Creates a new object.
     *
     * @param scene the scene
     * @param actionBarButton the search button.
     */
    public SearchHintAnimationArea(Scene scene, ActionBar.ActionBarButton actionBarButton) {
        super(scene);
        mSearchButton = actionBarButton;
    }

    @Override
    protected void onAddedToScene(Scene scene) {
        showOpenSearch();
    }

    private void enableTouch() {
        getScene().enableTouch(CLIENT_SEARCH_HINT);
    }

    private void disableTouch() {
        getScene().disableTouch(CLIENT_SEARCH_HINT);
    }
    private void showOpenSearch() {
        GaTrackingUtil.logSearchHint();
        final EntranceActionBar actionBar = MainView.getActionBar(getScene());
        // Shown before dimming, so the bar is visible when the marker is later placed over its
        // button.
        if (!actionBar.isShown()) {
            actionBar.show();
        }

        // dim the area
        Scene scene = getScene();
        // Blocked under CLIENT_SEARCH_HINT and unblocked with the same key only in the fade-out
        // finish callback.
        disableTouch();
        Rectangle r = new Rectangle(scene, scene.getWidth(), scene.getHeight(), Color.BLACK);
        r.setName(DIM_AREA);
        scene.addChild(r);
        // Starts hidden; the animation shows it on start and raises alpha from 0 to 0.5 over 300,
        // then its finish callback sets up the marker.
        r.setVisible(false);
        ComponentAnimation animation = new ComponentAnimation(r, 300);
        animation.setAlpha(0f, 0.5f);
        animation.setVisibleOnStart(true);
        animation.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                triggerSearchOpenAnim();
            }
        });
        getScene().addTask(animation);
    }

    private void onAnimationEnd() {
        Component r = getScene().findByName(DIM_AREA);
        ComponentAnimation animation = new ComponentAnimation(r, 300);
        animation.setInterpolator(new AccelerateInterpolator(2f));
        // Reads the current alpha so the fade-out starts where the dim-in ended; the accelerate
        // factor of 2 makes it slow at first and fast at the end.
        animation.setAlpha(r.getAlpha(), 0f);
        animation.setInvisibleOnEnd(true);
        animation.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                // remove the dim area
                getScene().findByName(DIM_AREA).removeFromScene();
                removeFromScene();
                enableTouch();
            }
        });

        getScene().addTask(animation);
    }

    private void triggerSearchOpenAnim() {
        final Scene scene = getScene();
        // setup marker animation
        float size = EntranceUiUtils.adp(72);
        final AnimatingCircle markerView = new AnimatingCircle(scene);
        markerView.setSize(size, size);
        scene.addChild(markerView);
        long start = 300;
        long totalTime = 0;
        // Aligns the marker's middle (0.5, 0.5) with the button's middle.
        Layouter.place(markerView, 0.5f, 0.5f, mSearchButton, 0.5f, 0.5f);

        // hide-show animations
        long showTime = start;
        markerView.animate(300, showTime, false);
        totalTime += showTime;
        totalTime += 300;

        // pulse
        long pulseTime = totalTime + 200;
        markerView.animate(200, pulseTime, true);
        // Same timeline as the more hint: 600 after the first animation, the pulse call gets 200
        // and 800, the total is 1000, and the delayed task fires at 1100.
        totalTime = pulseTime + 200;

        scene.addDelayedTask(new Scheduler.Task() {

            @Override
            public boolean onUpdate(long currentTime) {
                markerView.removeFromScene();
                // The click runs after the marker is gone and before the fade-out starts, so the
                // dim layer is still up while the click is handled.
                mSearchButton.click(0, 0);
                onAnimationEnd();
                return false;
            }
        }, totalTime + 100);
    }
}
