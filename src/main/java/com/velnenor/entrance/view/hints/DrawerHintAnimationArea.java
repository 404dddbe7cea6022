/*
 * Plays a one-shot hint that shows how to open and close the drawer, starting when the component
 * is added to the scene. It logs the hint, sets mAnimating, moves the drawer to position 0,
 * disables touch and fades in a half-alpha black dim. A first circle then slides in the opening
 * direction while the drawer opens. When that ends, a second circle slides back while the drawer
 * closes. Finally the dim fades out, the dim and this component are removed, touch is re-enabled
 * and mAnimating is cleared. Each phase starts from the previous animation's finish listener, and
 * right-to-left layouts flip every horizontal offset.
 */
package com.velnenor.entrance.view.hints;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.mainview.MainViewDrawer;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Scheduler;

/**
 * Component that shows the drawer hint animation area.
 */
public class DrawerHintAnimationArea extends Component {

    private static final String DIM_AREA = "DIM_AREA";
    /**
     * Touch client key. It holds the same text as DRAWER_HINT but serves a different purpose.
     */
    private static final String CLIENT_DRAWER_HINT = "DrawerHint";
    /**
     * Name given to this component, so other code can look it up in the scene.
     */
    public static final String DRAWER_HINT = "DrawerHint";

    private final float mDistance;
    /**
     * True from showOpenDrawer until the final fade-out finishes.
     */
    private boolean mAnimating;

    public DrawerHintAnimationArea(Scene scene) {
        super(scene);
        // Travel equals the drawer width. It is negated for bidi layouts so the circle slides
        // leftward.
        float distance = MainViewDrawer.DRAWER_WIDTH;
        if (EntranceUtils.isBidi(scene.getContext())) {
            mDistance = -distance;
        } else {
            mDistance = distance;
        }
        setName(DRAWER_HINT);
    }

    @Override
    protected void onAddedToScene(Scene scene) {
        showOpenDrawer();
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    private void enableTouch() {
        getScene().enableTouch(CLIENT_DRAWER_HINT);
    }

    private void disableTouch() {
        getScene().disableTouch(CLIENT_DRAWER_HINT);
    }

    private void showOpenDrawer() {
        GaTrackingUtil.logDrawerHint();
        mAnimating = true;
        Scene scene = getScene();
        // The drawer is moved to position 0 before the dim appears.
        MainView.getDrawer(getScene()).moveTo(0);
        disableTouch();

        Rectangle dimArea = new Rectangle(scene, scene.getWidth(), scene.getHeight(), 0xff000000);
        dimArea.setName(DIM_AREA);
        scene.addChild(dimArea);
        dimArea.setVisible(false);

        long darkenDuration = 350;
        ComponentAnimation dim = new ComponentAnimation(dimArea, darkenDuration);
        dim.setAlpha(0f, 0.5f);
        dim.setVisibleOnStart(true);
        dim.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                triggerDrawerOpenAnim();
            }
        });
        getScene().addTask(dim);
    }

    private void onAnimationEnd() {
        Component dimArea = getScene().findByName(DIM_AREA);
        long fadeOutDuration = 300;
        ComponentAnimation animationFadeOut = new ComponentAnimation(dimArea, fadeOutDuration);
        animationFadeOut.setInterpolator(new AccelerateInterpolator(2));
        // Fades from the current alpha, 0.5 after the dim step, to 0, accelerating with factor 2.
        animationFadeOut.setAlpha(dimArea.getAlpha(), 0);
        animationFadeOut.setInvisibleOnEnd(true);
        animationFadeOut.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                getScene().findByName(DIM_AREA).removeFromScene();
                removeFromScene();
                enableTouch();
                // Cleared last, after the components are removed and touch is back.
                mAnimating = false;
            }
        });

        getScene().addTask(animationFadeOut);
    }

    private void triggerDrawerOpenAnim() {
        final Scene scene = getScene();

        // The animating circle
        float circleDiameter = EntranceUiUtils.adp(72f);
        final AnimatingCircle circle = new AnimatingCircle(scene);
        circle.setSize(circleDiameter, circleDiameter);
        scene.addChild(circle);
        float animationOffset = circleDiameter * 0.2f;
        // In bidi layouts the circle anchors to the scene's right-middle and shifts left.
        // Otherwise it anchors left-middle and shifts right by 20% of the diameter.
        if (EntranceUtils.isBidi(scene.getContext())) {
            Layouter.place(circle, scene, 1, 0.5f);
            circle.move(-animationOffset, 0);
        } else {
            Layouter.place(circle, scene, 0, 0.5f);
            circle.move(animationOffset, 0);
        }

        long markerDuration = 300;
        long markerDelay = 500;
        // Fade-in runs for 300 ms after a 500 ms delay.
        circle.animate(markerDuration, markerDelay, false);

        // Swipe animation
        final long delay = markerDuration + markerDelay + 100;

        // Open the drawer as the circle starts to slide
        scene.addDelayedTask(new Scheduler.Task() {
            @Override
            public boolean onUpdate(long deltaTime) {
                MainView.getDrawer(getScene()).open();
                return false;
            }
        }, delay);

        markerDuration = 200;
        // 500 + 900 − 200 gives 1200, so the 200 ms fade-out runs from 1200 to 1400 ms. It ends
        // just as the 500 ms slide that started at 900 finishes.
        markerDelay = 500 + delay - markerDuration;
        circle.animate(markerDuration, markerDelay, true);

        long duration = 500;
        ComponentAnimation circleAnim = new ComponentAnimation(circle, duration, delay);
        circleAnim.setInterpolator(new DecelerateInterpolator());
        // Slides by mDistance from the offset position, toward the drawer's open edge.
        circleAnim.setX(circle.getX(), circle.getX() + mDistance);
        circleAnim.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                circle.removeFromScene();
                // The close phase starts only after this circle is removed.
                triggerDrawerCloseAnim();
            }
        });
        scene.addTask(circleAnim);
    }

    private void triggerDrawerCloseAnim() {
        final Scene scene = getScene();

        // The animating circle
        float circleDiameter = EntranceUiUtils.adp(72f);
        final AnimatingCircle circle = new AnimatingCircle(scene);
        circle.setSize(circleDiameter, circleDiameter);
        scene.addChild(circle);
        // The offset sign is the opposite of the open phase, so the marker starts just behind
        // where the first one stopped.
        float animationOffset = circleDiameter * 0.2f;
        if (EntranceUtils.isBidi(scene.getContext())) {
            Layouter.place(circle, scene, 1, 0.5f);
            circle.move(animationOffset, 0);
        } else {
            Layouter.place(circle, scene, 0, 0.5f);
            circle.move(-animationOffset, 0);
        }
        // Shifts by the drawer width. Without bidi, x becomes scene left − 14.4 + drawer width for
        // a 72 diameter.
        circle.move(mDistance, 0);

        long markerDuration = 300;
        long markerDelay = 500;
        circle.animate(markerDuration, markerDelay, false);

        // Swipe animation
        final long delay = markerDuration + markerDelay + 100;

        // Close the drawer as the circle starts to slide back
        scene.addDelayedTask(new Scheduler.Task() {
            @Override
            public boolean onUpdate(long deltaTime) {
                MainView.getDrawer(getScene()).close();
                return false;
            }
        }, delay);

        markerDuration = 200;
        // 300 + 900 − 200 gives 1000, so the fade-out runs from 1000 to 1200 ms. It ends with the
        // 300 ms slide back that started at 900.
        markerDelay = 300 + delay - markerDuration;
        circle.animate(markerDuration, markerDelay, true);

        long duration = 300;
        ComponentAnimation circleAnim = new ComponentAnimation(circle, duration, delay);
        circleAnim.setInterpolator(new DecelerateInterpolator());
        // Returns by mDistance, toward the side it came from in the open phase.
        circleAnim.setX(circle.getX(), circle.getX() - mDistance);
        circleAnim.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                circle.removeFromScene();
                // The dim fade-out and cleanup run only after the return slide ends.
                onAnimationEnd();
            }
        });
        scene.addTask(circleAnim);
    }
}
