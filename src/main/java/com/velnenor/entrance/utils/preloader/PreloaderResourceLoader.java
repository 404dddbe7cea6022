/*
 * Callbacks that a Preloader calls for each resource: estimating its size, computing its weight,
 * and loading, unloading or aborting it. An implementation must call notifyLoaded on the resource
 * when a load finishes. Adapter gives every callback an empty default, so subclasses override only
 * what they need. PreloaderResource extends Adapter so a resource can act as its own loader.
 */
package com.velnenor.entrance.utils.preloader;

public interface PreloaderResourceLoader<Item> {

    // ---------------------------------------------------------------------------------------------

    public int onEstimateLoadedSizeBytes(Preloader preloader, PreloaderResource<Item> resource);

    public float onCalculateResourceWeight(Preloader preloader, PreloaderResource<Item> resource);

    // ---------------------------------------------------------------------------------------------

    /**
     * Loads resource. Call resource.notifyLoaded() when done.
     *
     * @param preloader Preloader
     * @param resource Resource
     */
    public void onLoadResource(Preloader preloader, PreloaderResource<Item> resource);

    /**
     * Unloads resource.
     *
     * @param preloader Preloader
     * @param resource Resource
     */
    public void onUnloadResource(Preloader preloader, PreloaderResource<Item> resource);

    /**
     * Aborts loading of resource.
     *
     * @param preloader Preloader
     * @param resource Resource
     */
    public void onAbortResourceLoading(Preloader preloader, PreloaderResource<Item> resource);

    // ---------------------------------------------------------------------------------------------

    public abstract static class Adapter<Item> implements PreloaderResourceLoader<Item> {

        /**
         * Reports a zero size estimate unless a subclass overrides it.
         */
        @Override
        public int onEstimateLoadedSizeBytes(Preloader preloader, PreloaderResource<Item> resource) {
            return 0;
        }

        @Override
        public float onCalculateResourceWeight(Preloader preloader, PreloaderResource<Item> resource) {
            return 0;
        }

        /**
         * Loads nothing by default. PreloaderResource overrides this to report completion at once.
         */
        @Override
        public void onLoadResource(Preloader preloader, PreloaderResource<Item> resource) {
        }

        @Override
        public void onUnloadResource(Preloader preloader, PreloaderResource<Item> resource) {
        }

        @Override
        public void onAbortResourceLoading(Preloader preloader, PreloaderResource<Item> resource) {
        }

    }

}
