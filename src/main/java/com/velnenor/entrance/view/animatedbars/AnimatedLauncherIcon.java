package com.velnenor.entrance.view.animatedbars;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;

/**
 * The {@link AnimatedLauncherIcon} represents the launcher logo. It can trigger
 * an animation where the bars are animated in a wave pattern.
 */
public class AnimatedLauncherIcon extends Component {

    private AnimatedBars mBars;

    /**
     * Creates the {@link AnimatedLauncherIcon} component.
     *
     * @param scene        The scene to add this component to.
     * @param iconSize     The outer size of the entire icon.
     * @param animateOnStart Whether the bars should be animated on start.
     */
    public AnimatedLauncherIcon(Scene scene, float iconSize, boolean animateOnStart) {
        super(scene);

        Image background = new Image(scene, R.drawable.launcher_bg);
        background.setSize(iconSize, iconSize);
        addChild(background);

        // The bar proportions derive from the icon size. For iconSize 100 the bars are 40 high and
        // 6.4 wide, with 4.16 between them.
        float barHeight = iconSize * 0.4F;
        float barWidth = barHeight * 0.16F;
        float spaceBetweenBars = barWidth * 0.65F;
        // These bars are slightly dimmer and more saturated than the button's 1.0 and 1.0.
        mBars = new AnimatedBars(scene, barWidth, barHeight, spaceBetweenBars, 0.85F, 1.1F);
        addChild(mBars);
        // Shifts the bars down by half the difference between the bottom and top glow margins of
        // the bar bitmaps.
        mBars.move(0, (mBars.mMargin.bottom - mBars.mMargin.top) * 0.5F);
        Layouter.snapToPixel(mBars);
        Layouter.envelopDescendants(this);

        // The bars stay hidden until the start animation runs. setVisibleOnStart shows them when
        // it begins.
        if (animateOnStart) {
            mBars.setVisible(false);
            triggerStartAnimation();
        }
    }

    private void triggerStartAnimation() {
        // Scales the bars from 1.5 down to 1.0 while fading them in, then starts the short wave
        // when this finishes.
        final ComponentAnimation shrinkAnimation = new ComponentAnimation(mBars, 400, 700);
        shrinkAnimation.setScaling(1.5F, 1.0F);
        shrinkAnimation.setAlpha(0.0F, 1.0F);
        shrinkAnimation.setVisibleOnStart(true);
        getScene().addTask(shrinkAnimation);
        shrinkAnimation.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                mBars.animateBars();
            }
        });
    }

    /**
     * Triggers the wave animation.
     */
    public void animateBars(int delay) {
        mBars.animateBars(delay);
    }

}
