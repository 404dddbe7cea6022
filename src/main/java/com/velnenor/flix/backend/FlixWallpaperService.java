package com.velnenor.flix.backend;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.velnenor.flix.components.Scene;

/**
 * A flix implementation of the Android WallpaperService used as a backend for flix scenes in
 * live wallpapers.
 * <p/>
 * To make a new live wallpaper, create a sub class of {@link FlixWallpaperService} and
 * a sub class that should implement the abstract methods for the {@link Engine}.
 * <p/>
 * <h4>Usage</h4>
 * The flix live wallpaper uses a render thread to draw the scene. The render thread and the
 * scene are created in
 * {@link android.service.wallpaper.WallpaperService.Engine#onSurfaceCreated(SurfaceHolder)}.
 * After that the Engine will be ready to use.
 */
public abstract class FlixWallpaperService extends WallpaperService {

    /**
     * The Flix implementation of the WallpaperService's Engine.
     */
    public abstract class FlixEngine extends Engine implements FlixBackend {

        protected HandlerThread mRenderThread;

        protected Scene mScene;

        protected Handler mHandler;

        @Override
        @SuppressWarnings("checkstyle:equalshashcode")
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

            int sceneWidth = holder.getSurfaceFrame().width();
            int sceneHeight = holder.getSurfaceFrame().height();

            // Drawing runs on this dedicated thread instead of the engine's thread. It is created
            // per surface and must exist before createScene, because the scene gets this engine as
            // its backend.
            if (mRenderThread != null) {
                mRenderThread.quit();
            }
            mRenderThread = new HandlerThread("FlixWallpaperRenderThread");
            mRenderThread.start();
            Looper looper = mRenderThread.getLooper();
            // getLooper returns null only if the thread is not alive, so a null here means the
            // render thread never came up.
            if (looper == null) {
                throw new IllegalStateException("Thread looper is null.");
            }
            mHandler = new FlixHandler(looper);

            // call create scene
            mScene = createScene(FlixWallpaperService.this, this, sceneWidth, sceneHeight);
            // The subclass hook runs before the scene's own dispatch, so subclass setup is in
            // place when components receive the created event.
            onSceneCreated(mScene, sceneWidth, sceneHeight);
            mScene.dispatchSceneCreated(sceneWidth, sceneHeight);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            changeSceneSize(width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                // Requests a single frame when the wallpaper becomes visible again.
                invalidate(mScene);
            } else {
                // Drops a queued frame while hidden. Runnables posted through postRunnable stay
                // queued.
                mHandler.removeMessages(FlixHandler.MSG_INVALIDATE);
            }
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            super.onSurfaceRedrawNeeded(holder);
            // Draws synchronously on the calling thread, not through the handler, because the
            // system expects the surface to be redrawn before this callback returns.
            draw();
        }

        /**
         * Help method that does the actual drawing of engine.
         */
        @SuppressWarnings("checkstyle:equalshashcode")
        public void draw() {
            final SurfaceHolder holder = getSurfaceHolder();
            // Skips drawing while the surface is gone or before the scene exists.
            if (holder.getSurface().isValid() && mScene != null) {
                Canvas canvas = holder.lockCanvas();
                try {
                    mScene.draw(canvas);
                } finally {
                    // Unlocked in finally so the surface is released even if the scene's draw
                    // throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        @Override
        public void onDestroy() {
            // Pending draws are removed before the scene is destroyed, so no queued MSG_INVALIDATE
            // draws a destroyed scene.
            mHandler.removeMessages(FlixHandler.MSG_INVALIDATE);
            mScene.destroy();
            mRenderThread.quit();
            super.onDestroy();
        }

        @Override
        public void invalidate(Scene scene) {
            // Coalesces requests: at most one MSG_INVALIDATE is queued, so many invalidations
            // before the next draw give one frame.
            if (!mHandler.hasMessages(FlixHandler.MSG_INVALIDATE)) {
                mHandler.sendEmptyMessage(FlixHandler.MSG_INVALIDATE);
            }
        }

        @Override
        public void invalidate(Scene scene, int left, int top, int right, int bottom) {
            // The rectangle is ignored and the whole surface is redrawn.
            invalidate(scene);
        }

        @Override
        public boolean needsInvalidate(Scene scene) {
            // Always false. Redraws are driven by the queued message, not by a dirty flag.
            return false;
        }

        @Override
        public void postRunnable(Scene scene, Runnable runnable) {
            // Runnables run on the render thread. The scene argument is ignored.
            mHandler.post(runnable);
        }

        @Override
        public void postRunnableDelayed(Scene scene, Runnable runnable, long delay) {
            mHandler.postDelayed(runnable, delay);
        }

        @Override
        public void removeRunnable(Scene scene, Runnable runnable) {
            mHandler.removeCallbacks(runnable);
        }

        /**
         * Gets called when the scene has been created.
         *
         * @param scene  The newly create scene.
         * @param width  The initial scene width.
         * @param height The initial scene height.
         */
        protected abstract void onSceneCreated(Scene scene, int width, int height);

        /**
         * Gets called when the scene size has changed.
         *
         * @param scene        The scene that has changed size.
         * @param prevWidth    The previous scene width.
         * @param prevHeight   The previous scene height.
         * @param currentWidth The current scene width.
         * @param currentHeight The current scene height.
         */
        protected abstract void onSceneSizeChanged(Scene scene, int prevWidth, int prevHeight,
                int currentWidth, int currentHeight);

        /**
         * Factory method that creates the scene to use.
         *
         * @param context        The android context.
         * @param sceneBackend   The scene backend.
         * @param initialWidth   Initial scene width.
         * @param initialHeight  Initial scene height.
         * @return The created scene.
         */
        private Scene createScene(Context context, FlixBackend sceneBackend, int initialWidth,
                int initialHeight) {

            Scene scene = new Scene();
            scene.setContext(context);
            scene.setBackend(sceneBackend);
            scene.setSize(initialWidth, initialHeight);
            // The scene is positioned at its centre, truncated to int. For example, 1081 x 1920
            // gives (540, 960).
            scene.setPosition((int) (initialWidth * 0.5f), (int) (initialHeight * 0.5f));
            return scene;
        }

        /**
         * Call this when a scene size change has happened.
         *
         * @param width New scene width.
         * @param height New scene height.
         */
        private void changeSceneSize(int width, int height) {
            int prevWidth = (int) mScene.getWidth();
            int prevHeight = (int) mScene.getHeight();

            // Only a real size change is applied and reported. A surface change that keeps the
            // size, such as a format change, is a no-op.
            if (prevWidth != width || prevHeight != height) {
                mScene.setSize(width, height);
                mScene.setPosition((int) (width * 0.5f), (int) (height * 0.5f));

                // The subclass hook runs before the scene dispatch, matching the order used on
                // creation.
                onSceneSizeChanged(mScene, prevWidth, prevHeight, width, height);
                mScene.dispatchSceneSizeChanged(prevWidth, prevHeight, width, height);
            }
        }

        /**
         * Handler for the render thread.
         */
        private class FlixHandler extends Handler {
            private static final int MSG_INVALIDATE = 1;

            /**
             * Default constructor.
             */
            public FlixHandler() {
            }

            /**
             * Constructor.
             *
             * @param looper The looper to use.
             */
            public FlixHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // Any other message code is ignored.
                if (msg.what == MSG_INVALIDATE) {
                    draw();
                }
            }
        }
    }
}
