/*
 * Checks how touch events sent to a SceneView turn into a Button's press, release and click
 * callbacks. setUp places a 100 × 100 button in the scene, records each callback as a word in
 * mEvents, draws the view once and takes the button's drawn centre as the touch point. The touch
 * helper sends one MotionEvent at a time through dispatchTouchEvent. A tap there must give press,
 * release and click; a 40 px drag before release must give press and release with no click.
 */
package com.velnenor.flix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.flix.backend.SceneView;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Touch events sent to a SceneView reach a Button through the scene as clicks, or not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: these tests need none of EntranceApplication's start-up
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonTouchTest {
    private SceneView mView;
    private float mX;
    private float mY;
    private final StringBuilder mEvents = new StringBuilder();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new SceneView(activity);
        activity.setContentView(mView);
        ShadowLooper.idleMainLooper();
        Button button = new Button(mView.getScene(), 100, 100);
        button.setPosition(40, -30);
        mView.getScene().addChild(button);
        button.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onPress(Button b, float x, float y) {
                mEvents.append("press ");
            }

            @Override
            public void onRelease(Button b, float x, float y) {
                mEvents.append("release ");
            }

            @Override
            public void onClick(Button b, float x, float y) {
                mEvents.append("click ");
            }
        });
        // Touch is hit-tested where the button was last drawn.
        mView.draw(new Canvas(Bitmap.createBitmap(mView.getWidth(), mView.getHeight(),
                Bitmap.Config.ARGB_8888)));
        // The centre of the 100 × 100 button as last drawn, in view coordinates, so the events
        // land on the button wherever the scene drew it relative to setPosition.
        mX = button.getDrawnLeft() + 50;
        mY = button.getDrawnTop() + 50;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same instant and the meta state is 0; the event is
        // recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        mView.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void tapAtCentreClicks() {
        touch(MotionEvent.ACTION_DOWN, mX, mY);
        touch(MotionEvent.ACTION_UP, mX, mY);
        assertEquals("press release click ", mEvents.toString());
    }

    @Test
    public void dragBeyondTouchSlopDoesNotClick() {
        touch(MotionEvent.ACTION_DOWN, mX, mY);
        // A 40 px move is expected to go beyond the button's touch slop, which drops the click but
        // still lets the release through.
        touch(MotionEvent.ACTION_MOVE, mX + 40, mY);
        touch(MotionEvent.ACTION_UP, mX + 40, mY);
        assertEquals("press release ", mEvents.toString());
    }
}
