package com.velnenor.entrance.landingpage.cards.utils;

import com.velnenor.entrance.mainview.CardListCard;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.preloader.Preloader;
import com.velnenor.entrance.utils.preloader.PreloaderResource;
import com.velnenor.flix.components.Scene;

/**
 * Preloader resource that determines what resource should be loaded.
 * When loading it will call loadResources on the resource.
 * When unloading it will call unloadResources on the resource.
 * @param <T> the type of card
 */
public class CardListCardResourceLoader<T extends CardListCard & ResourceLoadingCard>
        extends PreloaderResource<T> {

    /**
     * Callback for when card has finished loading its resources.
     * @param <T> the type of containing card
     */
    public interface ResourcesLoadedCallback<T> {
        /**
         * Called when the loading is done
         */
        void reportResourcesLoaded(T owner);
    }

    /**
     * Forwards the card's completion to the preloader with the card's resource size in bytes, so
     * the card must report its size before it calls this.
     */
    private ResourcesLoadedCallback<T> mResourcesLoadedListener =
            new ResourcesLoadedCallback<T>() {
                @Override
                public void reportResourcesLoaded(T owner) {
                    notifyLoaded(owner.getResourcesSizeBytes());
                }
            };

    /**
     * Creates a card list card resource loader
     * @param resource the card to load resources for
     */
    public CardListCardResourceLoader(T resource) {
        super(resource);
    }

    @Override
    public float onCalculateResourceWeight(Preloader preloader,
            PreloaderResource<T> resource) {
        // Weight is a distance: 0 when the card's top is at or above 0 and its bottom at or below
        // 0, else the gap to 0. A card spanning Y 300 to 500 weighs 300.
        float weight = 0.0f;

        T entranceCard = resource.getItem();
        if (!entranceCard.isAddedToScene()) {
            // A card outside any scene has no position, so it gets the largest possible weight.
            weight = Float.POSITIVE_INFINITY;
        } else {
            Scene scene = entranceCard.getScene();
            float viewX = entranceCard.getWorldX(scene);
            float viewY = entranceCard.getWorldY(scene);

            float lookLeft = viewX + entranceCard.getPointX(0f);
            float lookRight = viewX + entranceCard.getPointX(1f);
            float lookTop = viewY + entranceCard.getPointY(0f);
            float lookBottom = viewY + entranceCard.getPointY(1f);

            float left = scene.getPointX(0f);
            float top = scene.getPointY(0f);
            float right = scene.getPointX(1f);
            float bottom = scene.getPointY(1f);

            // Distance
            if (lookBottom < 0f) {
                // A card ending above 0 gets the distance from 0 to its bottom: a bottom at -120
                // gives 120.
                weight = Math.abs(lookBottom);
            } else if (lookTop > 0f) {
                weight = Math.abs(lookTop);
            }

            boolean visible = lookTop <= bottom && lookBottom >= top && lookLeft <= right
                    && lookRight >= left;

            // Visibility
            if (visible) {
                // Visible cards drop below every off-screen card whose distance is under
                // EntranceUiUtils.dp(96000f).
                weight -= EntranceUiUtils.dp(96000f);
            }
        }

        return weight;
    }

    @Override
    public void onLoadResource(Preloader preloader, PreloaderResource<T> resource) {
        T item = resource.getItem();
        // Nothing is loaded for a null item, and the callback is never called.
        if (item != null) {
            item.loadResources(mResourcesLoadedListener);
        }
    }

    @Override
    public void onUnloadResource(Preloader preloader, PreloaderResource<T> resource) {
        T item = resource.getItem();
        if (item != null) {
            item.unloadResources();
        }
    }

    @Override
    public void onAbortResourceLoading(Preloader preloader, PreloaderResource<T> resource) {
        T item = resource.getItem();
        item.abortLoadOfResources();
    }

}
