/*
 * Builds a vertical strip of icons, one per filter from the controller's filter list, over a
 * backdrop of colour 0 at alpha 0.6. The constructor creates the background and the content
 * container, then fills the container once. layout sizes the bar to the given dimensions and
 * centres the content and background vertically on the parent. It then stacks the icons top to
 * bottom in filter order.
 */
package com.velnenor.entrance.detailview;

import com.velnenor.entrance.data.EntranceController;
import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Utils;

import java.util.ArrayList;

/**
 * Semi transparent bar containing icons representing available filters on the EntranceView.
 */
public class BookmarkBar extends Component {

    private final EntranceController mController;
    private Rectangle mBackground;
    private Component mContent;

    /**
     * Default constructor.
     */
    public BookmarkBar(Scene scene, EntranceController controller) {
        super(scene);
        mController = controller;

        // The backdrop is drawn behind the icons because it is added as a child before mContent.
        mBackground = new Rectangle(scene, Utils.ColorUtils.setAlpha(0, 0.6f));
        addChild(mBackground);

        mContent = new Component(scene);
        addChild(mContent);
        populateContent();
    }

    /**
     * Add icon representation for each {@link PromoFilter} to {@link #mContent}.
     */
    private void populateContent() {
        ArrayList<PromoFilter> filters = mController.getFilterList();

        // Icon ids are collected in filter order, which is the order the images are added and
        // later stacked.
        ArrayList<Integer> iconIds = new ArrayList<Integer>();
        for (PromoFilter filter : filters) {
            iconIds.add(filter.getIconId());
        }

        for (int iconId : iconIds) {
            Image child = new Image(getScene(), iconId);
            child.cacheBitmapIfAbsent();
            child.setId(iconId);
            mContent.addChild(child);
            // Padding is half the gap between a fixed xdpi(150) slot and the icon height; for
            // example, a 150 slot and a 90 icon give 30.
            float padding = (EntranceUiUtils.xdpi(150f) - child.getHeight()) * 0.5f;
            child.setPadding(padding);
        }
    }

    @Override
    public void layout(float fullWidth, float fullHeight) {
        setSize(fullWidth, fullHeight);

        mContent.setSizeToParent();
        Layouter.place(mContent, Float.MIN_VALUE, 0.5f, getParent(), Float.MIN_VALUE, 0.5f);

        // The background spans the bar's width but the whole scene height, not just the bar's
        // height.
        mBackground.setSize(getWidth(), getScene().getHeight());
        Layouter.place(mBackground, Float.MIN_VALUE, 0.5f, getParent(), Float.MIN_VALUE, 0.5f);

        Component prevChild = null;
        // The first icon's top-centre goes to the content's top-centre, and each later icon's
        // top-centre goes to the previous icon's bottom-centre, giving a centred column.
        for (int i = 0; i < mContent.getNbrChildren(); i++) {
            Component child = mContent.getChild(i);
            if (prevChild != null) {
                Layouter.place(child, 0.5f, 0f, prevChild, 0.5f, 1f);
            } else {
                Layouter.place(child, 0.5f, 0f, mContent, 0.5f, 0f);
            }
            prevChild = child;
        }
    }
}
