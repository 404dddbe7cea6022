/*
 * Builds a landing-page card that arranges MediaGridItem children on a grid computed by a
 * MediaGridCardLayout, with an optional title strip, title logo and "more" button. The constructor
 * assembles the title, buttons and the items container. onLayout stores the rounded card size and
 * then lays out, places and, for bidi locales, mirrors every item before updateBounds resizes the
 * content to the grid. addItem, placeItem and updateBounds reuse the width stored by the last
 * onLayout, so items added before the first layout pass are placed against a width of 0 until the
 * next pass. The title logo is fetched through a preloader resource whose image callback hands the
 * bitmap back to the scene's task queue.
 */
package com.velnenor.entrance.landingpage.cards;

import android.graphics.Bitmap;

import com.velnenor.entrance.data.PromoCard;
import com.velnenor.entrance.landingpage.LayoutChangeListener;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.mainview.CardListCard;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.mainview.WhatsNewItem;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.utils.preloader.ComponentResource;
import com.velnenor.entrance.utils.preloader.Preloader;
import com.velnenor.entrance.utils.preloader.PreloaderResource;
import com.velnenor.entrance.view.MaterialRippleButton;
import com.velnenor.entrance.view.buttons.MoreButton;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.Typed;
import com.velnenor.flix.components.util.Layouter;

public class MediaGridCard extends CardListCard implements HasCardTitle {

    public static final Object TASKS = CardListCard.class;

    /**
     * Fixed logo height, used both for the logo Image size and for the size requested from the
     * image handler.
     */
    protected static final int TITLE_LOGO_HEIGHT = EntranceUiUtils.dpi(64.0f);

    /**
     * Supplies per-index size, position and variant; it is shared by layoutItem, placeItem and
     * updateBounds.
     */
    protected MediaGridCardLayout mGridLayout;
    protected Typed.Component<MediaGridItem> mItems;
    protected CardTitle mTitle;
    protected Image mTitleLogo;
    /**
     * Rounded width from the last onLayout; every grid calculation after layout uses this value.
     */
    protected int mLayoutWidth;
    protected int mLayoutHeight;
    /**
     * Title button that covers the whole title strip; both it and the more button lead to the same
     * click handler.
     */
    protected int mRefreshAnimIndex;
    private MaterialRippleButton mTitleButton;
    private MoreButton mMoreButton;

    public MediaGridCard(Scene scene, PromoCard card,
                         MediaGridCardLayout layout, EntranceImageHandler imageHandler,
                         boolean hasTitle, boolean hasMoreButton,
                         LayoutChangeListener listener) {
        super(scene, listener);
        mGridLayout = layout;
        // The card keeps the PromoCard as its data; getData casts it back, and the "title"
        // property doubles as the component name.
        setData(card);
        String cardTitle = (String) card.getProperty("title");
        setName(cardTitle);

        // The title is inserted ahead of the content so it sits before the grid in child order.
        if (hasTitle) {
            mTitle = new CardTitle(scene);
            addChildBefore(getContent(), mTitle);
            mTitle.setText(cardTitle);
            mTitle.setBackgroundGradientEnabled(true);

            String url = (String) card.getProperty("title-logo");
            // The logo is only created when the card has a "title-logo" URL; its size is set up
            // front to the scene width by TITLE_LOGO_HEIGHT so the loaded bitmap can be fitted
            // into that box.
            if (url != null) {
                mTitleLogo = new Image(scene);
                mTitleLogo.setSize(Math.round(getScene().getWidth()), TITLE_LOGO_HEIGHT);
                mTitle.setTitleLogo(mTitleLogo);
                new CardLogoResource(mTitleLogo, url, imageHandler);
            }
        }

        // createMoreButton adds to mTitle's options container, so hasMoreButton needs hasTitle to
        // be true as well.
        if (hasMoreButton) {
            mTitleButton = createTitleButton(cardTitle, card);
            mMoreButton = createMoreButton(mTitleButton);
        }

        mItems = new Typed.Component<MediaGridItem>(scene, MediaGridItem.class);
        mItems.setName("Items");
        // Pivot at the top centre matches the grid coordinates, whose x runs from minus half the
        // width to plus half and whose y starts at 0 at the top.
        mItems.setPivotPoint(0.5f, 0f);
        // Mirroring is done explicitly in onLayout through mirrorLayout instead.
        mItems.setPreventLayoutMirroring(true);
        getContent().addChild(mItems);
        new ComponentResource(this, 1);
    }

    @Override
    public CardTitle getCardTitle() {
        return mTitle;
    }

    protected MaterialRippleButton createTitleButton(final String cardTitle, final PromoCard card) {
        // The ripple button is added straight to the card, not to the title, and onLayout
        // stretches it over the title's bounds.
        MaterialRippleButton button = new MaterialRippleButton(getScene(), -6710887);
        button.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float localX, float localY) {
                // A click is recorded in preferences and analytics before the filter or category
                // page for this PromoCard is opened.
                EntrancePreferences.registerMoreClicked();
                GaTrackingUtil.logMoreClicked(cardTitle);
                MainView mainView = MainView.getMainView(MediaGridCard.this.getScene());
                mainView.openFilterOrCategoryPage(card);
            }
        });
        addChild(button);
        return button;
    }

    protected MoreButton createMoreButton(final MaterialRippleButton titleButton) {
        MoreButton more = new MoreButton(
                getScene(), EntranceUiUtils.xdpi(300.0f),
                EntranceUiUtils.COLOR_ACCENT_MORE_BUTTON);
        more.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float localX, float localY) {
                // Forwarding a synthetic click at (0, 0) makes the more button follow exactly the
                // title button's path.
                titleButton.click(0, 0);
            }
        });
        mTitle.getOptionsContainer().addChild(more);
        // The options container is shrunk to its children after each addition so the title can lay
        // it out at its real size.
        mTitle.getOptionsContainer().setSizeToChildren();
        return more;
    }

    @Override
    protected void onLayout(float width, float height) {
        super.onLayout(width, height);
        // The sizes are stored before any item is touched because layoutItem and placeItem read
        // mLayoutWidth.
        mLayoutWidth = Math.round(width);
        mLayoutHeight = Math.round(height);
        if (mTitle != null) {
            mTitle.layout(width, height);
            Layouter.place(mTitle, 0.0f, 1.0f, getContent(), 0.0f, 0.0f);
        }

        if (mMoreButton != null) {
            Layouter.snapDescendantsToPixel(mMoreButton);
        }

        if (mTitleButton != null) {
            // Runs after the title has been laid out and placed, so the button copies its final
            // bounds.
            Layouter.setBounds(mTitleButton, mTitle);
        }

        mItems.setWidth(width);
        Layouter.placeY(mItems, 0.0f, getContent(), 0.0f);
        int itemCount = mItems.getNbrChildren();
        // Each item is first sized with its variant, then positioned; placeItem alone does not
        // size an item.
        for (int i=0; i<itemCount; i++) {
            MediaGridItem item = mItems.getChild(i);
            layoutItem(i, item);
            placeItem(i, item);
        }
        // Mirroring runs after every item has its position, so it flips final coordinates.
        if (EntranceUtils.isBidi(getScene().getContext())) {
            mirrorLayout();
        }
        updateBounds();
    }

    public void addItem(MediaGridItem item) {
        // The new item is positioned right away with the current width but keeps its size until
        // the next onLayout calls layoutItem.
        int index = mItems.addChild(item);
        placeItem(index, item);
        updateBounds();
    }

    public void layoutItem(int index, MediaGridItem item) {
        int w = mGridLayout.getItemWidth(index, mLayoutWidth);
        int h = mGridLayout.getItemHeight(index, mLayoutWidth);
        int variant = mGridLayout.getItemVariant(index);
        item.setVariant(variant);
        item.layout(w, h);
    }

    public void placeItem(int index, MediaGridItem item) {
        int width = mGridLayout.getItemWidth(index, mLayoutWidth);
        int height = mGridLayout.getItemHeight(index, mLayoutWidth);
        // Layout x and y are the cell's left and top edges; adding half the width and height turns
        // them into the cell's centre. Example with a 1000 px width, two columns and the default
        // 5% margin: column 1 has x = 25 and width 474, giving 262.
        int x = mGridLayout.getItemX(index, mLayoutWidth) + width/2;
        int y = mGridLayout.getItemY(index, mLayoutWidth) + height/2;
        item.setPosition(x, y);
    }

    public void updateBounds() {
        // The height comes from the last item's row; with no children the index is -1 and the
        // height is 0.
        mItems.setHeight(mGridLayout.getLayoutHeight(mItems.getNbrChildren()-1, mLayoutWidth));
        getContent().setSizeTo(mItems);
        // Runs after the content has been resized so the card wraps the grown or shrunk grid.
        Layouter.envelopChildren(this);
    }

    @Override
    public PromoCard getData() {
        return (PromoCard)super.getData();
    }

    public Typed.Component<MediaGridItem> getItems() {
        return mItems;
    }

    /**
     * Get the item which clickable area is on position at <code>screenY</code>
     * @param screenY The position along the y-axis
     * @return The item at that position or null if none is found.
     */
    @Override
    public Component getItemInFocus(float screenY) {
        // Only children of type WhatsNewItem inside mItems are candidates.
        return findItemInFocus(screenY, WhatsNewItem.class, mItems);
    }

    /**
     * Preloader resource that fetches the title logo when the preloader asks for it and reports
     * back once the image callback fires.
     */
    protected class CardLogoResource extends ComponentResource implements
            EntranceImageHandler.EntranceImageListener {

        private String mUrl;
        private EntranceImageHandler mImageHandler;

        public CardLogoResource(Component component, String url, EntranceImageHandler imageHandler) {
            super(component, 1);
            mUrl = url;
            mImageHandler = imageHandler;
        }

        @Override
        public void onLoadResource(Preloader preloader, PreloaderResource<Component> res) {
            // The requested size matches the box given to mTitleLogo in the card constructor.
            mImageHandler.loadImageAsync(mUrl,
                    Math.round(MediaGridCard.this.getScene().getWidth()), TITLE_LOGO_HEIGHT,
                    null, this);
        }

        @Override
        public void onUnloadResource(Preloader preloader, PreloaderResource<Component> res) {
        }

        @Override
        public void onAbortResourceLoading(Preloader preloader, PreloaderResource<Component> res) {
        }

        @Override
        public void onImageLoadedBGThread(final String requestedUrl, final EntranceImage image,
                                          final Object clientObject) {
            // The callback arrives on a background thread, so the bitmap is applied inside a task
            // posted to the scene.
            MediaGridCard.this.getScene().postTask(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = image.getBitmap();
                    if (bitmap != null) {
                        mTitleLogo.setBitmap(bitmap);
                        mTitleLogo.setSizeToFit(Math.round(MediaGridCard.this.getScene().getWidth()),
                                    TITLE_LOGO_HEIGHT, false);
                    }
                    // notifyLoaded is called even when the bitmap is null, so the preloader hears
                    // back on success and failure alike.
                    notifyLoaded(bitmap);
                    MediaGridCard.this.getScene().invalidate();
                }
            });
        }

        @Override
        public void onImageLoadedMainThread(String requestedUrl, EntranceImage image, Object client) {
        }
    }
}
