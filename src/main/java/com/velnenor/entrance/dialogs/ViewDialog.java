/*
 * A full-screen component that shows a modal dialog as a view on the entrance view stack: a title
 * bar, a content area that subclasses supply through createContentView, and an OK button, all over
 * a translucent frame. onShowView defers open until the stack's view change has finished. open
 * builds the layout with create and slides it in; popping the view runs close before the stack is
 * told it is ready. Tapping OK marks the dialog accepted, notifies listeners and pops the view.
 * Tapping outside notifies dismissal and goes back. Both paths share one lazily created listener
 * list.
 */
package com.velnenor.entrance.dialogs;

import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.entrance.view.ViewStackView;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.PaddedRectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.AnimationSet;

import java.util.ArrayList;
import java.util.List;

public class ViewDialog extends Component implements ViewStackView {

    /**
     * Fractions of this component's own width and height, which create sets to the parent's. For a
     * width of 1000, the dialog is 820 wide in portrait and 650 in landscape.
     */
    protected static final float DIALOG_WIDTH = 0.82f;
    protected static final float DIALOG_HEIGHT_MAX = 0.82f;
    protected static final float DIALOG_WIDTH_LANDSCAPE = 0.65f;

    /**
     * Keeps each RGB channel and adds a fixed offset to it, which brightens the frame image.
     */
    protected static final LightingColorFilter DEFAULT_COLOR_FILTER = new
            LightingColorFilter(0x00ffffff, 0x00232323);

    protected static final float TITLE_TEXT_SIZE_SP = 21;
    protected static final float TITLE_TEXT_SIZE_SMALL_SP = 16;
    protected static final float BODY_TEXT_SIZE_SP = 14;
    protected static final float BODY_TEXT_SIZE_SP_LANDSCAPE = 17;

    protected static final int TITLE_PADDING_X = EntranceUiUtils.xdpi(48.0f);
    protected static final float BUTTON_HEIGHT = EntranceUiUtils.xdpi(150.0f, 0.2f);
    protected static final float TITLE_HEIGHT = EntranceUiUtils.xdpi(180.0f, 0.2f);

    protected final int mTitleResId;
    protected Component mContainer;

    /**
     * Set only by the OK button; a dismissal by tapping outside leaves it false.
     */
    protected boolean mAcceptedDialog;

    /**
     * Null until the first addListener call, so every notification loop checks for null first.
     */
    protected List<Listener> mListeners;

    public interface Listener {

        void onAcceptedDialog(ViewDialog sender);

        void onDismissedDialog(ViewDialog sender);

        /**
         * Both callbacks are empty, so a subclass overrides only the one it needs.
         */
        static abstract class Adapter implements Listener {

            @Override
            public void onDismissedDialog(ViewDialog sender) {
            }

            @Override
            public void onAcceptedDialog(ViewDialog sender) {
            }

        };
    }

    public ViewDialog(Scene scene, int titleResId) {
        super(scene);
        mTitleResId = titleResId;
        setCameraProjection(PROJECTION_3D);
    }

    @Override
    public void onShowView(ViewStack viewStack, ViewChange viewChange, ViewStackView prevShown,
            ViewChangeCallback callback) {
        // open runs only once the stack's transition has finished, so the dialog is not built
        // while the previous view is still animating.
        callback.addListener(new ViewChangeFinishedListener() {

            @Override
            public void onViewChangeFinished() {
                open();
            }
        });
        MainView.getActionBar(getScene()).hide();
        // The bar is hidden and locked hidden; nothing in this class unlocks it.
        MainView.getActionBar(getScene()).lockToHiddenState();
    }

    @Override
    public void onHideView(final ViewStack viewStack, ViewChange viewChange, ViewStackView newShown,
            final ViewChangeCallback callback) {
        // Only a Pop delays the stack. notReady holds the transition until the close animation's
        // finish calls ready. Other changes hide the view with no animation.
        if (viewChange == ViewChange.Pop) {
            callback.notReady();
            close(new Runnable() {
                @Override
                public void run() {
                    callback.ready();
                }
            });
        }
    }

    @Override
    public void onViewChange(ViewStack viewStack, ViewChange viewChange, ViewStackView changed) {
        // Do nothing
    }

    @Override
    public boolean onBack(ViewStack viewStack) {
        // Returning false leaves the back action to the stack.
        return false;
    }

    public boolean hasAcceptedDialog() {
        return mAcceptedDialog;
    }

    public float getDialogMaxWidth() {
        return EntranceUtils.isOrientationLandscape(getScene().getContext())
                ? getWidth() * DIALOG_WIDTH_LANDSCAPE
                : getWidth() * DIALOG_WIDTH;
    }

    public float getDialogMaxHeight() {
        return getHeight() * DIALOG_HEIGHT_MAX;
    }

    protected void create() {
        final Scene scene = getScene();
        // Must come before the size reads below, because getDialogMaxWidth and getDialogMaxHeight
        // scale this component's own size.
        setSizeToParent();
        float width = getDialogMaxWidth();
        float height = getDialogMaxHeight();

        Button outsideDialogButton = new Button(scene);
        addChildFirst(outsideDialogButton);
        // The button covers the whole area and is added first. The frame's touch blocker, added
        // later, catches taps inside the dialog, so only taps outside it reach this handler.
        outsideDialogButton.setInfiniteArea(true);
        outsideDialogButton.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button btn, float x, float y) {
                int nbrListeners = mListeners != null ? mListeners.size() : 0;
                for (int i = 0; i < nbrListeners; i++) {
                    mListeners.get(i).onDismissedDialog(ViewDialog.this);
                }
                // back() on the view stack leads to onHideView, which animates the close for a
                // Pop.
                getScene().getProperty(MainView.EntranceViewStack.class).back();
            }

        });

        mContainer = new Component(scene);
        addChild(mContainer);
        mContainer.setSize(width, height);
        mContainer.setVisible(false);

        // The content gets what is left after the button and title. For example, a height of 1000
        // with a button of 150 and a title of 180 leaves 670.
        Component content = createContent(width, height - BUTTON_HEIGHT - TITLE_HEIGHT);
        mContainer.addChild(content);

        Component button = createButton(width, BUTTON_HEIGHT);
        mContainer.addChild(button);

        Component titleContainer = createTitleContainer(width, TITLE_HEIGHT);
        mContainer.addChild(titleContainer);

        Component title = createTitle(width - TITLE_PADDING_X * 2, TITLE_HEIGHT);
        titleContainer.addChild(title);

        // The frame spans the title and content, and the button sits below it.
        Component frame = createFrame(width, content.getHeight() + TITLE_HEIGHT);
        mContainer.addChildFirst(frame);

        // Anchoring runs from the button upwards: the frame's bottom centre sits on the button's
        // top centre, the title container sits at the frame's top, and the content sits under the
        // title container.
        Layouter.place(frame, 0.5f, 1, button, 0.5f, 0);
        Layouter.place(titleContainer, 0.5f, 0, frame, 0.5f, 0);
        Layouter.place(title, 0f, 0.5f, titleContainer, 0f, 0.5f);
        Layouter.place(content, 0.5f, 0f, titleContainer, 0.5f, 1f);

        // For right-to-left text, the title is re-anchored to the container's right edge,
        // replacing the left anchoring above.
        if (EntranceUtils.isBidi(getScene().getContext())) {
            Layouter.place(title, 1f, 0.5f, titleContainer, 1f, 0.5f);
        }

        PaddedRectangle dividerTop = new PaddedRectangle(scene, width, 1, 0x23ffffff);
        mContainer.addChild(dividerTop);
        Layouter.place(dividerTop, 0.5f, 1, titleContainer, 0.5f, 1);

        PaddedRectangle dividerBottom = new PaddedRectangle(scene, width, 1, 0x23ffffff);
        mContainer.addChild(dividerBottom);
        Layouter.place(dividerBottom, 0.5f, 0, button, 0.5f, 0);

        // Sizes the container around everything placed above, then snaps it and its descendants to
        // whole pixels.
        Layouter.envelopDescendants(mContainer);
        Layouter.snapToPixel(mContainer);
        Layouter.snapDescendantsToPixel(mContainer);
    }

    protected Component createButton(float width, float height) {
        DialogButton button = new DialogButton(getScene(), width, height, R.drawable.dialogue_bottom,
                R.string.dialog_ok_button, getBodyTextSize());

        button.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button btn, float x, float y) {
                // The flag is set before listeners run, so hasAcceptedDialog already returns true
                // inside onAcceptedDialog.
                mAcceptedDialog = true;
                int nbrListeners = mListeners != null ? mListeners.size() : 0;
                for (int i = 0; i < nbrListeners; i++) {
                    mListeners.get(i).onAcceptedDialog(ViewDialog.this);
                }
                // pop() triggers onHideView with a Pop, which plays the close animation.
                getScene().getProperty(MainView.EntranceViewStack.class).pop();
            }

        });
        button.getBackground().setAlpha(0.60f);
        return button;
    }

    protected Component createFrame(float width, float height) {
        NinePatchImage frame = new NinePatchImage(getScene(), R.drawable.dialogue_top);
        frame.getPaint().setColorFilter(DEFAULT_COLOR_FILTER);
        frame.setContentSize(width, height);
        frame.setAlpha(0.60f);

        /* Adding a button to avoid clicks landing on behind the dialog. */
        Button touchBlocker = new Button(getScene(), frame.getWidth(), frame.getHeight());
        frame.addChild(touchBlocker);
        return frame;
    }

    protected Component createTitleContainer(float width, float height) {
        Scene scene = getScene();
        Component title = new Component(scene);
        title.setSize(width, height);
        return title;
    }

    protected Component createTitle(float width, float height) {
        Scene scene = getScene();
        Label title = new Label(scene, mTitleResId, false);
        title.setPadding(TITLE_PADDING_X, 0, TITLE_PADDING_X, 0);
        title.setTextSizeSp(TITLE_TEXT_SIZE_SP);
        title.setTextMaxWidth(width);
        title.setAutoRefreshLayout(true);
        return title;
    }

    protected View createContentView() {
        // Subclasses must override this; a null return makes createContent throw.
        return null;
    }

    protected Component createContent(float maxWidth, float maxHeight) {
        final View contentView = createContentView();
        if (contentView == null) {
            throw new IllegalArgumentException("Content view must not be null");
        }

        ViewWrapper content = new ViewWrapper(getScene(), contentView, 0, 0);
        // The wrapper is sized to the available area without forcing the wrapped view to that
        // size, and it is disposed when removed from the scene.
        content.setForceViewToSize(false);
        content.setSize(maxWidth, maxHeight);
        content.setDisposeOnRemoved(true);
        content.requestBuildDisplayList();

        return content;
    }

    protected float getTitleTextSize() {
        return EntranceUtils.isOrientationLandscape(getScene().getContext()) ? TITLE_TEXT_SIZE_SMALL_SP : TITLE_TEXT_SIZE_SP;
    }

    protected float getBodyTextSize() {
        return EntranceUtils.isOrientationLandscape(getScene().getContext()) ? BODY_TEXT_SIZE_SP_LANDSCAPE : BODY_TEXT_SIZE_SP;
    }

    public void open() {
        // create runs on every call, so open builds a fresh layout each time it is shown.
        create();
        mContainer.setVisible(false);
        // The pivot is moved to the left of the container and the children are shifted right by
        // three widths, so the rotations swing the dialog around a distant point. For a width of
        // 600, the shift is 1800.
        mContainer.setPivotPoint(-2.5f, 0.5f, true);
        mContainer.moveChildren(mContainer.getWidth() * 3, 0);

        ComponentAnimation slideInAnim = new ComponentAnimation(mContainer, 700);
        slideInAnim.setInterpolator(new DecelerateInterpolator(3));

        slideInAnim.setRotationX(-15, 0);
        slideInAnim.setRotationZ(6, 0);
        slideInAnim.setZ(-200, 0);

        slideInAnim.setAlpha(0, 1);
        // Alpha uses its own interpolator and finishes after 400 ms, while position and rotation
        // run the full 700 ms.
        slideInAnim.getAlpha().setInterpolator(new AccelerateDecelerateInterpolator());
        slideInAnim.getAlpha().setDuration(400);

        slideInAnim.setVisibleOnStart(true);
        slideInAnim.setDelayedStart(true);
        slideInAnim.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                // Restores the centre pivot and moves the children back by the same three widths,
                // so later layout sees the original positions.
                mContainer.setPivotPoint(0.5f, 0.5f, true);
                mContainer.moveChildren(-mContainer.getWidth() * 3, 0);
            }
        });
        mScene.addTask(slideInAnim);
    }

    public void close(final Runnable onFinish) {
        // Uses the same pivot setup as open, so the dialog swings out around the same distant
        // point.
        mContainer.setPivotPoint(-2.5f, 0.5f, true);
        mContainer.moveChildren(mContainer.getWidth() * 3, 0);

        ComponentAnimation slideOutAnim = new ComponentAnimation(mContainer, 300);
        slideOutAnim.setInterpolator(new AccelerateInterpolator());

        slideOutAnim.setRotationX(0, 6);
        slideOutAnim.setRotationZ(0, -3);
        slideOutAnim.setZ(0, -100);

        slideOutAnim.setAlpha(1, 0);
        slideOutAnim.getAlpha().setInterpolator(new DecelerateInterpolator());

        slideOutAnim.setInvisibleOnEnd(true);

        // Wrapping the animation in a set lets the caller's Runnable run when the set finishes. A
        // null onFinish simply adds no listener.
        AnimationSet animSet = new AnimationSet();
        animSet.addAnimation(slideOutAnim);
        if (onFinish != null) {
            animSet.addListener(new Animation.Listener.Adapter() {
                @Override
                public void onFinish(Animation sender) {
                    onFinish.run();
                }
            });
        }
        mScene.addTask(animSet);
    }

    public void addListener(Listener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<Listener>();
        }
        // The same listener can be added more than once and is then notified once for each time it
        // was added; removeListener drops one entry per call.
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

}
