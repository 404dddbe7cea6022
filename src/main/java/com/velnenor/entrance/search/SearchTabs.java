/*
 * Builds a row of tab titles for a ViewPager, one Label per adapter page, with a glow image under
 * the selected title and a thin divider line. The constructor reads the titles and measures them.
 * It then chooses the spacing and whether the tabs stay put (static) or slide, and lays everything
 * out hidden until show() fades it in. The pager's page-change listener runs on each scroll step:
 * it recolours the current label, slides the labels or the glow, and resizes the glow. A button
 * inside each label sends the pager to its page, and destroy() detaches the listener.
 */
package com.velnenor.entrance.search;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.view.ViewPager;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.view.ColorGradient;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.DrawingLayer;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.PaddedRectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.input.KeyboardFocusManager;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.util.TextAppearance;

import java.util.ArrayList;

/**
 * Class presents tabs component that can be used as {@link android.support.v4.view.PagerTabStrip}.
 */
public class SearchTabs extends Component {

    /**
     * Scaled through EntranceUiUtils.aspi in getTextSize; the tablet size applies only when
     * EntranceUtils.isLargeTablet is true.
     */
    protected static final float TEXT_SIZE_SP = 18f;
    protected static final float TEXT_SIZE_SP_TABLET = 20f;
    /**
     * Width factor for {@link SearchTabs#mTextGlow}.
     */
    protected static final float WIDTH_FACTOR_GLOW = 1.7f;
    /**
     * Fraction of the available width used as the default distance between tabs.
     */
    protected static final float DISTANCE_FACTOR = 0.45f;
    /**
     * Name of button component which covers the tab title.
     */
    protected static final String TAB_BUTTON = "TabButton";
    /**
     * Colour of every unselected label; the selected label is white, and updateLabelColors swaps
     * the two.
     */
    protected static final int GREY_COLOR = 0xFF808080;

    /**
     * ViewPager used with the tabs.
     */
    protected final ViewPager mViewPager;

    /**
     * Component containing texts of tabs and line at bottom.
     */
    protected Component mContent;

    /**
     * Listeners that gets page change callbacks.
     */
    protected ViewPager.OnPageChangeListener mListener = new OnPageChangeAdapter() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Colour is updated first so mCurrentPosition is current, then the layout is updated,
            // and finally the scene is asked to redraw this component.
            updateLabelColors(position, positionOffset);
            updateLabelPositions(position, positionOffset);
            updateTextGlowSize(position, positionOffset);
            getScene().invalidateComponent(SearchTabs.this);
        }

        private void updateLabelColors(int position, float positionOffset) {
            // mCurrentPosition moves by at most one per callback, once the scroll passes halfway.
            // For example, with current 0, position 0 and offset 0.6, pos is 0.6 > 0.5, so it
            // becomes 1: label 0 turns grey and label 1 white.
            int oldPosition = mCurrentPosition;
            // Calculate current with distance to page changes for more smooth change of color
            float pos = position + positionOffset;
            if (pos > mCurrentPosition + 0.5f) {
                mCurrentPosition++;
            } else if (pos < mCurrentPosition - 0.5f) {
                mCurrentPosition--;
            }
            if (oldPosition != mCurrentPosition) {
                mLabels.get(oldPosition).setTextColor(GREY_COLOR);
                mLabels.get(mCurrentPosition).setTextColor(Color.WHITE);
            }
        }

        private void updateLabelPositions(int position, float positionOffset) {
            if (!mStaticTabs) {
                // Label i sits at i*distance shifted left by the scroll amount, so the page being
                // scrolled to lands at x 0. For example, with distance 200, position 1 and offset
                // 0.25, deltaX is -250, so label 1 is at -50 and label 2 at 150.
                float deltaX = -mDistanceBetweenLabels * (position + positionOffset);

                for (int i = 0; i < mLabels.size(); i++) {
                    Label l = mLabels.get(i);
                    l.setPosition(mDistanceBetweenLabels * i + deltaX, l.getY());
                }

                // Snapping happens only when the pager is at rest (offset 0), so the labels aren't
                // forced onto whole pixels mid-slide.
                if (positionOffset == 0.0f) {
                    // Snap to pixel grid
                    for (int i = 0; i < mLabels.size(); i++) {
                        Layouter.snapToPixel(mLabels.get(i));
                    }
                }
            }
        }

        private void updateTextGlowSize(int position, float positionOffset) {
            // Static labels never move, so the glow slides instead. It is recentred on label 0 and
            // then shifted by distance*pos. Because static labels are spaced exactly
            // mDistanceBetweenLabels apart, pos 1 puts it under label 1.
            if (mStaticTabs) {
                Layouter.place(mTextGlow, 0.5f, Float.MIN_VALUE,
                        mLabels.get(0), 0.5f, Float.MIN_VALUE);
                float pos = position + positionOffset;
                mTextGlow.move(mDistanceBetweenLabels * pos, 0);
            }
            // At rest the glow matches the current label; mid-scroll it blends the two
            // neighbouring widths. For example, widths 100 and 140 at offset 0.25 give 110, so the
            // glow is 187 wide.
            if (positionOffset == 0.0f) {
                mTextGlow.setWidth(mLabels.get(position).getWidth() * WIDTH_FACTOR_GLOW);
            } else {
                // Guards the position + 1 lookup when there is only one label.
                if (mLabels.size() > 1) {
                    float averageWidth =
                            (1 - positionOffset) * mLabels.get(position).getWidth()
                                    + (positionOffset) * mLabels.get(position + 1).getWidth();
                    mTextGlow.setWidth(averageWidth * WIDTH_FACTOR_GLOW);
                }
            }
        }

    };

    /**
     * List of labels used in tabs.
     */
    protected ArrayList<Label> mLabels = new ArrayList<>();
    /**
     * Spacing between neighbouring label positions, set by setupLabelDistance and used by both the
     * layout and the scroll updates.
     */
    protected PaddedRectangle mDividerLine;
    protected float mDistanceBetweenLabels;
    /**
     * Index of the label currently coloured white.
     */
    protected int mCurrentPosition;
    protected Image mTextGlow;
    /**
     * True only when setupLabelDistance finds that a tablet's parent width fits every tab at once.
     */
    protected boolean mStaticTabs;

    public SearchTabs(Scene scene, ViewPager pager, float parentWidth, float screenWidth) {
        super(scene);
        // With no pages, no listener is set and nothing is built; mViewPager stays null and
        // destroy skips it.
        if (pager.getAdapter().getCount() == 0) {
            mViewPager = null;
        } else {
            mViewPager = pager;
            pager.setOnPageChangeListener(mListener);
            createContent(parentWidth, screenWidth);
        }
    }

    private void createContent(float parentWidth, float screenWidth) {
        Scene scene = getScene();
        // fadeHeight starts from the text size but is replaced by the first label's height plus 2.
        int fadeWidth = EntranceUiUtils.dpi(120.0f);
        int fadeHeight = (int) getTextSize() * 2;
        // Labels must exist before setupLabelDistance, because the spacing depends on their
        // measured widths.
        for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
            Label label = createLabel(mViewPager.getAdapter().getPageTitle(i));
            mLabels.add(label);
            makeTabClickable(label, i);
            if (i == 0) {
                fadeHeight = label.calculateHeight() + 2;
            }
        }

        setupLabelDistance(parentWidth, screenWidth);

        mContent = new Component(scene);

        // Static tabs attach the content directly. Sliding tabs wrap it in a DrawingLayer with two
        // edge masks, so labels fade out at the sides.
        if (mStaticTabs) {
            addChild(mContent);
        } else {
            DrawingLayer edgeFade = new DrawingLayer(scene);
            addChild(edgeFade);

            DrawingLayer.DrawingArea fadeAreaLeft = new DrawingLayer.DrawingArea(scene, fadeWidth,
                    fadeHeight);
            edgeFade.addArea(fadeAreaLeft);

            DrawingLayer.DrawingArea fadeAreaRight = new DrawingLayer.DrawingArea(scene, fadeWidth,
                    fadeHeight);
            edgeFade.addArea(fadeAreaRight);
            edgeFade.addChild(mContent);

            // Add fade left
            ColorGradient fadeMaskLeft = new ColorGradient(getScene(), fadeWidth, fadeHeight)
                    .setToLeftGradient();
            edgeFade.addChild(fadeMaskLeft);
            // DST_OUT makes the gradient's alpha erase the content beneath it, which fades the
            // labels near that edge.
            fadeMaskLeft.getPaint().setXfermode(
                    new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            ColorGradient fadeMaskRight = new ColorGradient(getScene(), fadeWidth, fadeHeight)
                    .setToRightGradient();
            edgeFade.addChild(fadeMaskRight);
            fadeMaskRight.getPaint().setXfermode(
                    new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            // The two fade areas sit at minus and plus half the scene width, and each mask copies
            // its area's x.
            fadeAreaLeft.setX(-scene.getWidth() * 0.5f, 0.0f);
            fadeMaskLeft.setX(fadeAreaLeft.getX());
            fadeAreaRight.setX(scene.getWidth() * 0.5f, 1.0f);
            fadeMaskRight.setX(fadeAreaRight.getX());
        }

        for (int i = 0; i < mLabels.size(); i++) {
            Label label = mLabels.get(i);
            mContent.addChild(label);
        }

        // The first page starts selected, matching the pager's initial item.
        mCurrentPosition = 0;
        Label currentLabel = mLabels.get(mCurrentPosition);
        currentLabel.setTextColor(Color.WHITE);
        // Static content spans the parent width; sliding content spans the whole screen.
        mContent.setSize(mStaticTabs ? parentWidth : screenWidth, currentLabel.getHeight());
        setLabelPositions();

        mTextGlow = new Image(scene, R.drawable.tab_selected);
        mTextGlow.setPivotPoint(0.5f, 1.0f);
        addChild(mTextGlow);

        mTextGlow.setWidth(currentLabel.getWidth() * WIDTH_FACTOR_GLOW);
        // The glow's bottom centre is aligned with the content's bottom centre, then pushed down
        // half the content height.
        Layouter.place(mTextGlow, 0.5f, 1.0f, mContent, 0.5f, 1.0f);
        mTextGlow.move(0.0f, mContent.getHeight() * 0.5f);

        mDividerLine = new PaddedRectangle(scene, Color.WHITE);

        mDividerLine.setSize(mStaticTabs ? parentWidth : screenWidth, 1.0f);
        mContent.addChild(mDividerLine);
        // The divider is centred on the glow's bottom edge.
        Layouter.place(mDividerLine, 0.5f, 0.5f, mTextGlow, 0.5f, 1f);

        Layouter.envelopChildren(this);

        // Everything stays hidden until show() fades it in.
        mContent.setVisible(false);
        mTextGlow.setVisible(false);
        mDividerLine.setVisible(false);
        // Snap to pixel grid
        Layouter.snapToPixel(mContent);
        Layouter.snapDescendantsToPixel(mContent);
    }

    private Label createLabel(CharSequence charSequence) {
        Scene scene = getScene();
        Label label = new Label(scene, charSequence);
        label.setTextSize(getTextSize());
        label.setTextColor(GREY_COLOR);
        label.setTextTypeface(TextAppearance.TYPEFACE_LIGHT);
        label.setTextSubpixelRendering(true);
        return label;
    }

    private float getTextSize() {
        return EntranceUiUtils.aspi(EntranceUtils.isLargeTablet(getScene().getContext())
                ? TEXT_SIZE_SP_TABLET : TEXT_SIZE_SP);
    }

    /**
     * The button is sized to the label, with extra touch padding of half the label's height. It is
     * named TAB_BUTTON so getFirstFocusable can find it, and both click and keyboard focus animate
     * the pager to pageNr.
     */
    private void makeTabClickable(final Component tabLabel, final int pageNr) {
        Button button = new AccessibleButton(getScene()) {

            @Override
            public boolean onKeyboardFocusEvent(KeyboardFocusManager source, int keyboardEvent,
                    Component prevFocused, int direction) {
                // Event 2: the tab button received keyboard focus
                if (keyboardEvent == 2) {
                    mViewPager.setCurrentItem(pageNr, true);
                }
                return super.onKeyboardFocusEvent(source, keyboardEvent,
                        prevFocused, direction);
            }
        };

        button.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float localX, float localY) {
                mViewPager.setCurrentItem(pageNr, true);
            }
        });
        button.setSizeTo(tabLabel);
        button.setTouchPadding(tabLabel.getHeight() * 0.5f);
        button.setName(TAB_BUTTON);
        tabLabel.addChild(button);
    }

    /**
     * @return The first focusable element in the SearchTabs
     */
    public Component getFirstFocusable() {
        // Returns the first tab's button, or null when there are no labels.
        return mLabels.isEmpty() ? null :
                mLabels.get(0).findByName(TAB_BUTTON);
    }

    private void setupLabelDistance(float parentWidth, float screenWidth) {
        // Sliding tabs use 45% of the screen width, raised if needed to fit the widest label plus
        // the minimum gap.
        float distance = screenWidth * DISTANCE_FACTOR;
        mDistanceBetweenLabels = calculateMinDistanceBetweenLabels(distance);
        boolean isTablet = EntranceUtils.isTablet(getScene().getContext());
        if (isTablet) {
            // Make the distance between labels depend on number of tabs
            float tempDistance = parentWidth / mLabels.size() * 0.8f;
            tempDistance = calculateMinDistanceBetweenLabels(tempDistance);
            if (mLabels.size() <= 4) {
                // Check if component width is exceeded with new distance
                float maxWidthLabel = 0f;
                for (int i = 0; i < mLabels.size(); i++) {
                    maxWidthLabel = Math.max(maxWidthLabel, mLabels.get(i).getWidth());
                }
                float usedSpace = maxWidthLabel + (mLabels.size() - 1) * tempDistance;
                if (usedSpace < parentWidth) {
                    mDistanceBetweenLabels = tempDistance;
                    mStaticTabs = true;
                }
            }
        }
    }

    /**
     * Returns the larger of distance and each label's width plus a 50 xdpi gap; with no labels,
     * distance comes back unchanged.
     */
    private float calculateMinDistanceBetweenLabels(float distance) {
        float minSpace = EntranceUiUtils.xdpi(50);
        for (int i = 0; i < mLabels.size(); i++) {
            distance = Math.max(distance, mLabels.get(i).getWidth() + minSpace);
        }
        return distance;
    }

    private void setLabelPositions() {
        // Static offsets are symmetric around the content centre, and the middle of three tabs
        // stays where it is. Counts outside two to four leave the labels unmoved.
        if (mStaticTabs) {
            int numOfTabs = mLabels.size();
            // Set tabs to static positions depending on number of tabs
            if (numOfTabs == 2) {          // Two tabs: one on the left and one on the right
                mLabels.get(0).move(-mDistanceBetweenLabels * 0.5f, 0);
                mLabels.get(1).move(mDistanceBetweenLabels * 0.5f, 0);
            } else if (numOfTabs == 3) {   // Three tabs: one on the left, one in the
                // middle and one on the right
                mLabels.get(0).move(-mDistanceBetweenLabels, 0);
                mLabels.get(2).move(mDistanceBetweenLabels, 0);
            } else if (numOfTabs == 4) {   // Four tabs: two on the left and two on the right
                mLabels.get(0).move(-mDistanceBetweenLabels * 1.5f, 0);
                mLabels.get(1).move(-mDistanceBetweenLabels * 0.5f, 0);
                mLabels.get(2).move(mDistanceBetweenLabels * 0.5f, 0);
                mLabels.get(3).move(mDistanceBetweenLabels * 1.5f, 0);
            }
        } else {
            // Sliding tabs place label i at i*distance, with label 0 left at its original
            // position.
            for (int i = 1; i < mLabels.size(); i++) {
                mLabels.get(i).move(mDistanceBetweenLabels * i, 0.0f);
            }
        }
    }

    /**
     * Makes the tabs visible when search is opened.
     *
     * @param duration animation time for fade in
     */
    public void show(int duration) {
        // Content and glow fade in fully, while the divider only reaches 0.7 alpha.
        EntranceUiUtils.fadeIn(mContent, duration);
        EntranceUiUtils.fadeIn(mTextGlow, duration);
        ComponentAnimation fadeIn = new ComponentAnimation(mDividerLine, duration);
        fadeIn.setAlpha(0.0f, 0.7f);
        fadeIn.setVisibleOnStart(true);
        getScene().addTask(fadeIn);
    }

    public void destroy() {
        if (mViewPager != null) {
            // Detaches the listener so the pager stops driving these labels.
            mViewPager.setOnPageChangeListener(null);
        }
    }

    /**
     * Snap the label positions to pixel grid
     */
    public void snapLabelsToPixel() {
        // Can be called after a layout change to put the labels back on whole pixels.
        if (!mLabels.isEmpty()) {
            for (int i = 0; i < mLabels.size(); i++) {
                Layouter.snapToPixel(mLabels.get(i));
            }
        }
    }

    /**
     * No-op base class, so the anonymous listener only needs to override onPageScrolled.
     */
    private static class OnPageChangeAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
