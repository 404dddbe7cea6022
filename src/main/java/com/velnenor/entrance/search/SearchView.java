/*
 * Runs the search screen as a component on the view stack: a search field with back and clear
 * buttons, tabs, and a ViewPager of result lists. When the view is pushed, onShowView builds
 * everything through setup, which creates the content, wires the field, prepares a screenshot
 * image and plays the entry animation. A submitted query runs on the selected page and then on
 * every other page. Tapping a result pushes a DetailView, and onHideView shrinks the content
 * behind a darkened screenshot; coming back reverses this. Popping plays a scale-and-fade, then
 * destroy detaches listeners, with each animated change bracketed by callback.notReady and ready.
 */
package com.velnenor.entrance.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.detailview.DetailView;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceScreenshotCreator;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.view.ActionBar;
import com.velnenor.entrance.view.ColorGradient;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.entrance.view.ViewStackView;
import com.velnenor.entrance.view.buttons.CloseButton;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Fill;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.PaddedRectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.input.KeyboardFocusManager;
import com.velnenor.flix.components.modifiers.LightingModifier;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.AnimationSet;
import com.velnenor.flix.util.Utils;

/**
 * Class handling the search view, search field, displays search results.
 */
public class SearchView extends Component implements ViewStackView {

    /**
     * Shared with every result page for searches and used by openDetailView to load the title
     * image of a tapped item.
     */
    private final EntranceImageHandler mImageHandler;
    /**
     * Supplies the data handler for the pager adapter and the activity used to look up the input
     * method service.
     */
    private final EntranceController mController;
    /**
     * Holds all visible search UI so moveToBack and moveToFront can scale and hide it as one unit;
     * the screenshot creator also captures from it.
     */
    private Component mContent;
    /**
     * Kept as a field so destroy removes the very watcher instance that createSearchField added to
     * the edit text.
     */
    private TextWatcher mTextChangedListener;
    private ViewPager mViewPager;
    private SearchTabs mTabs;
    private SearchPagerAdapter mPagerAdapter;
    /**
     * Trimmed text of the latest submitted query, set in the search listener before the search
     * starts.
     */
    private String mLastSearch;
    private EntranceScreenshotCreator mScreenshotCreator;
    /**
     * Darkened capture of mContent that stands in for the live content while a detail view is
     * shown on top.
     */
    private Image mBlurredScreenshot;
    /**
     * Image view of the tapped result row; set in openDetailView, then read and cleared in
     * closeDetailView to aim the closing animation at its current screen position.
     */
    private View mActivatedIconView;
    private Component mBackButton;
    /**
     * Stack depth taken each time this view is shown; passed to every result page search and
     * returned by getStackDepth.
     */
    private int mStackDepth;
    private ViewWrapper mSearchFieldViewWrapper;
    /**
     * Wraps the search_activity layout that holds the pager; it stays hidden until the first
     * search reaches a current page.
     */
    private ViewWrapper mSearchResultListViewWrapper;

    /**
     * Constructs a SearchView.
     *
     * @param scene The current scene.
     * @param imageHandler The image handler.
     * @param controller The entrance controller.
     */
    public SearchView(Scene scene, EntranceImageHandler imageHandler,
            EntranceController controller) {
        // Only stores dependencies; no UI exists until setup runs on the first Push in onShowView.
        super(scene);
        mImageHandler = imageHandler;
        mController = controller;
    }

    @Override
    public void onShowView(final ViewStack viewStack, final ViewChange viewChange,
            final ViewStackView prevShown, final ViewChangeCallback callback) {

        // Refreshed on both Push and return, so searches always carry the depth this view
        // currently has.
        mStackDepth = viewStack.getStackDepth();

        GaTrackingUtil.trackScreenView("Search view");
        // Push means the view is new and its UI must be built; any other change means a view above
        // it was removed and this view returns to the front.
        if (viewChange == ViewChange.Push) {
            setup();
            callback.addListener(new ViewChangeFinishedListener() {
                @Override
                public void onViewChangeFinished() {
                    MainView mainView = viewStack.getViewContainer().findByClass(MainView.class);
                }
            });
        } else {
            // Holds the view change open until moveToFront finishes and calls ready.
            callback.notReady();
            moveToFront(new Runnable() {
                @Override
                public void run() {
                    callback.ready();
                }
            });
            // When a detail view is leaving, it also animates closed; closeDetailView adds its own
            // notReady and ready around that animation.
            if (prevShown instanceof DetailView) {
                closeDetailView((DetailView) prevShown, callback);
            }
        }
        // Hidden and locked in both branches so the action bar cannot reappear while search is on
        // top.
        MainView.getActionBar(getScene()).hide();
        MainView.getActionBar(getScene()).lockToHiddenState();
    }

    @Override
    public void onHideView(final ViewStack viewStack, final ViewChange viewChange,
            final ViewStackView newShown, final ViewChangeCallback callback) {
        // Pop means this view is being removed for good; otherwise another view was pushed over it
        // and it only moves to the back.
        if (viewChange == ViewChange.Pop) {
            // back action/button triggered
            callback.notReady();
            Runnable onFinish = new Runnable() {
                @Override
                public void run() {
                    // Teardown runs only after the hide animation has finished, so wrappers and
                    // listeners stay in place while it plays.
                    callback.ready();
                    destroy();
                }
            };
            triggerHideAnim(onFinish);
        } else {
            // new detail view added to stack
            callback.notReady();
            moveToBack(new Runnable() {
                @Override
                public void run() {
                    callback.ready();
                }
            });
        }
    }

    @Override
    public void onViewChange(ViewStack viewStack, ViewChange viewChange, ViewStackView changed) {
        //not used
    }

    @Override
    public boolean onBack(ViewStack viewStack) {
        //not used
        return false;
    }

    /**
     * Each part is null-checked, so it can run even when setup never built the field, tabs or
     * results. Listeners are detached from the SearchEditText before its wrapper is disposed, so
     * the field can no longer call back into this view.
     */
    private void destroy() {
        if (mTabs != null) {
            mTabs.destroy();
        }

        if (mSearchFieldViewWrapper != null) {
            SearchEditText searchField = (SearchEditText) mSearchFieldViewWrapper.getView();
            searchField.setOnEditorActionListener(null);
            searchField.removeTextChangedListener(mTextChangedListener);
            searchField.setSearchListener(null);
            mSearchFieldViewWrapper.dispose();
        }

        if (mSearchResultListViewWrapper != null) {
            mSearchResultListViewWrapper.dispose();
        }

        mTextChangedListener = null;
    }

    /**
     * Searches the selected page first so only its result drives the tracking call and
     * EntrancePreferences.registerSearch, then sends the same query to every other page so
     * switching tabs already shows results. Nothing happens if the pager is not set up or no child
     * sits at the current index.
     */
    private void startSearch(String query) {

        if (mViewPager != null) {
            SearchResultView currentView =
                    (SearchResultView) mViewPager.getChildAt(mViewPager.getCurrentItem());
            if (currentView != null) {
                boolean wifiOnly = EntrancePreferences.isWifiOnly();

                boolean searchSucceeded =
                        currentView.search(query, wifiOnly, mStackDepth, mImageHandler);
                if (searchSucceeded) {
                    GaTrackingUtil.logSearchFound();
                    EntrancePreferences.registerSearch();
                }

                // Pre-load the other search views with the same query as well.
                for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                    SearchResultView view = (SearchResultView) mViewPager.getChildAt(i);
                    if (view != currentView) {
                        view.search(query, wifiOnly, mStackDepth, mImageHandler);
                    }
                }

                // Only the first search that gets this far reveals the tabs and results, fading
                // both in over 500 ms; later searches leave them as they are.
                if (!mSearchResultListViewWrapper.isVisible()) {
                    mTabs.show(500);
                    EntranceUiUtils.fadeIn(mSearchResultListViewWrapper, 500);
                }

            }
        }
    }

    /**
     * Order matters: createContent builds mContent and the field wrapper that setupSearchField
     * casts, and prepareBlurredScreenshot captures from mContent.
     */
    private void setup() {
        setSizeToParent();
        createContent();
        setupSearchField();
        prepareBlurredScreenshot();
        animate();
    }

    /**
     * mContent is added to this view first; the back button, search field, tabs and results are
     * placed relative to each other and to this view.
     */
    private void createContent() {
        final Scene scene = getScene();
        mContent = new Component(scene);
        addChild(mContent);

        mBackButton = createBackButton();
        mContent.addChild(mBackButton);
        // The field is given the view width minus the back button width so both fit on one row.
        mSearchFieldViewWrapper = createSearchField(mBackButton.getWidth());
        mSearchFieldViewWrapper.setAutoUpdateViewBounds(true);

        // Lines up the vertical centres of the back button and the field, then pins the button to
        // the right edge in right-to-left layouts and the left edge otherwise.
        Layouter.place(mBackButton, Float.MIN_VALUE, 0.5f,
                        mSearchFieldViewWrapper, Float.MIN_VALUE, 0.5f);
        if (EntranceUtils.isBidi(scene.getContext())) {
            Layouter.place(mBackButton, 1f, Float.MIN_VALUE, this, 1f, Float.MIN_VALUE);
        } else {
            Layouter.place(mBackButton, 0f, Float.MIN_VALUE, this, 0f, Float.MIN_VALUE);
        }

        // A 40% black fill is inserted at the front of the child list so it sits behind the later
        // children.
        Fill background = new Fill(scene, 0xFF000000);
        background.setAlpha(0.4f);
        mContent.addChildFirst(background);

        // The gradient is three field heights tall and inserted before the fill; it is moved up by
        // the status bar height so it also covers that strip.
        ColorGradient topGradient = new ColorGradient(getScene()).setToTopGradient();
        mContent.addChildFirst(topGradient);
        topGradient.setSize(getWidth(), mSearchFieldViewWrapper.getHeight() * 3f);
        Layouter.place(topGradient, 0.5f, 0f, this, 0.5f, 0f);
        topGradient.move(0, -Utils.getStatusBarHeight());

        // Created at full view size and hidden; its real height is set once the tabs exist.
        mSearchResultListViewWrapper = new ViewWrapper(getScene(),
                R.layout.search_activity, getWidth(), getHeight());
        mContent.addChild(mSearchResultListViewWrapper);
        mSearchResultListViewWrapper.setVisible(false);
        mSearchResultListViewWrapper.setAutoUpdateViewBounds(true);
        setupViewPager();

        mTabs = new SearchTabs(scene, mViewPager,
                mSearchFieldViewWrapper.getWidth(), getWidth());
        mContent.addChild(mTabs);

        // Height is view height minus field and tab heights plus the navigation bar height, e.g.
        // 1920 - 144 - 120 + 126 = 1782, so the list reaches under the navigation bar.
        mSearchResultListViewWrapper.setHeight(getHeight() - mSearchFieldViewWrapper.getHeight()
                - mTabs.getHeight() + Utils.getNavigationBarHeight());

        // Tabs sit directly under the field and the results directly under the tabs.
        Layouter.place(mTabs,
                Float.MIN_VALUE, 0f,
                mSearchFieldViewWrapper, Float.MIN_VALUE, 1f);
        mTabs.snapLabelsToPixel();

        Layouter.place(mSearchResultListViewWrapper,
                Float.MIN_VALUE, 0f,
                mTabs, Float.MIN_VALUE, 1f);

        // An invisible button covering an unlimited area is inserted as this view's first child; a
        // click on it hides the soft keyboard.
        Button outsideButton = new Button(scene);
        addChildFirst(outsideButton);
        outsideButton.setInfiniteArea(true);
        outsideButton.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                hideSoftInput(getScene().getView());
            }
        });

        //Force components to pixel resolution
        Layouter.snapToPixel(mContent);
        Layouter.snapDescendantsToPixel(mContent);
    }

    /**
     * The container is the icon width plus the margin on each side, e.g. icon 72 and margin 96
     * give 264, and a transparent button covering it handles touches.
     */
    private Component createBackButton() {
        final Scene scene = getScene();
        final Component container = new Component(scene);
        final float margin = EntranceUiUtils.xdpi(48, 1.0f);
        container.setInnerMargin(margin, 0, margin, 0);

        final Image back = new Image(scene, R.drawable.actionbar_back_white);
        container.addChild(back);
        container.setSizeTo(back);
        container.setWidth(back.getWidth() + margin * 2);
        // In right-to-left layouts the container is mirrored and the icon flipped horizontally so
        // the arrow points the other way.
        if (EntranceUtils.isBidi(scene.getContext())) {
            container.mirrorLayout();
            back.setScaling(-1, 1);
        }

        final Button backButton = new AccessibleButton(scene);
        backButton.setSizeTo(container);
        container.addChild(backButton);
        // Press and release toggle a weak highlight behind the icon and invalidate it so it
        // redraws; a click hides the keyboard and steps the stack back, which reaches onHideView
        // as a Pop.
        backButton.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onPress(Button button, float x, float y) {
                container.setBackgroundColor(EntranceUiUtils.HIGHLIGHT_WEAK_COLOR);
                getScene().invalidateComponent(back);
            }

            @Override
            public void onRelease(Button button, float x, float y) {
                container.setBackgroundColor(0x0);
                getScene().invalidateComponent(back);
            }

            @Override
            public void onClick(Button button, float x, float y) {
                hideSoftInput(getScene().getView());
                getScene().getProperty(MainView.EntranceViewStack.class).back();
            }
        });

        // Adds half the icon width as touch padding, making the hit area larger than the visible
        // button.
        backButton.setTouchPadding(back.getWidth() * 0.5f);
        return container;
    }

    /**
     * The field is hidden here and made visible by the entry animation in animate. On tablets it
     * is narrowed to 80% and centred; otherwise it sits at the right edge, or the left in
     * right-to-left layouts, leaving room for the back button.
     */
    private ViewWrapper createSearchField(float buttonWidth) {
        final Scene scene = getScene();
        final boolean isBidi = EntranceUtils.isBidi(scene.getContext());

        final ViewWrapper searchField = new ViewWrapper(scene,
                R.layout.search_edit_field, getWidth() - buttonWidth, ViewWrapper.PREFERRED);
        searchField.setVisible(false);
        final EditText editText = (EditText) searchField.getView();
        mContent.addChild(searchField);

        if (EntranceUtils.isTablet(scene.getContext())) {
            searchField.setWidth(searchField.getWidth() * 0.8f);
            Layouter.place(searchField, 0.5f, 0f, this, 0.5f, 0f);
        } else if (isBidi) {
            Layouter.place(searchField, 0f, 0f, this, 0f, 0f);
        } else {
            Layouter.place(searchField, 1f, 0f, this, 1f, 0f);
        }
        // Centres the field vertically within the action bar height, e.g. bar 168 and field 120
        // move it down 24.
        searchField.move(0, (ActionBar.ACTION_BAR_HEIGHT - searchField.getHeight()) / 2f);

        final int padding = EntranceUiUtils.xdpi(18);

        // One-pixel underline, narrower than the field by the padding, pinned to the field's
        // bottom-left corner or bottom-right in right-to-left layouts, then raised slightly.
        final PaddedRectangle line = new PaddedRectangle(scene, searchField.getWidth() - padding,
                1, Integer.MAX_VALUE);
        searchField.addChild(line);
        Layouter.place(line, 0, 1, searchField, 0, 1);

        if (isBidi) {
            Layouter.place(line, 1, 1, searchField, 1, 1);
        }
        line.move(0, -EntranceUiUtils.xdpi(16, 0.1f));

        final Button closeButton = new CloseButton(scene, R.drawable.close_small);
        searchField.addChild(closeButton);

        // The clear button sits at the end of the field, and the text padding on that side grows
        // by three button widths so typed text never runs under it; the other side gains the
        // padding.
        if (isBidi) {
            Layouter.place(closeButton, 0, 0.5f, searchField, 0, 0.5f);
            closeButton.move(EntranceUiUtils.xdpi(44, 0.1f), -EntranceUiUtils.xdpi(6, 0.1f));
            editText.setPadding(
                    editText.getPaddingLeft() + (int) (closeButton.getWidth() * 3f),
                    editText.getPaddingTop(),
                    editText.getPaddingRight() + padding, editText.getPaddingBottom());
        } else {
            Layouter.place(closeButton, 1, 0.5f, searchField, 1, 0.5f);
            closeButton.move(-EntranceUiUtils.xdpi(44, 0.1f), -EntranceUiUtils.xdpi(6, 0.1f));
            editText.setPadding(
                    editText.getPaddingLeft() + padding,
                    editText.getPaddingTop(),
                    editText.getPaddingRight() + (int) (closeButton.getWidth() * 3f),
                    editText.getPaddingBottom());
        }

        // Starts hidden; the watcher fades it in when text becomes non-empty and out when it
        // empties, and its visibility checks keep each keystroke from restarting a fade.
        closeButton.setVisible(false);

        mTextChangedListener = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && !closeButton.isVisible()) {
                    EntranceUiUtils.fadeIn(closeButton, 300);
                }
                if (s.length() == 0 && closeButton.isVisible()) {
                    EntranceUiUtils.fadeOut(closeButton, 300);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //not used
            }

            @Override
            public void afterTextChanged(Editable s) {
                //not used
            }
        };

        editText.addTextChangedListener(mTextChangedListener);
        // Clears only non-empty text, then refocuses the field and asks for the keyboard in either
        // case.
        closeButton.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                if (!TextUtils.isEmpty(editText.getText())) {
                    editText.setText("");
                }
                showSoftInput(editText);
            }
        });

        return searchField;
    }

    /**
     * Setting the offscreen limit to the page count keeps every page view attached to the pager,
     * which startSearch reaches by child index.
     */
    private void setupViewPager() {
        View contentView = mSearchResultListViewWrapper.getView();
        mViewPager = (ViewPager) contentView.findViewById(R.id.search_pager);
        mPagerAdapter = new SearchPagerAdapter(contentView.getContext(), mController.getDataHandler());
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        mViewPager.setAdapter(mPagerAdapter);

        boolean isTablet = EntranceUtils.isTablet(getScene().getContext());
        final int padding;
        // Tablet padding is half the width the narrowed field leaves unused, e.g. width 1000 and
        // field 720 give 140; phones use 6% per side, e.g. 1080 gives 64.
        if (isTablet) {
            padding = (int) ((getWidth() - mSearchFieldViewWrapper.getWidth()) * 0.5f);
        } else {
            padding = (int) (getWidth() * 0.06f);
        }

        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            final SearchResultView searchView = (SearchResultView) mPagerAdapter.getView(i);
            // A click opens the detail view from the row's image view; a null adapter or null item
            // is ignored.
            searchView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListAdapter adapter = searchView.getListAdapter();
                    if (adapter != null) {
                        PromoItem itemData = (PromoItem) adapter.getItem(position);
                        if (itemData != null) {
                            // A NullPointerException here is rethrown with the row view, position
                            // and parent child count in its message.
                            try {
                                openDetailView(view.findViewById(R.id.image), itemData);
                            } catch (NullPointerException e) {
                                throw new RuntimeException(view + " " + position + " / "
                                        + (parent != null ? parent.getChildCount() : "<none>"), e);
                            }
                        }
                    }
                }
            });

            searchView.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * Each submission hides the keyboard, trims the text, runs the search with it and then adds
     * the same trimmed text to the latest-search adapter.
     */
    private void setupSearchField() {
        final SearchEditText searchField = (SearchEditText) mSearchFieldViewWrapper.getView();
        final LatestSearchAdapter adapter = new LatestSearchAdapter(getScene().getContext());
        searchField.setAdapter(adapter);
        searchField.setSearchListener(new SearchEditText.OnSearchListener() {
            @Override
            public void onSearch(String searchText) {
                hideSoftInput(searchField);
                mLastSearch = searchText.trim();
                startSearch(mLastSearch);
                adapter.add(mLastSearch);
            }
        });
    }

    /**
     * Focus is requested first so the keyboard attaches to this field; SHOW_IMPLICIT marks the
     * request as not explicitly made by the user.
     */
    private void showSoftInput(EditText searchField) {
        searchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) mController.getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses only the window token of the given view, so any view in the window works, which is why
     * callers pass the scene view.
     */
    private void hideSoftInput(View v) {
        InputMethodManager in = (InputMethodManager) mController.getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * The creator is bound to mContent; the image starts hidden, is darkened by multiplying each
     * colour channel by 0.6, and is added after mContent.
     */
    private void prepareBlurredScreenshot() {
        mScreenshotCreator = new EntranceScreenshotCreator(mContent);
        mScreenshotCreator.prepareScreenshot();
        mBlurredScreenshot = new Image(getScene());
        mBlurredScreenshot.setVisible(false);
        int darkenColor = Utils.ColorUtils.toRgb(0.6f, 0.6f, 0.6f);
        mBlurredScreenshot.addModifier(new LightingModifier().setMultiply(darkenColor));
        addChild(mBlurredScreenshot);
    }

    /**
     * The field starts scaled to 60% width and 95% height and grows to full size while fading in
     * over 300 ms after a 100 ms delay; the keyboard opens as the animation starts. The back
     * button fades in over 500 ms with the same delay.
     */
    private void animate() {
        final int delay = 100;

        mSearchFieldViewWrapper.setVisible(false);
        mSearchFieldViewWrapper.setScaling(0.6f, 0.95f);

        ComponentAnimation animSearchField = new ComponentAnimation(mSearchFieldViewWrapper,
                300, delay);
        animSearchField.setScalingX(mSearchFieldViewWrapper.getScalingX(), 1.0f);
        animSearchField.setScalingY(mSearchFieldViewWrapper.getScalingY(), 1.0f);
        animSearchField.setAlpha(0.0f, 1.0f);
        animSearchField.setVisibleOnStart(true);
        animSearchField.setInterpolator(new DecelerateInterpolator(1.5f));

        animSearchField.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onStart(Animation animation) {
                EditText searchField = (EditText) mSearchFieldViewWrapper.getView();
                if (searchField != null) {
                    showSoftInput(searchField);
                }
            }
        });

        getScene().addTask(animSearchField);

        mBackButton.setVisible(false);
        EntranceUiUtils.fadeIn(mBackButton, 500, delay);
    }

    // Animate the whole view fading out and scaling up.
    private void triggerHideAnim(final Runnable onFinish) {
        // Grows the view from 1 to 1.2 and fades it out over 300 ms, removing it on end; the pager
        // adapter is detached before onFinish runs.
        final ComponentAnimation hideAnim = new ComponentAnimation(this, 300);
        hideAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        hideAnim.setScaling(1, 1.2f);
        hideAnim.setAlpha(1, 0);
        hideAnim.setRemoveOnEnd(true, true);
        hideAnim.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                mViewPager.setAdapter(null);
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        });
        mScene.addTask(hideAnim);
    }

    /**
     * Cached drawing is enabled on both wrappers for the animation and turned off again only
     * through the finish listener, which is added only when onFinish is not null.
     */
    private void moveToBack(final Runnable onFinish) {
        mSearchResultListViewWrapper.setCachedDrawingEnabled(true);
        mSearchFieldViewWrapper.setCachedDrawingEnabled(true);

        // Captured before animating, so the image shows the content as it looks right now.
        createBlurredScreenshot(mBlurredScreenshot);

        // Over 350 ms the content and the screenshot both shrink to 90% while the screenshot fades
        // in; the content is made invisible at the end.
        ComponentAnimation contentAnim = new ComponentAnimation(mContent);
        contentAnim.setInvisibleOnEnd(true);
        contentAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        contentAnim.setScaling(1.0f, 0.9f);

        ComponentAnimation screenshotAnim = new ComponentAnimation(mBlurredScreenshot);
        screenshotAnim.setVisibleOnStart(true);
        screenshotAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        screenshotAnim.setScaling(1.0f, 0.9f);
        screenshotAnim.setAlpha(0, 1);

        AnimationSet moveToBackAnim = new AnimationSet(350);
        moveToBackAnim.addAnimation(contentAnim);
        moveToBackAnim.addAnimation(screenshotAnim);
        getScene().addTask(moveToBackAnim);

        if (onFinish != null) {
            moveToBackAnim.addListener(new Animation.Listener.Adapter() {
                @Override
                public void onFinish(Animation animation) {
                    mSearchResultListViewWrapper.setCachedDrawingEnabled(false);
                    mSearchFieldViewWrapper.setCachedDrawingEnabled(false);
                    onFinish.run();
                }
            });
        }
    }

    /**
     * Clears the previous capture, takes a new bitmap of mContent and sizes mBlurredScreenshot to
     * the capture dimensions.
     */
    private void createBlurredScreenshot(Image image) {
        mScreenshotCreator.clearScreenshot();
        Bitmap screenshot = mScreenshotCreator.createScreenshot();
        mBlurredScreenshot.setBitmap(screenshot);
        mBlurredScreenshot.setSize(mScreenshotCreator.getScreenshotWidth(),
                mScreenshotCreator.getScreenshotHeight());
    }

    /**
     * Reverses moveToBack: the content is shown at the start and grows from 90% to full size,
     * while the screenshot grows with it, fades out and is hidden at the end.
     */
    private void moveToFront(final Runnable onFinish) {
        ComponentAnimation contentAnim = new ComponentAnimation(mContent);
        contentAnim.setVisibleOnStart(true);
        contentAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        contentAnim.setScaling(0.9f, 1.0f);

        ComponentAnimation screenshotAnim = new ComponentAnimation(mBlurredScreenshot);
        screenshotAnim.setInvisibleOnEnd(true);
        screenshotAnim.setInterpolator(EntranceUiUtils.DECELERATE);
        screenshotAnim.setScaling(0.9f, 1.0f);
        screenshotAnim.setAlpha(1, 0);

        AnimationSet moveToFrontAnim = new AnimationSet(350);
        moveToFrontAnim.addAnimation(contentAnim);
        moveToFrontAnim.addAnimation(screenshotAnim);
        getScene().addTask(moveToFrontAnim);

        if (onFinish != null) {
            moveToFrontAnim.addListener(new Animation.Listener.Adapter() {
                @Override
                public void onFinish(Animation animation) {
                    onFinish.run();
                }
            });
        }
    }

    /**
     * Uses the icon's screen bounds as the opening rectangle and its medium image loaded at top
     * priority as the title bitmap. Pushing the detail view reaches onHideView as a non-Pop
     * change, so this view moves to the back.
     */
    private void openDetailView(View iconView, PromoItem itemData) {
        mActivatedIconView = iconView;
        RectF bounds = new RectF(Utils.getViewScreenBounds(iconView));
        Bitmap titleImageBitmap = mImageHandler.loadImage(
                itemData.getImageUrl(ImageSize.MEDIUM), ImageSize.MEDIUM, ImageSize.MEDIUM, EntranceUiUtils.PRIO_TOP)
                .getBitmap();
        getScene().setProperty("action origin", "detail view from search");
        DetailView detailView = new DetailView(getScene(), mImageHandler,
                mController, titleImageBitmap, bounds, itemData);
        // Items that need app scaling get a 90% title image; others keep full size.
        detailView.setTitleImageScaling(itemData.needsAppScaling() ? 0.9f : 1.0f);
        ViewStack viewStack = getScene().getProperty(MainView.EntranceViewStack.class);
        viewStack.push(detailView);
        hideSoftInput(getScene().getView());
    }

    /**
     * Takes the tapped icon's current screen bounds; if their top lies below the top of the
     * results wrapper, the dialog closes onto those bounds, otherwise it closes without a target.
     * E.g. list top 300 and icon top 250 give the plain close.
     */
    private void closeDetailView(DetailView detailView, final ViewChangeCallback callback) {
        callback.notReady();
        RectF bounds = new RectF(Utils.getViewScreenBounds(mActivatedIconView));
        mActivatedIconView = null;
        if (bounds.top > mSearchResultListViewWrapper.getWorldY() + mSearchResultListViewWrapper.getPointY(0)) {
            detailView.closeDialog(bounds, new Runnable() {
                @Override
                public void run() {
                    callback.ready();
                }
            });
        } else {
            detailView.closeDialog(new Runnable() {
                @Override
                public void run() {
                    callback.ready();
                }
            });
        }
    }

    /**
     * Returns the depth stored by the latest onShowView, or 0 before the first one.
     */
    public int getStackDepth() {
        return mStackDepth;
    }

    /**
     * Abstract nested type pairing Component with KeyboardFocusManager.Focusable; its constructor
     * only forwards the scene.
     */
    private static abstract class FocusableComponent extends Component
            implements KeyboardFocusManager.Focusable {

        public FocusableComponent(Scene scene) {
            super(scene);
        }

    }
}
