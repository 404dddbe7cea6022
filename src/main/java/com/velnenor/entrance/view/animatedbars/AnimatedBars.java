package com.velnenor.entrance.view.animatedbars;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.RectF;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.AnimationSet;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.Utils;

/**
 * The {@link AnimatedBars} represents the colored bars of the launcher logo without the background image.
 * It can trigger an animation where the bars are animated in a wave pattern.
 */
public class AnimatedBars extends Component {

    protected Image mRedBar;
    protected Image mBlueBar;
    protected Image mGreenBar;
    protected Image mPurpleBar;
    protected Image mOrangeBar;
    protected RectF mMargin;

    /**
     * Creates the {@link AnimatedBars} component.
     *
     * @param scene The scene to add this component to.
     * @param barWidth The width of each bar.
     * @param barHeight The height of each bar.
     * @param spaceBetweenBars The space between each bar.
     * @param brightness The brightness of the bars.
     * @param saturation The saturation of the bars.
     */
    public AnimatedBars(Scene scene, float barWidth, float barHeight, float spaceBetweenBars,
                        float brightness, float saturation) {
        super(scene);

        // Every bar shares the brightness and saturation arguments and differs only in its target
        // color.
        mRedBar = createColoredBitmap(scene, 0xcc2626, barWidth, barHeight, brightness, saturation);
        mBlueBar = createColoredBitmap(scene, 0x019cbd, barWidth, barHeight, brightness, saturation);
        mGreenBar = createColoredBitmap(scene, 0x8ec62d, barWidth, barHeight, brightness, saturation);
        mPurpleBar = createColoredBitmap(scene, 0xb827f2, barWidth, barHeight, brightness, saturation);
        mOrangeBar = createColoredBitmap(scene, 0xf5781e, barWidth, barHeight, brightness, saturation);

        addChild(mRedBar);
        addChild(mBlueBar);
        addChild(mGreenBar);
        addChild(mPurpleBar);
        addChild(mOrangeBar);

        // Keeps the children from being mirrored, so the left-to-right bar order built below does
        // not flip.
        setPreventLayoutMirroringOnChildren(true);

        // Read from a separate nine-patch of the same drawable the bars are rendered from. Each
        // bar bitmap therefore carries this glow margin, and layout works on the content area
        // inside it.
        mMargin = new NinePatchImage(scene, R.drawable.launcher_bar).getInnerMargin();

        mRedBar.setInnerMargin(mMargin);
        mBlueBar.setInnerMargin(mMargin);
        mGreenBar.setInnerMargin(mMargin);
        mPurpleBar.setInnerMargin(mMargin);
        mOrangeBar.setInnerMargin(mMargin);

        // Each bar is placed against the previous one, shifted right by spaceBetweenBars, then
        // snapped. The order matters because each placement reads the previous bar's snapped
        // position.
        Layouter.snapToPixel(mRedBar);
        Layouter.place(mBlueBar, 0F, 0F, Layouter.EDGE_INNER, mRedBar, 1, 0, Layouter.EDGE_INNER);
        mBlueBar.move(spaceBetweenBars, 0);
        Layouter.snapToPixel(mBlueBar);
        Layouter.place(mGreenBar, 0F, 0F, Layouter.EDGE_INNER, mBlueBar, 1, 0, Layouter.EDGE_INNER);
        mGreenBar.move(spaceBetweenBars, 0);
        Layouter.snapToPixel(mGreenBar);
        Layouter.place(mPurpleBar, 0F, 0F, Layouter.EDGE_INNER, mGreenBar, 1, 0, Layouter.EDGE_INNER);
        mPurpleBar.move(spaceBetweenBars, 0);
        Layouter.snapToPixel(mPurpleBar);
        Layouter.place(mOrangeBar, 0F, 0F, Layouter.EDGE_INNER, mPurpleBar, 1, 0, Layouter.EDGE_INNER);
        mOrangeBar.move(spaceBetweenBars, 0);
        Layouter.snapToPixel(mOrangeBar);

        // This must run after all five bars are positioned, because this component is sized to
        // enclose them.
        Layouter.envelopDescendants(this);
        Layouter.snapToPixel(this);
    }

    /**
     * The color filter is baked into a new bitmap, so the returned Image's own paint stays free
     * for setButtonColorFilter. Replacing or clearing that filter later does not lose the bar
     * color.
     */
    private static Image createColoredBitmap(Scene scene, int color, float width, float height, float brightness, float saturation) {
        NinePatchImage glowImage = new NinePatchImage(scene, R.drawable.launcher_bar);
        glowImage.setContentSize(width, height);
        // Passed to calculateColorMatrix as the hue of the source drawable. It has to keep
        // matching launcher_bar.
        int sourceBitmapHue = 200;
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
                EntranceUtils.calculateColorMatrix(sourceBitmapHue, color, brightness, saturation));
        glowImage.getPaint().setColorFilter(colorFilter);

        return new Image(scene, glowImage.createBitmap());
    }

    /**
     * Applies the given color filter to all bars in the animation.
     * @param filter The color filter to use.
     */
    public void setButtonColorFilter(ColorFilter filter) {
        mPurpleBar.getPaint().setColorFilter(filter);
        mBlueBar.getPaint().setColorFilter(filter);
        mRedBar.getPaint().setColorFilter(filter);
        mGreenBar.getPaint().setColorFilter(filter);
        mOrangeBar.getPaint().setColorFilter(filter);
    }

    /**
     * Triggers a short version of the bar wave animation.
     */
    public void animateBars() {
        // Runs for 1500 ms in total, with no delay and one wave cycle.
        animateBars(1500, 0, 1);
    }

    /**
     * Triggers the longer version of the bar wave animation.
     * @param delay Amount of milliseconds to wait before starting the animation.
     */
    public void animateBars(long delay) {
        animateBars(2500, delay, 2);
    }

    /**
     * Each wave is shorter than the total by 400 ms, which is the stagger of the last bar, so the
     * set ends at duration. For example, with 1500 each wave lasts 1100 ms and orange runs from
     * 400 to 1500.
     */
    private Animation animateBars(long duration, long delay, int numOfCycles) {
        long waveDuration = duration - 400;
        Animation redWave = new WaveAnimation(mRedBar, waveDuration, 0, numOfCycles);
        Animation blueWave = new WaveAnimation(mBlueBar, waveDuration, 100, numOfCycles);
        Animation greenWave = new WaveAnimation(mGreenBar, waveDuration, 200, numOfCycles);
        Animation purpleWave = new WaveAnimation(mPurpleBar, waveDuration, 300, numOfCycles);
        Animation orangeWave = new WaveAnimation(mOrangeBar, waveDuration, 400, numOfCycles);
        final AnimationSet animationSet = new AnimationSet();
        animationSet.addAnimation(redWave);
        animationSet.addAnimation(blueWave);
        animationSet.addAnimation(greenWave);
        animationSet.addAnimation(purpleWave);
        animationSet.addAnimation(orangeWave);

        // The delay is applied by scheduling the whole set later, and the per-bar offsets add to
        // it. Orange therefore starts at delay + 400 ms.
        getScene().addDelayedTask(new Scheduler.Task() {
            @Override
            public boolean onUpdate(long now) {
                getScene().addTask(animationSet);
                return false;
            }
        }, delay);

        return animationSet;
    }

    /**
     * Animates a single {@link Component} up and down showing a sine wave.
     */
    private class WaveAnimation extends Animation {

        private Component mComponent;
        private float mMoveY;
        final float mNumOfCycles;

        public WaveAnimation(Component component, long duration, long delay,
                             int numOfCycles) {
            super(duration, delay);
            mComponent = component;
            // The amplitude is captured at construction. A bar 40 high moves at most 4 in each
            // direction, and later resizing is not reflected.
            mMoveY = mComponent.getHeight() / 10F;
            mNumOfCycles = numOfCycles;
        }

        @Override
        public void onUpdate(float value, float delta) {
            // At value 0 the phase is -π, so the bar starts at rest, and each cycle adds 2π of
            // phase. Just after the start, sin is negative, so the first movement is toward
            // negative y. Progress is reshaped by Utils.smoothOut with factor 2.3.
            final double moveFactor = Math.sin((-Math.PI)
                    + Utils.smoothOut(value, 2.3f) * mNumOfCycles * Math.PI * 2);
            mComponent.setY((float) (mMoveY * moveFactor));
            // Invalidates the parent rather than the bar, so the area the bar just left is redrawn
            // too.
            mComponent.getScene().invalidateComponent(AnimatedBars.this);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Puts the bar back exactly on its baseline, whatever y the last frame produced.
            mComponent.setY(0F);
        }
    }
}
