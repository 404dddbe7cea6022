package com.velnenor.flix.components;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.flix.debug.Logx;
import com.velnenor.flix.util.SharedBoolean;

import java.util.ArrayList;
import java.util.List;

/**
 * A component for displaying videos.
 */
public class VideoComponent extends ViewWrapper {
    /**
     * Marks mRawResId as unset. createPlayer uses the raw resource only when mUrl is null and the
     * id differs from this value.
     */
    protected static final int NOT_SET = -1;
    // Player
    protected Object mMediaPlayerLock = new Object();
    /**
     * Guarded by mMediaPlayerLock. It is null before start() or the first available surface, and
     * again after destroyPlayer().
     */
    protected MediaPlayer mMediaPlayer;
    private boolean mPlaying;
    /**
     * Holds the keys "prepared" and "surface", each set by its own event. Playback starts only
     * when get() reports ready.
     */
    protected SharedBoolean mPlayerReady;
    // Properties
    protected int mRawResId = NOT_SET;
    protected String mUrl;
    protected boolean mAutoSizeToVideo;
    /**
     * When both fit sizes are zero, auto size to fit is off.
     */
    protected float mAutoSizeToFitWidth;
    protected float mAutoSizeToFitHeight;
    protected boolean mAutoSizeToFitOverflow;
    protected boolean mLooping;
    // Views and Listeners
    protected VideoSizeListener mVideoSizeListener;
    protected List<Listener> mListeners;

    /**
     * Creates a video component with a raw resource as source.
     * @param scene The scene to host the component.
     * @param videoResourceId The resource id of the video.
     */
    public VideoComponent(Scene scene, int videoResourceId) {
        super(scene, createTextureView(scene));
        mRawResId = videoResourceId;
        init();
    }

    /**
     * Creates a video component with a raw resource as source.
     * @param scene The scene to host the component.
     * @param videoResourceId The resource id of the video.
     * @param width The width of the component.
     * @param height The height of the component.
     */
    public VideoComponent(Scene scene, int videoResourceId, float width, float height) {
        super(scene, createTextureView(scene), width, height);
        mRawResId = videoResourceId;
        init();
    }

    /**
     * Creates a video component with a path or URL as source.
     * @param scene The scene to host the component.
     * @param fileUri The path or URL of the video.
     */
    public VideoComponent(Scene scene, String fileUri) {
        super(scene, createTextureView(scene));
        mUrl = fileUri;
        init();
    }

    /**
     * Creates a video component with a path or URL as source.
     * @param scene The scene to host the component.
     * @param fileUri The path or URL of the video.
     * @param width The width of the component.
     * @param height The height of the component.
     */
    public VideoComponent(Scene scene, String fileUri, float width, float height) {
        super(scene, createTextureView(scene), width, height);
        mUrl = fileUri;
        init();
    }

    private static TextureView createTextureView(Scene scene) {
        return new TextureView(scene.getContext());
    }

    /**
     * Shared setup for every constructor. It runs after the source field is set.
     */
    private void init() {
        setDisposeOnRemoved(true);
        // The TextureView is attached and detached explicitly by start() and stop().
        setAutoUpdateViewHierarchy(false);
        mVideoSizeListener = new VideoSizeListener();
        TextureView textureView = (TextureView) getView();
        // This listener creates and tears down the player as the view's surface comes and goes.
        textureView.setSurfaceTextureListener(new VideoSurfaceTextureListener());
        setAutoUpdateViewVisibility(false);
        mPlayerReady = new SharedBoolean(SharedBoolean.MODE_ALL_TRUE);
        // Both keys start false. Each is set to true only by its own event.
        mPlayerReady.set("prepared", false);
        mPlayerReady.set("surface", false);
    }

    /**
     * Sets automatic resizing of this video component to the size of the video frame.
     * Disables auto size to fit.
     * @param auto Whether to automatically resize to the video frame.
     */
    public void setAutoSizeToVideo(boolean auto) {
        mAutoSizeToVideo = auto;
        // Clearing the fit sizes stops a later setAutoSizeToVideo(false) from reviving an earlier
        // fit setting.
        mAutoSizeToFitWidth = 0;
        mAutoSizeToFitHeight = 0;
    }

    /**
     * Auto resizes to a specified size with a specific scaling mode, keeping the video aspect
     * ratio. In Overflow mode the largest scaling factor is selected. In Fit mode the smallest
     * scaling factor is selected.
     * Set fitWidth and fitHeight to 0 to disable auto size to fit.
     * @param fitWidth Width of video to fit.
     * @param fitHeight Height of video to fit.
     * @param overflow If true, Overflow mode is used. If false, Fit mode is used.
     */
    public void setAutoSizeToFit(float fitWidth, float fitHeight, boolean overflow) {
        mAutoSizeToVideo = false;
        mAutoSizeToFitWidth = fitWidth;
        mAutoSizeToFitHeight = fitHeight;
        mAutoSizeToFitOverflow = overflow;
    }

    /**
     * Sets automatic resizing of this video component, scaling the video frame to the
     * specified width.
     * Set fitSize to 0 to disable auto size to fit.
     * @param fitSize Width of video to fit.
     */
    public void setAutoSizeToFitWidth(float fitSize) {
        // Overflow mode is needed here. With height 0 the height scale is 0, so Fit mode (min)
        // would always pick 0. Example: fitSize 640 on a 1280x720 video gives scales 0.5 and 0;
        // the max is 0.5, so the size is 640x360.
        setAutoSizeToFit(fitSize, 0, true);
    }

    /**
     * Sets automatic resizing of this video component, scaling the video frame to the
     * specified height.
     * Set fitSize to 0 to disable auto size to fit.
     * @param fitSize Height of video to fit.
     */
    public void setAutoSizeToFitHeight(float fitSize) {
        // Overflow mode for the same reason as setAutoSizeToFitWidth: the zero width scale must
        // lose to the height scale.
        setAutoSizeToFit(0, fitSize, true);
    }

    /**
     * Sets whether or not the video should start over again when it reaches the end.
     * @param looping True to replay when the video has ended, false to do it only once.
     */
    public void setLooping(boolean looping) {
        synchronized (mMediaPlayerLock) {
            // Stored so that a player created later by createPlayer picks it up.
            mLooping = looping;
            if (mMediaPlayer != null) {
                mMediaPlayer.setLooping(mLooping);
            }
        }
    }

    /**
     * Changes the volume for the video.
     * Only works when the media player has been initialized.
     * Volume range is between 0.0 (silence) and 1.0 (full volume).
     * @param volume The volume to set.
     */
    public void setVolume(float volume) {
        synchronized (mMediaPlayerLock) {
            if (mMediaPlayer != null) {
                // The volume is not stored, so a player created later starts at its default
                // volume.
                mMediaPlayer.setVolume(volume, volume);
            }
        }
    }

    /**
     * Starts the video component by adding the TextureView and initializing a new player.
     */
    public void start() {
        addViewToHierarchy();
        // The player is created here right away. If the surface arrives later,
        // onSurfaceTextureAvailable only attaches it to this player.
        createPlayer();
    }

    /**
     * Stops the video component by removing the TextureView and releasing an initialized player.
     */
    public void stop() {
        // The player is released before its TextureView is removed.
        destroyPlayer();
        removeViewFromHierarchy();
    }

    /**
     * Resumes a paused video.
     */
    public void resume() {
        synchronized (mMediaPlayerLock) {
            // Readiness is required, so resuming before preparation or before the surface is
            // available does nothing.
            if (mMediaPlayer != null && mPlayerReady.get()) {
                mMediaPlayer.start();
                mPlaying = true;
            }
        }
    }

    /**
     * Pauses a playing video.
     */
    public void pause() {
        synchronized (mMediaPlayerLock) {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                mPlaying = false;
            }
        }
    }

    /**
     * Returns whether or not this video is playing.
     * @return whether or not this video is playing
     */
    public boolean isPlaying() {
        // Reflects only the calls made through this component, and is read without the lock.
        return mPlaying;
    }

    private void createPlayer() {
        synchronized (mMediaPlayerLock) {
            if (mUrl != null) {
                // Start video with URL
                mMediaPlayer = new MediaPlayer();
                try {
                    // On failure the error is logged and the player is left unprepared. "prepared"
                    // then stays false and startPlayer never starts it.
                    mMediaPlayer.setDataSource(mUrl);
                } catch (Exception e) {
                    Logx.e(e);
                    return;
                }
                mMediaPlayer.setLooping(mLooping);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeListener);
                // For URLs, preparation runs asynchronously; onPrepared sets "prepared" and then
                // tries to start.
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayerReady.set("prepared", true);
                        startPlayer();
                    }
                });
            } else if (mRawResId != NOT_SET) {
                // Start video with raw resource
                mMediaPlayer =
                        MediaPlayer.create(getScene().getContext(), mRawResId);
                // MediaPlayer.create returns an already prepared player, or null on failure.
                // "prepared" is set either way.
                mPlayerReady.set("prepared", true);
                // Null means the resource could not be loaded; the surface callback checks for
                // this as well.
                if (mMediaPlayer != null) {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeListener);
                    mMediaPlayer.setLooping(mLooping);
                }
            }
        }
    }

    /**
     * Called after each readiness key is set. It starts playback only if a player exists and get()
     * is true.
     */
    private void startPlayer() {
        synchronized (mMediaPlayerLock) {
            if (mMediaPlayer != null && mPlayerReady.get()) {
                mMediaPlayer.start();
                mPlaying = true;
            }
        }
        // Listeners are notified after the lock is released.
        if (mPlaying) {
            // The listener count is read once, before the loop.
            int nbrListeners = mListeners != null ? mListeners.size() : 0;
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onVideoStarted(this);
            }
        }
    }

    private void destroyPlayer() {
        synchronized (mMediaPlayerLock) {
            if (mMediaPlayer != null) {
                // The surface is detached before the player is released.
                mMediaPlayer.setSurface(null);
                mMediaPlayer.release();
                mMediaPlayer = null;
                // Both keys are reset, so a new player must be prepared and given a surface again
                // before it can start.
                mPlayerReady.setAll(false);
                mPlaying = false;
            }
        }
    }

    /**
     * Gets the media player managed by this component.
     * @return the media player, or null if the player isn't started.
     */
    public MediaPlayer getMediaPlayer() {
        synchronized (mMediaPlayerLock) {
            return mMediaPlayer;
        }
    }

    /**
     * Adds a video listener.
     * @param listener The listener to add.
     */
    public void addListener(Listener listener) {
        if (mListeners == null) {
            // Created lazily. Listeners are kept in insertion order, and duplicates are not
            // filtered.
            mListeners = new ArrayList<VideoComponent.Listener>(2);
        }
        mListeners.add(listener);
    }

    /**
     * Removes a video listener.
     * @param listener The listener to remove.
     */
    public void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void onRemovedFromScene(Scene scene) {
        TextureView.SurfaceTextureListener surfaceListener =
                ((TextureView) getView()).getSurfaceTextureListener();
        ((TextureView) getView()).setSurfaceTextureListener(null);
        // The surface listener was cleared first so that later surface callbacks no longer reach
        // this component; then the player is released.
        destroyPlayer();
        if (surfaceListener instanceof VideoSurfaceTextureListener) {
            VideoSurfaceTextureListener videoListener = (VideoSurfaceTextureListener) surfaceListener;
            if (videoListener.mSurface != null) {
                videoListener.mSurface.release();
                videoListener.mSurface = null;
            }
        }
        super.onRemovedFromScene(scene);
    }

    protected class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight) {
            // Auto size to video takes precedence over the fit sizes.
            if (mAutoSizeToVideo) {
                setSize(videoWidth, videoHeight);
            } else if (mAutoSizeToFitWidth > 0 || mAutoSizeToFitHeight > 0) {
                // A zero fit size yields a zero scale for that side. Example: fit 400x400 on a
                // 1600x900 video gives 0.25 and about 0.444. Overflow picks 0.444 (about 711x400);
                // Fit picks 0.25 (400x225).
                float widthScale = mAutoSizeToFitWidth / videoWidth;
                float heightScale = mAutoSizeToFitHeight / videoHeight;

                float scaleFactor;
                if (mAutoSizeToFitOverflow) {
                    scaleFactor = Math.max(widthScale, heightScale);
                } else {
                    scaleFactor = Math.min(widthScale, heightScale);
                }

                // don't resize if infinite or not a number
                if (!Float.isInfinite(scaleFactor) && !Float.isNaN(scaleFactor)) {
                    // A zero video dimension gives an infinite scale, or NaN for 0/0, and the size
                    // is left unchanged.
                    setSize(videoWidth * scaleFactor, videoHeight * scaleFactor);
                }
            }

            // Listeners hear of every size change, whether or not the component resized.
            int nbrListeners = mListeners != null ? mListeners.size() : 0;
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onVideoSizeChanged(VideoComponent.this, videoWidth, videoHeight);
            }
        }
    }

    protected class VideoSurfaceTextureListener implements TextureView.SurfaceTextureListener {
        private Surface mSurface;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Wraps the texture in a Surface, which is released in onSurfaceTextureDestroyed.
            mSurface = new Surface(surface);
            synchronized (mMediaPlayerLock) {
                // Creates a player when start() has not, or after the previous one was destroyed.
                if (mMediaPlayer == null) {
                    createPlayer();
                }
                // The player may still be missing if the raw resource could not be loaded
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(mSurface);
                }
            }

            int nbrListeners = mListeners != null ? mListeners.size() : 0;
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onVideoAvailable(VideoComponent.this);
            }

            // "surface" is set after the listeners run; startPlayer then tries to begin playback.
            mPlayerReady.set("surface", true);
            startPlayer();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Nothing to do here
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is released before the Surface it draws into.
            destroyPlayer();
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }

            int nbrListeners = mListeners != null ? mListeners.size() : 0;
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onVideoUnavailable(VideoComponent.this);
            }

            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Nothing to do here
        }
    }

    /**
     * Video listener.
     */
    public interface Listener {
        /**
         * Video surface is available.
         * @param video The source video component.
         */
        void onVideoAvailable(VideoComponent video);

        /**
         * Video surface is unavailable.
         * @param video The source video component.
         */
        void onVideoUnavailable(VideoComponent video);

        /**
         * Video has started playing.
         * @param video The source video component.
         */
        void onVideoStarted(VideoComponent video);

        /**
         * Video size has changed.
         * @param video The source video component.
         * @param videoWidth The new video width.
         * @param videoHeight The new video height.
         */
        void onVideoSizeChanged(VideoComponent video, int videoWidth, int videoHeight);

        /**
         * Abstract interface implementation for use as base for classes interested in video events.
         */
        public abstract class Adapter implements Listener {
            @Override
            public void onVideoAvailable(VideoComponent video) { }
            @Override
            public void onVideoUnavailable(VideoComponent video) { }
            @Override
            public void onVideoStarted(VideoComponent video) { }
            @Override
            public void onVideoSizeChanged(VideoComponent video, int videoWidth, int videoHeight) { }
        }
    }
}
