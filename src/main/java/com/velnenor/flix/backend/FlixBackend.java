package com.velnenor.flix.backend;

import com.velnenor.flix.components.Scene;

/**
 * This interface is to be implemented by all backends.
 */
public interface FlixBackend {

    /**
     * Invalidates a scene.
     *
     * @param scene The scene to invalidate.
     */
    void invalidate(Scene scene);

    /**
     * Invalidate a rectangle in the scene.
     *
     * @param scene  The scene.
     * @param left   Left side of the area to be invalidated.
     * @param top    Top side of the area to be invalidated.
     * @param right  Right side of the area to be invalidated.
     * @param bottom Bottom side of the area to be invalidated.
     */
    void invalidate(Scene scene, int left, int top, int right, int bottom);

    /**
     * Checks if the scene needs to be invalidated.
     * In the backend this should use a dirty flag
     * that can be checked here, to see if the scene should be
     * invalidated (for example during the next frame).
     *
     * @param scene The scene that needs invalidation.
     * @return True if scene needs invalidation, otherwise false.
     */
    boolean needsInvalidate(Scene scene);

    /**
     * Post a runnable in the backend
     *
     * @param scene    The scene posting the runnable.
     * @param runnable The runnable to be posted.
     */
    void postRunnable(Scene scene, Runnable runnable);

    /**
     * Post a runnable in the backend after a delay.
     *
     * @param scene    The scene posting the runnable.
     * @param runnable The runnable to be posted.
     * @param delay    Time to wait before posting.
     */
    void postRunnableDelayed(Scene scene, Runnable runnable, long delay);

    /**
     * Removes a runnable posted by a scene from the backend.
     *
     * @param scene    The scene that posted the runnable.
     * @param runnable The runnable to remove.
     */
    void removeRunnable(Scene scene, Runnable runnable);

}
