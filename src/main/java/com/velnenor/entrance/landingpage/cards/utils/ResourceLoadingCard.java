package com.velnenor.entrance.landingpage.cards.utils;

/**
 * Classes implementing this interface allow their resources to be loaded
 * and unloaded.
 */
public interface ResourceLoadingCard {

    /**
     * Tell the card to load its resources
     * @param resourcesLoadedCallback the callback to report loading is done to
     */
    void loadResources(CardListCardResourceLoader.ResourcesLoadedCallback resourcesLoadedCallback);

    /**
     * Tell the card to unload its resources
     */
    void unloadResources();

    /**
     * Get size of resources in bytes
     * @return size in bytes
     */
    long getResourcesSizeBytes();

    /**
     * Abort the loading of resources
     */
    void abortLoadOfResources();

}
