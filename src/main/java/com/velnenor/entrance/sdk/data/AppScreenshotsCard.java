package com.velnenor.entrance.sdk.data;

import android.content.Context;

import com.velnenor.advancedwidget.entrance.R;

import java.util.List;

/**
 * A card presenting a list of screenshots.
 */
public class AppScreenshotsCard extends ImageListCard {

    /**
     * Constructor.
     * Creates a card containing an arbitrary number of images.
     *
     * @param images
     *            A list of ImageReferences to load and show.
     */
    public AppScreenshotsCard(List<ImageReference> images) {
        super(images);
    }

    @Override
    public String getName(Context context) {
        // Ignores any name kept in Card, so this card's title is always the screenshots string
        // resource.
        return context.getResources().getString(R.string.card_title_screenshots);
    }
}
