/*
 * Base grid cell for MediaGridCard, whose resource, variant and data hooks do nothing or return
 * null unless a subclass overrides them.
 */
package com.velnenor.entrance.landingpage.cards;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.velnenor.entrance.data.PromoItem;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

public class MediaGridItem extends Component {

    public MediaGridItem(Scene scene) {
        super(scene);
    }

    public void loadResources() {
    }

    public void unloadResources() {
    }

    /**
     * Called by MediaGridCard.layoutItem with the cell's variant just before each layout.
     */
    public void setVariant(int variant) {
    }

    public PromoItem getItemData() {
        return null;
    }

    public Bitmap getBitmap() {
        return null;
    }

    public RectF getSourceBounds() {
        return null;
    }
}
