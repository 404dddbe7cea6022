/*
 * Plays a muted, looping video clipped to this component, starting by itself only on Wi-Fi and
 * otherwise showing a play icon that a full-size tap button toggles. loadVideo must be called
 * first: it installs the culling/visibility, video-start and click listeners once, then tries
 * autoplay. Every start, stop, pause and resume is posted as a scene task, and the start task
 * checks the three state flags plus drawn and culled state when it runs. A ProgressIndicator fades
 * in 200 ms after a start and is hidden once the video reports it started.
 */
package com.velnenor.entrance.view;

import android.os.Bundle;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.VideoComponent;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.util.ActivityLifeCycleListener;
import com.velnenor.flix.components.util.ComponentAnimation;

/**
 * A component with a looping video preview.
 */
public class PreviewVideoComponent extends Component implements ActivityLifeCycleListener {

    protected static final boolean DEBUG = false;
    /**
     * Key under which this component's delayed progress fade-in is added as a scene task.
     * hideProgressBar and removeProgressBar use it to cancel a fade-in that has not finished yet.
     */
    private final Object mProgressTask = new Object();

    protected final String mTitle;

    protected VideoComponent mVideo;
    protected Image mPlayButton;
    protected ProgressIndicator mProgressBar;

    /**
     * Set at the end of initVideo; the start task does nothing while it is false, so nothing plays
     * before loadVideo.
     */
    protected boolean mVideoInitialized;
    /**
     * True from the moment start() is issued until a stop task runs; it decides whether a tap or
     * un-culling resumes a paused video or starts it afresh.
     */
    protected boolean mVideoStarted;
    /**
     * Set by a user pause or by skipping autoplay off Wi-Fi; while true, start requests and
     * un-culling never begin playback.
     */
    protected boolean mVideoPausedByUser;

    /**
     * Constructor.
     *
     * @param scene the scene.
     * @param videoSrc the video source
     * @param title the title
     */
    public PreviewVideoComponent(Scene scene, String videoSrc, String title) {
        super(scene);
        mTitle = title;

        mVideo = new VideoComponent(scene, videoSrc);
        addChild(mVideo);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Clipping keeps the resized video within this component's bounds.
        mVideo.setAutoSizeToFit(width, height, true);
        setClippingEnabled(true);
    }

    /**
     * Call to load the video. Playback starts automatically when on Wi-Fi.
     */
    public void loadVideo() {
        // Guards against adding the listeners and tap button a second time when loadVideo is
        // called again.
        if (!mVideoInitialized) {
            initVideo();
        }
        autoPlayVideo();
    }

    /**
     * Call to stop the video.
     */
    public void unloadVideo() {
        stopVideo();
    }

    /**
     * Call to stop the video.
     */
    public void abortVideo() {
        unloadVideo();
    }


    private void autoPlayVideo() {
        // Off Wi-Fi the video is treated as user-paused, so un-culling will not start it until the
        // play button area is tapped.
        if (EntranceUtils.isWifiConnected(getScene().getContext())) {
            mVideoPausedByUser = false;
            hidePlayButton();
            startVideo();
        } else {
            mVideoPausedByUser = true;
            showPlayButton();
        }
    }

    private void startVideoOnWifi() {
        // Used on un-culling; unlike autoPlayVideo it changes neither the pause flag nor the play
        // icon.
        if (EntranceUtils.isWifiConnected(getScene().getContext())) {
            startVideo();
        }
    }

    private void startVideo() {
        getScene().postTask(new Runnable() {
            @Override public void run() {
                // All five conditions must hold when the task runs, e.g. a request made before the
                // component is first drawn does nothing.
                if (mVideoInitialized && !mVideoPausedByUser && !mVideoStarted
                        && hasBeenDrawn() && !isCulled()) {
                    mVideo.start();
                    mVideoStarted = true;
                    // If the video reports started within 200 ms, hideProgressBar cancels this
                    // delayed fade-in so the spinner never appears.
                    showProgressBar();
                }
            }
        });
    }

    private void stopVideo() {
        getScene().postTask(new Runnable() {
            @Override public void run() {
                // Resetting mVideoStarted makes the next start call start() again instead of
                // resume().
                mVideo.stop();
                mVideoStarted = false;
                hideProgressBar();
            }
        });
    }

    private void resumeVideo() {
        getScene().postTask(new Runnable() {
            @Override public void run() {
                mVideo.resume();
            }
        });
    }

    private void pauseVideo() {
        getScene().postTask(new Runnable() {
            @Override public void run() {
                mVideo.pause();
            }
        });
    }

    private void initVideo() {
        // Culling only pauses, keeping the playback position, while becoming invisible stops the
        // video entirely.
        getListeners().addListener(new ComponentListeners.VisibilityChangeListener() {
            @Override
            public void onCullingChanged(Component component, boolean isCulled) {
                if (isCulled) {
                    // Not visible
                    pauseVideo();
                } else {
                    if (mVideoPausedByUser) {
                        // Do nothing
                    } else {
                        if (mVideoStarted) {
                            resumeVideo();
                        } else {
                            startVideoOnWifi();
                        }
                    }
                }
            }

            @Override
            public void onVisibilityChanged(Component component, boolean isVisible) {
                if (!isVisible) {
                    stopVideo();
                } else {
                    startVideo();
                }
            }
        });

        mVideo.addListener(new VideoComponent.Listener.Adapter() {
            @Override
            public void onVideoStarted(final VideoComponent video) {
                // If the user paused while the video was still loading, it is paused as soon as it
                // starts.
                if (mVideoPausedByUser) {
                    pauseVideo();
                } else {
                    // Not paused by user, fade in
                    mVideo.setAlpha(0);
                    EntranceUiUtils.fadeIn(video, EntranceUiUtils.DURATION_FADE_SLOW);
                }
                // Looping and zero volume are applied on every start, since a stop and start can
                // happen repeatedly.
                mVideo.setLooping(true);
                mVideo.setVolume(0);
                hideProgressBar();
            }
        });

        AccessibleButton pauseVideoButton = new AccessibleButton(getScene());
        pauseVideoButton.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                // The current playing state, not the pause flag, decides which way a tap toggles.
                if (mVideo.isPlaying()) {
                    mVideoPausedByUser = true;
                    pauseVideo();
                    showPlayButton();
                } else {
                    mVideoPausedByUser = false;
                    if (mVideoStarted) {
                        resumeVideo();
                    } else {
                        startVideo();
                    }
                    hidePlayButton();
                }
            }
        });
        // Covers the whole component so a tap anywhere toggles playback.
        pauseVideoButton.setSizeTo(this);
        addChild(pauseVideoButton);

        mVideoInitialized = true;
    }

    private void showPlayButton() {
        // Created lazily and hidden first so the fade-in starts from an invisible icon.
        if (mPlayButton == null) {
            mPlayButton = new Image(getScene(), R.drawable.widget_play_normal);
            mPlayButton.cacheBitmapIfAbsent();
            addChild(mPlayButton);
            mPlayButton.setVisible(false);
        }
        EntranceUiUtils.fadeIn(mPlayButton, EntranceUiUtils.DURATION_FADE_FAST);
    }

    private void hidePlayButton() {
        // Nothing to hide if the icon was never created or is already hidden.
        if (mPlayButton != null && mPlayButton.isVisible()) {
            EntranceUiUtils.fadeOut(mPlayButton, EntranceUiUtils.DURATION_FADE_FAST);
        }
    }

    private void showProgressBar() {
        if (mProgressBar == null) {
            mProgressBar = new ProgressIndicator(getScene());
            addChild(mProgressBar);
            mProgressBar.setVisible(false);
        }
        // Show the progress bar only after 200 ms, so it does not appear
        // if the video loads fast.
        ComponentAnimation anim = EntranceUiUtils.fadeIn(
                mProgressBar, EntranceUiUtils.DURATION_FADE_FAST, 200);
        // Keyed by mProgressTask so hideProgressBar and removeProgressBar can cancel it.
        getScene().addTask(mProgressTask, anim);
    }

    private void hideProgressBar() {
        if (mProgressBar != null) {
            // Cancelling first stops a still-pending delayed fade-in from showing the spinner
            // after it was hidden.
            getScene().removeTasks(mProgressTask);
            if (mProgressBar.isVisible()) {
                EntranceUiUtils.fadeOut(mProgressBar, EntranceUiUtils.DURATION_FADE_FAST);
            }
        }
    }

    private void removeProgressBar() {
        if (mProgressBar != null) {
            getScene().removeTasks(mProgressTask);
            mProgressBar.removeFromScene();
            // Clearing the field makes the next showProgressBar create and add a new indicator.
            mProgressBar = null;
        }
    }

    @Override
    public void onActivityCreated() {
    }

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivityResumed() {
        // Posted through startVideo, so it only plays if the flags and drawn/culled checks still
        // allow it.
        startVideo();
    }

    @Override
    public void onActivityPaused() {
        // The stop task resets mVideoStarted, so resuming the activity restarts playback rather
        // than resuming it.
        stopVideo();
        removeProgressBar();
    }

    @Override
    public void onActivityStopped() {
    }

    @Override
    public void onActivityDestroyed() {
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
    }

}
