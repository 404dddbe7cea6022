/*
 * Drives animations of a red 20 × 20 Rectangle in a SceneView by advancing Robolectric's
 * main-looper clock in 16 ms steps, with the Choreographer paused so that frames come only as the
 * clock moves. setUp builds the activity and view, lets the looper run what setup posted, and then
 * adds the rectangle. Each test adds a task to the scene, runs frames, and checks the rectangle's
 * position, its drawn pixels and whether the scene still holds the task.
 */
package com.velnenor.flix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.velnenor.flix.backend.SceneView;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.DynamicsTask;
import com.velnenor.flix.util.SpringDynamics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Scene tasks run on the SceneView's frame loop: an Animation and a spring move a Rectangle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: these tests need none of EntranceApplication's start-up
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationTest {
    private SceneView mView;
    private Scene mScene;
    private Rectangle mRect;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new SceneView(activity);
        activity.setContentView(mView);
        // Runs what the activity setup posted to the main looper before the Choreographer is
        // paused for frame-by-frame stepping.
        ShadowLooper.idleMainLooper();
        // From here on a frame comes each time the looper clock advances, see runFrames.
        ShadowChoreographer.setPaused(true);
        mScene = mView.getScene();
        mRect = new Rectangle(mScene, 20, 20, Color.RED);
        mScene.addChild(mRect);
    }

    /** Advances the clock a frame (16 ms) at a time. */
    private static void runFrames(long ms) {
        // Rounds up to whole frames: runFrames(200) runs 13 steps, 208 ms; runFrames(100) runs 7,
        // 112 ms; runFrames(400) runs 25, exactly 400 ms.
        for (long t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Draws the view and returns the colour at the middle of the rectangle as drawn. */
    private int drawnCenterColor() {
        Bitmap bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(),
                Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(bitmap));
        // Samples 10 px in from the drawn top-left corner, which is the centre of the 20 × 20
        // rectangle; the drawn position is read separately from getX because the last test
        // compares the two.
        return bitmap.getPixel((int) mRect.getDrawnLeft() + 10, (int) mRect.getDrawnTop() + 10);
    }

    @Test
    public void animationMovesRectangleOverTime() {
        assertEquals(Color.RED, drawnCenterColor());
        float startLeft = mRect.getDrawnLeft();
        Animation move = new Animation(400) {
            @Override
            public void onUpdate(float value, float delta) {
                mRect.setX(value);
            }
        }.setRange(0, 100);
        mScene.addTask(move);

        // After 208 of the 400 ms, x is expected to lie strictly between 20 and 80 on the 0 to 100
        // range, which leaves room for easing and frame timing.
        runFrames(200);
        assertTrue("halfway, x = " + mRect.getX(), mRect.getX() > 20 && mRect.getX() < 80);

        // A further 400 ms, 608 ms in all, goes past the animation's end, so x must be exactly 100
        // and the scene must have dropped the finished task.
        runFrames(400);
        assertEquals(100, mRect.getX(), 0);
        assertFalse(mScene.hasTask(move));
        assertEquals(Color.RED, drawnCenterColor());
        // The drawn left edge must have moved 100 px, matching x going from 0 to 100, to within
        // half a pixel.
        assertEquals(100, mRect.getDrawnLeft() - startLeft, 0.5f);
    }

    @Test
    public void componentAnimationPropertyCanBeSetAgainAfterRemoval() {
        // Sets the x range again after removeX: x is expected to end at the new 50 rather than the
        // removed 100, while y keeps its 0 to 30 range; 208 ms is past the 100 ms duration, so
        // both values should be at their ends.
        ComponentAnimation animation = new ComponentAnimation(mRect, 100).setX(0, 100).setY(0, 30);
        animation.removeX();
        animation.setX(0, 50);
        mScene.addTask(animation);

        runFrames(200);
        assertEquals(50, mRect.getX(), 0);
        assertEquals(30, mRect.getY(), 0);
    }

    @Test
    public void springSettlesAtTarget() {
        final SpringDynamics spring = new SpringDynamics(150, 1);
        spring.setTarget(80);
        DynamicsTask<SpringDynamics> task = new DynamicsTask<SpringDynamics>(spring) {
            @Override
            public void onUpdate(SpringDynamics dynamics, float value, float delta) {
                mRect.setY(value);
            }
        };
        mScene.addTask(task);

        // After 112 ms (7 frames) the spring should be moving but still short of 80; after a
        // further 3008 ms it should be at rest exactly at 80, with its task gone from the scene.
        runFrames(100);
        assertTrue("moving, y = " + mRect.getY(), mRect.getY() > 0 && mRect.getY() < 80);

        runFrames(3000);
        assertTrue(spring.isAtRest());
        // Uses a delta of 0 because at rest the value is expected to equal the target exactly, not
        // just come close.
        assertEquals(80, mRect.getY(), 0);
        assertFalse(mScene.hasTask(task));
    }
}
