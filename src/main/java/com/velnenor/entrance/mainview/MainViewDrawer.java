/*
 * Builds a slide-out drawer that lists the controller's promo filters as a vertical column of
 * icon-and-label list buttons, over a clipped background image taken from a screenshot of the
 * screen, with a thin edge line and a shadow gradient. Each layout pass, and each model data
 * update, throws away the button column and rebuilds it from the controller's current filter list,
 * marking the filter that is the controller's current one as selected. Tapping an unselected
 * filter button selects it, disables the drawer, asks the main view to open that filter's page,
 * and re-enables the drawer once it has closed. The nested handler listens to drawer callbacks,
 * taking a new screenshot on open and shifting, scaling and dimming values as the drawer moves.
 */
package com.velnenor.entrance.mainview;

import static com.velnenor.entrance.utils.EntranceUiUtils.adp;
import static com.velnenor.entrance.utils.EntranceUiUtils.dpi;
import static com.velnenor.entrance.utils.EntranceUiUtils.xdpi;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.data.EntranceDataHandler;
import com.velnenor.entrance.data.EntranceDataModel;
import com.velnenor.entrance.data.PromoCard;
import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.utils.EntranceScreenshotCreator;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.view.Badge;
import com.velnenor.entrance.view.ColorGradient;
import com.velnenor.entrance.view.Drawer;
import com.velnenor.entrance.view.buttons.ListButton;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.input.KeyboardFocusManager;
import com.velnenor.flix.components.modifiers.LightingModifier;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.util.TextAppearance;
import com.velnenor.flix.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainViewDrawer extends Drawer {
    /**
     * Set as the "property.focus.group" value on every focusable component added anywhere under
     * the drawer, through the recursive hierarchy listener in the constructor.
     */
    public static final String KEYBOARD_FOCUS_GROUP_DRAWER = "focus.group.drawer";
    public static final float DRAWER_WIDTH = xdpi(820, 0.3f);

    protected static final String BUTTON_CONTAINER_NAME = "BUTTON_CONTAINER";
    protected static final float BUTTON_HEIGHT = adp(50);
    protected static final float BUTTON_MARGIN = adp(12);
    protected static final int DEFAULT_COLOR = 0;
    /**
     * Passed to each list button as its highlight colour at half alpha, while DEFAULT_COLOR is its
     * normal colour.
     */
    protected static final int HIGHLIGHT_COLOR = 0x707070;
    /**
     * Left offset of each label inside its button; the icon is centred in the gap this leaves
     * between the button's inner edge and the label.
     */
    protected static final float LABEL_PADDING = adp(62);
    protected static final float TITLE_TEXT_SIZE_SP = 20;
    protected static final float TITLE_TEXT_SIZE_SP_SMALL = 14;
    /**
     * Subtracted from the measured free width so a label stops short of the button's right inner
     * edge.
     */
    protected static final float EXTRA_MARGIN = adp(12);
    private final EntranceController mController;
    /**
     * Holds the buttons in filter-list order and is rebuilt on every layout; onLayout reads index
     * i - 1 to stack each new button under the one before it.
     */
    protected ArrayList<ListButton> mFilterButtons = new ArrayList<ListButton>();
    private Badge mUpdateCenterBadge;
    private EntranceDataHandler.ItemStateListener mBadgeUpdateCountListener;

    private final Component mDrawerBackgroundClip;
    private final Image mDrawerBackground;
    private final Rectangle mDrawerLine;
    private ColorGradient mDrawerShadow;

    private final DrawerBlurredBackgroundHandler mDrawerBlurredBackgroundHandler;

    public MainViewDrawer(Scene scene, EntranceScreenshotCreator screenshotCreator,
                          EntranceController controller) {
        super(scene, DRAWER_WIDTH);

        // Add focus groups for keyboard navigation.
        getListeners().addListener(new ComponentListeners.HierarchyChangeListener.Recursive() {
            @Override
            public void onComponentAdded(Component component, Component addedTo) {
                if (component instanceof KeyboardFocusManager.Focusable) {
                    component.setProperty("property.focus.group",
                            KEYBOARD_FOCUS_GROUP_DRAWER);
                }
            }

            @Override
            public void onComponentRemoved(Component component, Component removedFrom) {
                if (component instanceof KeyboardFocusManager.Focusable) {
                    component.removeProperty("property.focus.group");
                }
            }
        });

        mController = controller;
        // Every data update re-runs layout, which rebuilds the buttons and recomputes which filter
        // is selected.
        mController.addModelListener(new EntranceDataModel.EntranceDataListener() {
            @Override
            public void onDataRequested() {
            }

            @Override
            public void onDataUpdated(List<PromoCard> data, PromoFilter filter) {
                layout();
            }
        });

        mDrawerBackgroundClip = new Component(scene);
        mDrawerBackgroundClip.setName("DrawerBackgroundClip");
        getContent().addChild(mDrawerBackgroundClip);
        // Clipping keeps the background image, which is sized to the screenshot and shifted in
        // onDrawerMoved, from drawing outside this component's bounds.
        mDrawerBackgroundClip.setClippingEnabled(true);

        mDrawerBackground = new Image(scene);
        mDrawerBackground.setName("DrawerBackground");
        mDrawerBackgroundClip.addChild(mDrawerBackground);

        mDrawerLine = new Rectangle(scene, EntranceUiUtils.DRAWER_LINE_COLOR);
        mDrawerLine.setPivotPoint(0f, 0.5f);
        // ADD mode adds the line colour to whatever is drawn beneath it, rather than painting over
        // it.
        mDrawerLine
                .getPaint()
                .setXfermode(
                        new PorterDuffXfermode(PorterDuff.Mode.ADD));
        getContent().addChild(mDrawerLine);

        // In bidi layouts the gradient runs the other way; otherwise its pivot is set to the left
        // centre. It is a child of the line, so it moves with the line.
        if (EntranceUtils.isBidi(scene.getContext())) {
            mDrawerShadow = new ColorGradient(scene).setToRightGradient();
        } else {
            mDrawerShadow = new ColorGradient(scene).setToLeftGradient();
            mDrawerShadow.setPivotPoint(0f, 0.5f);
        }

        mDrawerShadow
                .setAlpha(0.33f);
        mDrawerLine.addChild(mDrawerShadow);

        mDrawerBlurredBackgroundHandler = new DrawerBlurredBackgroundHandler(
                screenshotCreator, mDrawerBackground);
        // Registered as a drawer listener so it receives the open, moved and closed callbacks.
        addListener(mDrawerBlurredBackgroundHandler);
    }

    /**
     * Returns the value last computed in onDrawerMoved, not the value passed to
     * updateBackgroundBrightness.
     */
    public float getBackgroundBrightness() {
        return mDrawerBlurredBackgroundHandler.getBackgroundBrightness();
    }

    public void updateBackgroundBrightness(float brightness) {
        mDrawerBlurredBackgroundHandler.updateBackgroundBrightness(brightness);
    }

    public void updateBackgroundScreenshot() {
        mDrawerBlurredBackgroundHandler.updateScreenshot();
    }

    @Override
    protected void onLayout(float width, float height) {
        Scene scene = getScene();
        // Measured once per layout on a throwaway button, so every label gets the same maximum
        // width.
        float labelMaxWidth = calculateMaxWidthLabels(scene);

        Component buttonContainer = findByName(BUTTON_CONTAINER_NAME);

        // Removing the old container and clearing the list stops repeated layouts from piling up
        // duplicate buttons and keeps list indices in step with the new buttons.
        if (buttonContainer != null) {
            buttonContainer.removeFromScene();
            mFilterButtons.clear();
        }

        buttonContainer = new Component(scene);
        buttonContainer.setName(BUTTON_CONTAINER_NAME);

        float lineSpacing = xdpi(24);

        // Create and add all items to the drawer
        ArrayList<DrawerItem> filters = createListOfFilterItems();
        int nbrItems = filters.size();

        for (int i = 0; i < nbrItems; i++) {
            DrawerItem item = filters.get(i);
            ListButton button = createDrawerListButton(scene, item.mListener);
            button.setId(item.mId);
            button.setName(item.mName.toString());
            buttonContainer.addChild(button);

            // The first button sits at the container origin; each later one has its top-left
            // anchored to the previous button's bottom-left, which stacks them with no gap.
            if (i == 0) {
                button.setPosition(0, 0, 0, 0);
            } else {
                ListButton prevList = mFilterButtons.get(i - 1);
                Layouter.place(button, 0, 0, prevList, 0, 1f);
            }
            mFilterButtons.add(button);

            // Limited to the measured width and a single line.
            Label label = createListLabel(scene, item.mName, labelMaxWidth,
                    -1, TextAppearance.BODY2);
            button.addChild(label);
            // Centred vertically on the button's left edge, then pushed right by LABEL_PADDING.
            Layouter.place(label, 0, 0.5f, button, 0, 0.5f);
            label.move(LABEL_PADDING, 0);
            Layouter.snapToPixel(label);

            Image image = new Image(scene, item.mResId);
            image.cacheBitmapIfAbsent();
            button.addChild(image);

            // Centres the icon horizontally between the button's inner left edge and the label's
            // left edge.
            Layouter.placeBetweenX(0.5f, image, 0.5f, 0, button, 0, Layouter.EDGE_INNER, label, 0,
                    0);
            Layouter.snapToPixel(image);
            // Only the item built for the controller's current filter starts out selected.
            if (item.mSelectedFilter) {
                button.setSelected(true);
            }
        }

        Component content = getContent();

        // The container is sized to enclose its buttons, pinned to the content's top-left, then
        // moved down below the status bar plus a margin.
        Layouter.envelopDescendants(buttonContainer);
        content.addChild(buttonContainer);
        Layouter.place(buttonContainer, 0, 0, content, 0, 0);
        buttonContainer.move(0, xdpi(20) + MainView.getStatusBar(getScene()).getHeight());

        // The clip spans the drawer content's width and slightly more than the full scene height.
        mDrawerBackgroundClip.setSize(content.getWidth(), scene.getHeight() + 2);

        // A one-pixel-wide line as tall as the clip, with its right edge on the content's right
        // edge.
        mDrawerLine
                .setSize(1, mDrawerBackgroundClip.getHeight());
        Layouter.place(mDrawerLine, 1, 0.5f, content, 1, 0.5f);
        // The shadow is 12 dp wide and offset one pixel from its parent line.
        mDrawerShadow.setSize(dpi(12), mDrawerBackgroundClip.getHeight());
        mDrawerShadow.setX(1);

        // After mirroring, the shadow is re-anchored so its right edge meets the line's left edge,
        // placing it on the other side.
        if (EntranceUtils.isBidi(scene.getContext())) {
            mirrorLayout();
            Layouter.place(mDrawerShadow, 1, 0.5f, mDrawerLine, 0, 0.5f);
        }
    }

    @Override
    public void onAddedTo(Component target) {
        super.onAddedTo(target);
        // Sizes the drawer to its new parent as soon as it is attached.
        layoutToParent();
    }

    @Override
    protected void onAddedToScene(Scene scene) {
    }

    @Override
    protected void onRemovedFromScene(Scene scene) {
    }

    /**
     * Needs at least one filter button from a previous layout; with an empty list,
     * ArrayList.get(0) throws.
     */
    protected Component getFirstFocusable() {
        return mFilterButtons.get(0);
    }

    /**
     * Uses a button with no listener and an empty label, placed exactly as in onLayout. The result
     * is the distance from the label's left edge to the button's right inner edge, minus
     * EXTRA_MARGIN.
     */
    private float calculateMaxWidthLabels(Scene scene) {
        ListButton button = createDrawerListButton(scene, null);

        Label label = new Label(scene);
        button.addChild(label);
        Layouter.place(label, 0, 0.5f, button, 0, 0.5f);
        label.move(LABEL_PADDING, 0);
        float maxWidth = Layouter.measureBetweenX(label, 0, Layouter.EDGE_INNER, button, 1, Layouter.EDGE_INNER)
                - EXTRA_MARGIN;

        return maxWidth;
    }

    /**
     * Selection uses reference equality, so a filter counts as selected only if it is the same
     * object the controller returns from getFilter.
     */
    private ArrayList<DrawerItem> createListOfFilterItems() {
        ArrayList<PromoFilter> filters = mController.getFilterList();
        ArrayList<DrawerItem> filterItemList = new ArrayList<DrawerItem>();

        PromoFilter currentFilter = mController.getFilter();
        boolean selectedFilter;

        for (PromoFilter filter : filters) {
            selectedFilter = filter == currentFilter;

            DrawerItem item = new DrawerItem(filter, selectedFilter);
            filterItemList.add(item);
        }

        return filterItemList;
    }

    private void clearButtonSelections() {
        for (ListButton v : mFilterButtons) {
            v.setSelected(false);
        }
    }

    /**
     * Each instance is bound to one filter and is attached to that filter's button through
     * DrawerItem.
     */
    private class FilterButtonListener extends ButtonListener.Adapter {
        private final PromoFilter mFilter;

        private FilterButtonListener(PromoFilter filter) {
            mFilter = filter;
        }

        @Override
        public void onClick(Button button, float localX, float localY) {
            // Only ListButtons can carry the selection state used below; any other button type is
            // rejected.
            if (!(button instanceof ListButton)) {
                throw new RuntimeException("Illegal button");
            }
            ListButton filterButton = (ListButton) button;

            // Tapping the already selected filter does nothing, so the page is not reopened.
            if (!filterButton.isSelected()) {
                MainViewDrawer.this.clearButtonSelections();
                filterButton.setSelected(true);
                // Disabling with this class as the key, and unsetting that same key once the
                // drawer closes, blocks further taps while the filter page opens.
                MainViewDrawer.this.setEnabled(MainViewDrawer.class, false);
                MainView.getMainView(MainViewDrawer.this.getScene()).openFilterPage(mFilter);
                GaTrackingUtil.logDrawerFilterChosen(mFilter);

                MainViewDrawer.this.runOnDrawerClosed(new Runnable() {
                    @Override
                    public void run() {
                        MainViewDrawer.this.unsetEnabled(MainViewDrawer.class);
                    }
                });
            }
        }
    }

    /**
     * A snapshot of one filter's id, localised name, icon resource, selection state and click
     * listener, taken when the list is built.
     */
    private class DrawerItem {
        protected final int mId;
        protected final CharSequence mName;
        protected final int mResId;
        protected final boolean mSelectedFilter;
        protected final ButtonListener.Adapter mListener;

        public DrawerItem(PromoFilter filter, boolean selectedFilter) {
            mId = filter.getId();
            mName = filter.getName(MainViewDrawer.this.getScene().getContext());
            mResId = filter.getIconId();
            mSelectedFilter = selectedFilter;
            mListener = new FilterButtonListener(filter);
        }
    }

    /**
     * Every button is as wide as the drawer and BUTTON_HEIGHT tall, with BUTTON_MARGIN inner
     * margin.
     */
    protected ListButton createDrawerListButton(Scene scene, ButtonListener.Adapter listener) {
        ListButton button = new ListButton(scene, DEFAULT_COLOR,
                Utils.ColorUtils.setAlpha(HIGHLIGHT_COLOR, 0.5f), listener);

        button.layout(mDrawerWidth, BUTTON_HEIGHT);
        button.setInnerMargin(BUTTON_MARGIN);

        return button;
    }

    protected static Label createListLabel(
            Scene scene, CharSequence text, float width, int color, TextAppearance textLightTheme) {
        Label label = new Label(scene, text, false, textLightTheme);
        label.setTextColor(color);
        label.setTextMaxWidth(width);
        label.setTextMaxLines(1);
        label.setAutoRefreshLayout(true);
        return label;
    }

    /**
     * Keeps the screenshot content and the drawer's background image moving together as the drawer
     * slides, and tracks a brightness level that falls as it opens.
     */
    protected static class DrawerBlurredBackgroundHandler implements Drawer.Listener {

        private static final float DRAWER_TRANSITION_OFFSET = 0.08f;
        private static final float DRAWER_TRANSITION_SCALING = 0.9f;
        private static final float DRAWER_BACKGROUND_BRIGHTNESS = 0.4f;

        private final EntranceScreenshotCreator mScreenshotCreator;
        private final Image mDrawerBackground;
        private float mBackgroundBrightness;

        public DrawerBlurredBackgroundHandler(EntranceScreenshotCreator screenshotCreator,
                                              Image drawerBackground) {
            mScreenshotCreator = screenshotCreator;
            mDrawerBackground = drawerBackground;
            // Applies a starting brightness of 1 to the background image; mBackgroundBrightness
            // itself is set only in onDrawerMoved.
            updateBackgroundBrightness(1);
        }

        public Image getBackground() {
            return mDrawerBackground;
        }

        public float getBackgroundBrightness() {
            return mBackgroundBrightness;
        }

        public void updateBackgroundBrightness(float brightness) {
            // The input is passed through invmult with itself before it is applied as a lighting
            // modifier, and it is not stored.
            brightness = Utils.invmult(brightness, brightness);
            LightingModifier.setBrightness(mDrawerBackground, brightness);
        }

        @Override
        public void onDrawerOpen(Drawer drawer) {
            // A new screenshot is taken on every open so the background matches what is currently
            // on screen.
            updateScreenshot();

            EntrancePreferences.registerDrawerOpened();
            GaTrackingUtil.logDrawerOpened();
        }

        @Override
        public void onDrawerMoved(Drawer drawer, float drawerPos) {
            float drawerWidth = drawer.getDrawerWidth();
            // Worked example: width 800 and position 400 give translation 0.5, an offset of 0.5 *
            // 800 * 0.08 = 32 px (negated when mirrored) and a brightness of 1 - 0.6 * 0.5 = 0.7.
            // When fully open this reaches 64 px and 0.4.
            float translation = drawerPos / drawerWidth;
            float scaling = Utils.decelerate(translation, 0.5f);
            float translationPx = translation * drawerWidth * DRAWER_TRANSITION_OFFSET;
            if (drawer.isLayoutMirrored()) {
                translationPx = -translationPx;
            }

            // Scaling falls from 1 toward 0.9 as the decelerated fraction rises toward 1.
            float scalingPerc = 1f - (1f - DRAWER_TRANSITION_SCALING) * scaling;

            Component backgroundContent = mScreenshotCreator.getComponent();
            backgroundContent.setX(translationPx);
            backgroundContent.setScaling(scalingPerc);

            // Subtracting the drawer position keeps the image lined up with the shifted, scaled
            // screen content while the drawer itself moves.
            mDrawerBackground.setX(translationPx - drawer.getDrawerPosition());
            mDrawerBackground.setScaling(scalingPerc);

            mBackgroundBrightness =
                    1 - (1 - DRAWER_BACKGROUND_BRIGHTNESS) * translation;
        }

        @Override
        public void onDrawerClosed(Drawer drawer) {
            // Nothing to do.
        }

        public void updateScreenshot() {
            // The previous screenshot is cleared before a new one is created, and the image is
            // then resized to the new screenshot's dimensions.
            mScreenshotCreator.clearScreenshot();
            Bitmap screenshot = mScreenshotCreator.createScreenshot();
            mDrawerBackground.setBitmap(screenshot);
            mDrawerBackground.setSize(mScreenshotCreator.getScreenshotWidth(),
                    mScreenshotCreator.getScreenshotHeight());
        }
    }
}
