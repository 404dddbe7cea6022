/*
 * Runs the first-start page of a view stack: a looping background video sits behind a centered
 * column with an animated icon, the app name, intro text, a personal-data disclaimer with an
 * in-app link, and agree / not-now buttons. setup runs from onShowView on a push and builds the
 * video and header. It then builds either this consent content or, once global data is accepted
 * and legal text need not resurface, the type-approval content. Either consent button stores the
 * choice in EntrancePreferences and then pops the page or swaps in type-approval content when a
 * certain package is installed. While another view covers this page, a darkened screenshot that
 * includes the current video frame is faded over it.
 */
package com.velnenor.entrance.dialogs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.logging.UsageLogging;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.utils.EntranceScreenshotCreator;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.view.MaterialRippleButton;
import com.velnenor.entrance.view.PageComponent;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.entrance.view.ViewStackView;
import com.velnenor.entrance.view.animatedbars.AnimatedLauncherIcon;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Fill;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.VideoComponent;
import com.velnenor.flix.components.modifiers.LightingModifier;
import com.velnenor.flix.components.util.ActivityLifeCycleListener;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.util.TextAppearance;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Utils;

public class WelcomeView extends PageComponent implements ActivityLifeCycleListener {

    /**
     * GRID is the shared spacing unit; MARGIN leaves two units on each side, so text widths below
     * are the page width minus 2 * MARGIN.
     */
    private static final int GRID = EntranceUiUtils.GRID;
    private static final int MARGIN = 2 * GRID;

    /**
     * The create methods and the layout methods share children only through these names via
     * findByName, so both sides must use the same constant.
     */
    private static final String WELCOME_TITLE = "WelcomeTitle";
    private static final String WELCOME_IMAGE = "WelcomeImage";
    private static final String INTRO_TEXT = "IntroText";
    private static final String PERSONAL_DATA_DISCLAIMER = "PersonalDataDisclaimer";
    private static final String AGREE_BUTTON = "AcceptButton";
    private static final String NOT_NOW_BUTTON = "RejectButton";

    /**
     * Finding this package installed, checked in shouldUseChinaTypeApproval, adds the
     * type-approval step after consent.
     */
    private static final String CHINA_TYPE_APPROVAL_PACKAGE = "com.velnenor.cta";

    private EntranceController mController;
    /**
     * Holds every piece of foreground content; layoutContent wraps it around its children and
     * centers it vertically in this page.
     */
    private Component mContent;
    protected EntranceScreenshotCreator mScreenshotCreator;
    /**
     * Overlay shown over the page while another view is stacked on top; built in
     * createBlurredScreenshot and faded in or out by the show and hide callbacks.
     */
    protected Image mBlurredScreenshot;
    private CheckBox mCheckBoxCTAView;
    /**
     * Black cover over the whole page, added last so it draws on top, until the video reports that
     * playback started.
     */
    private Fill mForegroundFill;
    /**
     * Counts draws so the video is started on the first one only.
     */
    private int mDrawCounter;
    private Component mWelcomeContent;
    private Component mCTAContent;
    /**
     * Uptime when the consent content was built; zero means there is nothing to report in
     * onActivityStopped.
     */
    private long mWelcomeTime;
    /**
     * Chooses which open, accept and dismiss logging calls are used.
     */
    private boolean mUserTypeA;
    private VideoComponent mVideo;

    private static final String ENTRANCE_PROTOCOL = "entrance://";
    private static final String ENTRANCE_PERSONAL_DATA_URI = "personaldata";

    /**
     * Children are added in draw order: an infinite-area button at the bottom, then the content,
     * the screenshot overlay and the black fill on top; setup later slips the video in just under
     * the content.
     */
    public WelcomeView(Scene scene, EntranceController controller) {
        super(scene);
        mController = controller;

        Button middleButton = new Button(scene);
        addChild(middleButton);
        middleButton.setInfiniteArea(true);

        mContent = new Component(scene);
        addChild(mContent);
        setupBlurredScreenshot();

        mForegroundFill = new Fill(scene, Color.BLACK);
        addChild(mForegroundFill);
        prepareForDrawing();
    }

    private void setupBlurredScreenshot() {
        mScreenshotCreator = new EntranceScreenshotCreator(mContent);
        mBlurredScreenshot = new Image(getScene());
        mBlurredScreenshot.setVisible(false);
        // Multiplying each channel by 0.8 darkens the overlay to 80% brightness.
        int multiply = Utils.ColorUtils.toRgb(0.8f, 0.8f, 0.8f);
        mBlurredScreenshot.addModifier(new LightingModifier().setMultiply(multiply));
        addChild(mBlurredScreenshot);
        // Whenever this page changes size the screenshot creator is prepared again, so the capture
        // buffer follows the new size.
        getListeners().addListener(new ComponentListeners.BoundsChangeListener() {

            @Override
            public void onSizeChanged(Component component, float newWidth, float newHeight) {
                mScreenshotCreator.prepareScreenshot();
            }
        });
    }

    /**
     * Needs mVideo, so it only works after setup has run; the video frame is read from its
     * TextureView straight into the screenshot bitmap.
     */
    private void createBlurredScreenshot() {
        TextureView textureView = (TextureView)mVideo.getView();
        Bitmap screenshot = mScreenshotCreator.getScreenshot();
        textureView.getBitmap(screenshot);

        // The content is made half transparent only for the capture and restored right after, so
        // the live page keeps full opacity.
        mContent.setAlpha(0.5f);
        screenshot = mScreenshotCreator.createScreenshot();
        mContent.setAlpha(1.0f);
        mBlurredScreenshot.setBitmap(screenshot);
        mBlurredScreenshot.setSize(mScreenshotCreator.getScreenshotWidth(),
                mScreenshotCreator.getScreenshotHeight());
    }

    @Override
    public void onShowView(ViewStack stack, ViewStackView.ViewChange viewChange, ViewStackView alteredView,
            ViewStackView.ViewChangeCallback callback) {
        // A push is the first showing: the bars and action bar are hidden and locked, the
        // preloader is stopped for this class, and the page is built at 1080 xdpi wide and the
        // parent's full height.
        if (viewChange == ViewStackView.ViewChange.Push) {
            Scene scene = getScene();
            MainView.getStatusBar(scene).setVisible(false);
            MainView.getNavigationBar(scene).setVisible(false);
            MainView.getActionBar(scene).hide();
            MainView.getActionBar(scene).lockToHiddenState();
            MainView.getPreloader(scene).stop(WelcomeView.class);
            GaTrackingUtil.trackScreenView("Welcome view");

            setup(EntranceUiUtils.xdpi(1080f), getParent().getHeight());
        } else {
            // Any other change means a view on top was removed, so the overlay fades out over 350
            // ms.
            EntranceUiUtils.fadeOut(mBlurredScreenshot, 350);
        }
    }

    @Override
    public void onHideView(ViewStack stack, ViewStackView.ViewChange viewChange, ViewStackView alteredView,
            final ViewStackView.ViewChangeCallback callback) {
        // On pop, notReady holds the stack until the 400 ms scale-up from 1.0 to 1.2 with fade-out
        // ends and onFinish calls ready.
        if (viewChange == ViewStackView.ViewChange.Pop) {
            callback.notReady();
            Scene scene = getScene();

            ComponentAnimation animation = new ComponentAnimation(this, 400);
            animation.setInterpolator(EntranceUiUtils.DECELERATE);
            animation.setScaling(1.0f, 1.2f);
            animation.setAlpha(1.0f, 0f);
            animation.setInvisibleOnEnd(true);
            animation.addListener(new Animation.Listener.Adapter() {

                @Override
                public void onFinish(Animation anim) {
                    callback.ready();
                }
            });
            scene.addTask(animation);

            // The status and navigation bars fade back in to their usual alpha as this view leaves.
            animation = new ComponentAnimation(MainView.getStatusBar(scene), 250);
            animation.setAlpha(0.0f, EntranceUiUtils.STATUS_BAR_ALPHA);
            animation.setVisibleOnStart(true);
            scene.addTask(animation);

            animation = new ComponentAnimation(MainView.getNavigationBar(scene), 250);
            animation.setAlpha(0.0f, EntranceUiUtils.NAVIGATION_BAR_ALPHA);
            animation.setVisibleOnStart(true);
            scene.addTask(animation);

            // Releases the preloader hold taken with stop in onShowView.
            MainView.getPreloader(scene).release(WelcomeView.class);
        } else {
            // Another view is being pushed over this page: the current frame is captured first,
            // then the overlay fades in over 350 ms.
            createBlurredScreenshot();
            EntranceUiUtils.fadeIn(mBlurredScreenshot, 350);
        }
    }

    @Override
    public void onViewChange(ViewStack stack, ViewStackView.ViewChange viewChange, ViewStackView affectedView) {
        // no op
    }

    @Override
    public boolean onBack(ViewStack stack) {
        // Back leaves the whole stack with exit instead of popping back to an earlier view, and
        // reports the event as handled.
        stack.exit();
        return true;
    }

    public void setup(float usableWidth, float usableHeight) {
        setSize(usableWidth, usableHeight);
        Scene scene = getScene();

        // Content must take the new page size before children are placed relative to it.
        mContent.setSizeToParent();

        // Create video
        mVideo = new VideoComponent(scene, R.raw.welcome);
        // Inserted before mContent so the video draws beneath all foreground content.
        addChildBefore(mContent, mVideo);
        mVideo.setLooping(true);
        mVideo.setAutoSizeToFit(scene.getWidth(), scene.getHeight(), true);
        mVideo.addListener(new VideoComponent.Listener.Adapter() {
            @Override
            public void onVideoStarted(VideoComponent image) {
                // The black cover lifts only once playback has really started, so no empty video
                // surface is shown first.
                EntranceUiUtils.fadeOut(mForegroundFill, EntranceUiUtils.DURATION_FADE_SLOW);
            }
        });
        // Centers the video's middle on the scene's middle.
        Layouter.place(mVideo, 0.5f, 0.5f, scene, 0.5f, 0.5f);

        // Greeting image
        AnimatedLauncherIcon welcomeImage = new AnimatedLauncherIcon(scene,
                EntranceUiUtils.xdpi(232f, 0.1f), false);
        welcomeImage.setName(WELCOME_IMAGE);
        mContent.addChild(welcomeImage);
        // Starts the icon's bar animation with 1000 as its time argument.
        welcomeImage.animateBars(1000);

        // Title
        Label welcomeTitle = new Label(scene, R.string.app_name);
        welcomeTitle.setName(WELCOME_TITLE);
        welcomeTitle.setTextTypeface(TextAppearance.TYPEFACE_REGULAR);
        welcomeTitle.setTextSizeSp(28f);
        welcomeTitle.setLayoutAlignment(Layout.Alignment.ALIGN_CENTER);
        welcomeTitle.setTextMaxLinesUnlimited();
        welcomeTitle.setTextMaxWidth(usableWidth - 2 * MARGIN);
        mContent.addChild(welcomeTitle);
        // The title's top center is pinned to the icon's bottom center, then moved one GRID lower.
        Layouter.place(welcomeTitle, 0.5f, 0.0f, welcomeImage, 0.5f, 1.0f);
        welcomeTitle.moveY(GRID);

        // With global data already accepted and no request to resurface legal text, consent is
        // skipped and the type-approval content is built directly.
        if (EntrancePreferences.hasAcceptedGlobalData()
                && !EntrancePreferences.shouldResurfaceLegalText()) {
            createChinaTypeApprovalScreen();
        } else {
            createWelcomeScreen();
        }
    }

    private void createWelcomeScreen() {
        // Start time read later by onActivityStopped to report how long the consent content was
        // shown.
        mWelcomeTime = SystemClock.uptimeMillis();

        Scene scene = getScene();
        Context context = scene.getContext();

        // With the package present, any stored lasting type-approval acceptance is cleared, so the
        // user must choose again after consent.
        final boolean shouldUseChinaTypeApproval = shouldUseChinaTypeApproval(context);
        if (shouldUseChinaTypeApproval) {
            EntrancePreferences.setHasAcceptedChinaTypeApproval(false);
        }

        mWelcomeContent = new Component(scene);
        mContent.addChild(mWelcomeContent);

        Label introText = new Label(scene, R.string.welcome_screen_text,
                TextAppearance.SUBHEAD);
        introText.setName(INTRO_TEXT);
        introText.setTextColor(Color.WHITE);
        introText.setLayoutAlignment(Layout.Alignment.ALIGN_CENTER);
        introText.setTextMaxLinesUnlimited();
        mWelcomeContent.addChild(introText);

        // A real TextView is used because its link spans need LinkMovementMethod to receive taps;
        // the color is white at about 70% opacity.
        TextView textView = new TextView(mController.getActivity());
        textView.setTypeface(TextAppearance.CAPTION.getTypeface());
        textView.setTextSize(TextAppearance.CAPTION.getSize());
        textView.setTextColor(0xB2FFFFFF);
        textView.setSingleLine(false);
        textView.setGravity(Gravity.CENTER);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // getText keeps the resource's spans, which createClickableText then rewrites.
        textView.setText(createClickableText(getScene().getContext().getResources().getText(
                R.string.startup_dialog_legal_info_personal_data_linked)));

        // Created at zero size; layoutWelcomeScreen later gives it the usable width and its
        // preferred height.
        ViewWrapper personalDataDisclaimer = new ViewWrapper(scene, textView, 0, 0);
        personalDataDisclaimer.setName(PERSONAL_DATA_DISCLAIMER);
        mWelcomeContent.addChild(personalDataDisclaimer);

        // True only when the stored start count is exactly 1.
        boolean isFirst = EntrancePreferences.getNumberOfAppStarts() == 1;
        mUserTypeA = EntrancePreferences.getUserRandom() < 0.5f;
        mUserTypeA = true;
        // Logs the open event for the current variant, then builds that variant's buttons.
        if (mUserTypeA) {
            GaTrackingUtil.logOpenDialogA(isFirst);
            UsageLogging.logOpenDialogA(isFirst);
            createGreenAgreeAndNotNowButtons(shouldUseChinaTypeApproval);
        } else {
            GaTrackingUtil.logOpenDialogB(isFirst);
            UsageLogging.logOpenDialogB(isFirst);
            createAgreeAndNotNowButtons(shouldUseChinaTypeApproval);
        }
        // Starts with the page width minus both margins; the layout may widen it if the content is
        // too tall.
        layoutWelcomeScreen(getWidth() - 2 * MARGIN);
    }

    protected CharSequence createClickableText(CharSequence sourceText) {
        Spannable spannable = new SpannableStringBuilder(sourceText);
        URLSpan spans[] = spannable.getSpans(0, sourceText.length(), URLSpan.class);
        for (final URLSpan span : spans) {
            if (span.getURL().startsWith(ENTRANCE_PROTOCOL)) {
                ClickableSpan clickable = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        if (span.getURL().equals(
                                ENTRANCE_PROTOCOL + ENTRANCE_PERSONAL_DATA_URI)) {
                            PersonalDataInfoDialog dialog = new PersonalDataInfoDialog(
                                    getScene());
                            ViewStack stack = getScene().getProperty(
                                    MainView.EntranceViewStack.class);
                            stack.push(dialog);
                        }
                    }
                };
                // Range and flags are read before removeSpan, because a span that is no longer
                // attached reports -1 for its start and end.
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                int flags = spannable.getSpanFlags(span);
                spannable.removeSpan(span);
                spannable.setSpan(clickable, start, end, flags);
            }
        }
        return spannable;
    }

    /**
     * Builds text-style buttons with the colors passed to createMaterialTextButton; both callbacks
     * go to continueFromWelcomeScreen and differ only in the personal-data flag, true for agree
     * and false for not now.
     */
    private void createGreenAgreeAndNotNowButtons(final boolean shouldUseChinaTypeApproval) {
        Scene scene = getScene();
        MaterialRippleButton agreeButton = EntranceUtils.createMaterialTextButton(
                scene,
                R.string.welcome_screen_agree_button_text,
                EntranceUiUtils.COLOR_ACCENT_AGREE_BUTTON, 0xB2FFFFFF,
                new ButtonListener.Adapter() {

                    @Override
                    public void onClick(Button source, float x, float y) {
                        // The type-approval flag is the one captured when the consent content was
                        // built, not checked again on click.
                        continueFromWelcomeScreen(true, shouldUseChinaTypeApproval);
                    }
                });
        agreeButton.setName(AGREE_BUTTON);
        mWelcomeContent.addChild(agreeButton);

        MaterialRippleButton notNowButton = EntranceUtils.createMaterialTextButton(
                scene,
                R.string.welcome_screen_not_now_button_text,
                Utils.ColorUtils.setAlpha(0xFF323333, 0.5f), Color.WHITE,
                new ButtonListener.Adapter() {

                    @Override
                    public void onClick(Button source, float x, float y) {
                        continueFromWelcomeScreen(false, shouldUseChinaTypeApproval);
                    }
                });
        notNowButton.setName(NOT_NOW_BUTTON);
        mWelcomeContent.addChild(notNowButton);
    }

    /**
     * Same pairing as the text-style variant, built with createMaterialButton and its true / false
     * style argument.
     */
    private void createAgreeAndNotNowButtons(final boolean shouldUseChinaTypeApproval) {
        Scene scene = getScene();
        MaterialRippleButton agreeButton = EntranceUtils.createMaterialButton(scene,
                R.string.welcome_screen_agree_button_text, true, new ButtonListener.Adapter() {

                    @Override
                    public void onClick(Button source, float x, float y) {
                        continueFromWelcomeScreen(true, shouldUseChinaTypeApproval);
                    }
                });
        agreeButton.setName(AGREE_BUTTON);
        mWelcomeContent.addChild(agreeButton);

        MaterialRippleButton notNowButton = EntranceUtils.createMaterialButton(scene,
                R.string.welcome_screen_not_now_button_text, false, new ButtonListener.Adapter() {

                    @Override
                    public void onClick(Button source, float x, float y) {
                        continueFromWelcomeScreen(false, shouldUseChinaTypeApproval);
                    }
                });
        notNowButton.setName(NOT_NOW_BUTTON);
        mWelcomeContent.addChild(notNowButton);
    }

    /**
     * Stacks the intro text one GRID below the title and the disclaimer 2 GRID below the intro,
     * then the buttons, then fits and centers the content. If the content is taller than the page,
     * the whole layout is redone 25% wider while that stays below the scene width. Example: width
     * 400 on a 720 scene tries 500, then 625, then stops because 781.25 is not below 720.
     */
    private void layoutWelcomeScreen(float usableWidth) {
        Component welcomeTitle = findByName(WELCOME_TITLE);
        Label introText = (Label) findByName(INTRO_TEXT);
        ViewWrapper personalDataDisclaimer = (ViewWrapper) findByName(PERSONAL_DATA_DISCLAIMER);

        introText.setTextMaxWidth(usableWidth);
        Layouter.place(introText, Float.MIN_VALUE, 0.0f, welcomeTitle,
                Float.MIN_VALUE, 1.0f);
        introText.moveY(GRID);

        // PREFERRED height lets the wrapped text take as many lines as it needs at this width.
        personalDataDisclaimer.setSize(usableWidth, ViewWrapper.PREFERRED);
        Layouter.place(personalDataDisclaimer, Float.MIN_VALUE, 0.0f, introText,
                Float.MIN_VALUE, 1.0f);
        personalDataDisclaimer.moveY(2 * GRID);

        // The buttons are placed before layoutContent so the envelope measured there includes
        // them.
        layoutAgreeAndNotNowButtons(usableWidth);

        layoutContent();

        // Widen the content if it does not fit in height
        if (mContent.getHeight() > getHeight()) {
            float newWidth = usableWidth * 1.25f;
            if (newWidth < getScene().getWidth()) {
                layoutWelcomeScreen(newWidth);
            }
        }
    }

    private void layoutAgreeAndNotNowButtons(float usableWidth) {
        // The agree button goes 2 GRID under the disclaimer and not-now one GRID under the agree
        // button.
        ViewWrapper personalDataDisclaimer = (ViewWrapper) findByName(PERSONAL_DATA_DISCLAIMER);
        Component agreeButton = findByName(AGREE_BUTTON);
        Component notNowButton = findByName(NOT_NOW_BUTTON);

        Layouter.place(agreeButton, Float.MIN_VALUE, 0.0f, personalDataDisclaimer,
                Float.MIN_VALUE, 1.0f);
        agreeButton.moveY(2 * GRID);
        Layouter.place(notNowButton, Float.MIN_VALUE, 0.0f, agreeButton, Float.MIN_VALUE,
                1.0f);
        notNowButton.moveY(GRID);
    }

    /**
     * used is true for agree and false for not now; either way, data acceptance is stored as true
     * and legal-text resurfacing is marked done, and only the personal-data flag follows the
     * choice.
     */
    private void continueFromWelcomeScreen(boolean used, boolean shouldUseChinaTypeApproval) {
        if (mUserTypeA) {
            GaTrackingUtil.logAcceptedDialogA(used);
            UsageLogging.logAcceptedDialogA(used);
        } else {
            GaTrackingUtil.logAcceptedDialogB(used);
            UsageLogging.logAcceptedDialogB(used);
        }

        EntrancePreferences.setResurfaceLegalTextCompleted();

        EntrancePreferences.setHasAcceptedData(true);
        EntrancePreferences.setUsePersonalData(used);

        // With the package present, the consent content fades out and freshly built type-approval
        // content fades in; otherwise the page pops, which runs the pop animation in onHideView.
        if (shouldUseChinaTypeApproval) {
            createChinaTypeApprovalScreen();

            // Hidden before its fade-in so it never shows at full opacity first.
            mCTAContent.setVisible(false);
            EntranceUiUtils.fadeOut(mWelcomeContent, EntranceUiUtils.DURATION_FADE_FAST);
            EntranceUiUtils.fadeIn(mCTAContent, EntranceUiUtils.DURATION_FADE_FAST, 250);
        } else {
            Scene scene = getScene();
            ViewStack stack = scene.getProperty(MainView.EntranceViewStack.class);
            stack.pop();
        }
    }

    private void createChinaTypeApprovalScreen() {

        Scene scene = getScene();
        Context context = scene.getContext();
        // Reads the current width, so setup's setSize must already have run.
        float usableWidth = getWidth() - 2 * MARGIN;

        mCTAContent = new Component(scene);
        mContent.addChild(mCTAContent);

        Label dataDisclaimer = new Label(scene, R.string.china_type_approval_info,
                TextAppearance.SUBHEAD);
        dataDisclaimer.setTextColor(Color.WHITE);
        dataDisclaimer.setLayoutAlignment(Layout.Alignment.ALIGN_CENTER);
        dataDisclaimer.setTextMaxLinesUnlimited();
        dataDisclaimer.setTextMaxWidth(usableWidth);
        mCTAContent.addChild(dataDisclaimer);

        // A platform CheckBox in a ViewWrapper; the wrapper keeps the usable width and the
        // checkbox's preferred height without forcing the view to that size.
        mCheckBoxCTAView = new CheckBox(context);
        mCheckBoxCTAView.setText(R.string.china_type_approval_remember_checkbox);
        mCheckBoxCTAView.setTextSize(TextAppearance.BODY1.getSize());
        mCheckBoxCTAView.setTextColor(0xB2FFFFFF);
        mCheckBoxCTAView.setSingleLine(false);

        ViewWrapper checkBoxCTA = new ViewWrapper(scene, mCheckBoxCTAView);
        checkBoxCTA.setForceViewToSize(false);
        checkBoxCTA.setSize(usableWidth, ViewWrapper.PREFERRED);
        mCTAContent.addChild(checkBoxCTA);

        MaterialRippleButton acceptButton = EntranceUtils.createMaterialButton(scene,
                R.string.china_type_approval_accept_button_text, true, new ButtonListener.Adapter() {

                    @Override
                    public void onClick(Button source, float x, float y) {
                        // The lasting acceptance follows the checkbox, while the temporary
                        // acceptance is always set to true before the page pops.
                        EntrancePreferences
                                .setHasAcceptedChinaTypeApproval(mCheckBoxCTAView.isChecked());
                        EntrancePreferences.setHasTemporarilyAcceptedChinaTypeApproval(true);

                        getScene().getProperty(MainView.EntranceViewStack.class).pop();
                    }
                });
        mCTAContent.addChild(acceptButton);

        MaterialRippleButton rejectButton = EntranceUtils.createMaterialButton(scene,
                R.string.china_type_approval_deny_button_text, false, new ButtonListener.Adapter() {

                    @Override
                    public void onClick(Button source, float x, float y) {
                        // Rejecting leaves the whole stack instead of popping this page.
                        getScene().getProperty(MainView.EntranceViewStack.class).exit();
                    }
                });
        mCTAContent.addChild(rejectButton);

        Component welcomeTitle = findByName(WELCOME_TITLE);

        // Stacks disclaimer, checkbox, accept and reject buttons below the title with GRID, 2
        // GRID, half a GRID and one GRID gaps.
        Layouter.place(dataDisclaimer, Float.MIN_VALUE, 0.0f, welcomeTitle,
                Float.MIN_VALUE, 1.0f);
        dataDisclaimer.moveY(GRID);
        Layouter.place(checkBoxCTA, Float.MIN_VALUE, 0.0f, dataDisclaimer,
                Float.MIN_VALUE, 1.0f);
        checkBoxCTA.moveY(2 * GRID);
        Layouter.place(acceptButton, Float.MIN_VALUE, 0.0f, checkBoxCTA,
                Float.MIN_VALUE, 1.0f);
        acceptButton.moveY(0.5f * GRID);
        Layouter.place(rejectButton, Float.MIN_VALUE, 0.0f, acceptButton,
                Float.MIN_VALUE, 1.0f);
        rejectButton.moveY(GRID);

        // Realigns the checkbox's left edge with the accept button's left edge, using the same
        // anchor pattern as the vertical placements above.
        Layouter.place(checkBoxCTA, 0.0f, Float.MIN_VALUE, acceptButton, 0.0f,
                Float.MIN_VALUE);
        layoutContent();
    }

    /**
     * Returns true only when getPackageInfo finds the package; NameNotFoundException means it is
     * absent and leaves the result false.
     */
    private boolean shouldUseChinaTypeApproval(Context context) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(CHINA_TYPE_APPROVAL_PACKAGE, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    private void layoutContent() {
        // Resizes mContent to enclose all its children, centers it vertically in this page, then
        // snaps it and every descendant to whole pixels.
        Layouter.envelopChildren(mContent, true);
        Layouter.place(mContent, Float.MIN_VALUE, 0.5f, this, Float.MIN_VALUE, 0.5f);
        Layouter.snapToPixel(mContent);
        Layouter.snapDescendantsToPixel(mContent);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The counter keeps rising after the first draw, so start is called once.
        if (++mDrawCounter == 1) {
            mVideo.start();
        }
        super.onDraw(canvas);
    }

    @Override
    public void onActivityCreated() {
        // no op
    }

    @Override
    public void onActivityStarted() {
        // no op
    }

    @Override
    public void onActivityResumed() {
        // no op
    }

    @Override
    public void onActivityPaused() {
        // no op
    }

    @Override
    public void onActivityStopped() {
        // Reports only when the consent content was built and not yet reported; resetting to zero
        // keeps it to one report per showing.
        if (mWelcomeTime > 0) {
            float timeInView = SystemClock.uptimeMillis() - mWelcomeTime;
            // Math.round turns milliseconds into whole seconds, so 12,600 ms becomes 13 and 400 ms
            // becomes 0.
            timeInView = Math.round(timeInView / 1000f); // round to seconds
            GaTrackingUtil.logDismissedDialog((int) timeInView, mUserTypeA);
            mWelcomeTime = 0;
        }
    }

    @Override
    public void onActivityDestroyed() {
        // no op
    }

    @Override
    public void onActivitySaveInstanceState(Bundle bundle) {
        // no op
    }
}
