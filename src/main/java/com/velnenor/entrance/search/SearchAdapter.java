/*
 * Shows search hits as one flat list built from several categories of promo items, each row a
 * title, a subtitle and an image loaded in the background. Positions run across the categories in
 * order, so getCount sums their sizes and getItem walks them, subtracting each size. The nested
 * image helper puts a placeholder drawable that carries the requested URL and job id on the row's
 * image view, and cancels that view's earlier job when a recycled row is bound to a different URL.
 */
package com.velnenor.entrance.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.PromoCategory;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceUiUtils;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

    private static final int IMAGE_WIDTH = EntranceUiUtils.xdpi(300);
    private static final int IMAGE_HEIGHT = EntranceUiUtils.xdpi(300);

    private final Context mContext;
    private final ArrayList<PromoCategory> mCategoryLists;
    private AdapterImageHandler mAdapterImageHandler;
    private final int mStackDepth;
    private final EntranceImageHandler mImageHandler;
    private static final int[] PLACEHOLDER_PIXEL = {
            0xaa1f1f1f,
    };
    /**
     * A single-pixel bitmap shared by all rows as the placeholder while an image loads.
     */
    private static final Bitmap LOADING = Bitmap.createBitmap(PLACEHOLDER_PIXEL, 1, 1, Bitmap.Config.ARGB_8888);


    public SearchAdapter(Context context, int stackDepth,
            EntranceImageHandler imageHandler, ArrayList<PromoCategory> lists) {
        mContext = context;
        mStackDepth = stackDepth;
        mImageHandler = imageHandler;
        mCategoryLists = lists;
        mAdapterImageHandler = new AdapterImageHandler(mContext, imageHandler);
    }

    @Override
    public int getCount() {
        int count = 0;

        // Recomputed on every call, so changes to the category lists show up without extra state.
        for (PromoCategory currentList : mCategoryLists) {
            count += currentList.getItems().size();
        }
        return count;
    }

    /**
     * E.g. categories of sizes 3 and 4: position 5 passes the first 3, becomes 2 and returns the
     * third item of the second category; position 7 or more falls through to null.
     */
    @Override
    public Object getItem(int position) {
        for (PromoCategory currentList : mCategoryLists) {
            if (position < currentList.getItems().size()) {
                return currentList.getItems().get(position);
            }
            position -= currentList.getItems().size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;

        if (convertView == null) {
            result = LayoutInflater.from(mContext).inflate(R.layout.search_list_item, null);
        }

        TextView title = (TextView) result.findViewById(R.id.title);
        TextView subTitle = (TextView) result.findViewById(R.id.subtitle);
        SearchImageView image = (SearchImageView) result.findViewById(R.id.image);

        PromoItem currentItem = (PromoItem) getItem(position);

        // A null item, from a position beyond all categories, leaves the row's previous contents
        // in place.
        if (currentItem != null) {
            title.setText(currentItem.getTitle());
            // PLAYSTATION items show platform and type in place of the ordinary subtitle.
            if (currentItem.getType() == PromoItem.Type.PLAYSTATION) {
                subTitle.setText(currentItem.getPlatformAndType());
            } else {
                subTitle.setText(currentItem.getSubtitle());
            }
            mAdapterImageHandler.loadImage(currentItem.getImageUrl(ImageSize.MEDIUM), image);
        }
        return result;
    }

    private static class AdapterImageHandler {

        Context mContext;
        EntranceImageHandler mImageHandler;

        public AdapterImageHandler(Context context, EntranceImageHandler imageHandler) {
            mContext = context;
            mImageHandler = imageHandler;
        }

        public void loadImage(String imageUrl, SearchImageView imageView) {
            // Skips the load when the view's placeholder already asks for this URL, so rebinding a
            // row to the same item does not restart its request.
            if (cancelPotentialWork(imageUrl, imageView)) {
                SearchImageView.AsyncDrawable asyncDrawable = new SearchImageView.AsyncDrawable(
                        mContext.getResources(), LOADING, imageUrl);
                // The placeholder goes on first so the view already reports the new URL when the
                // load callback compares it.
                imageView.setImageDrawable(asyncDrawable);
                long imageJobId = mImageHandler.loadImageAsync(imageUrl, IMAGE_WIDTH, IMAGE_HEIGHT,
                        imageView, imageView);
                // Stored on the placeholder so a later rebind can cancel this request.
                asyncDrawable.setJobId(imageJobId);
            }
        }

        /**
         * Reads the URL and job id from the view's current drawable; for a different URL it
         * cancels the old job when that job has an id, then returns true.
         */
        public boolean cancelPotentialWork(String newReq, SearchImageView imageView) {
            if (newReq != null) {
                String existingReq = imageView.getRequestedUrl();
                if (newReq.equals(existingReq)) {
                    return false;
                } else {
                    long existingJobId = imageView.getJobId();
                    if (existingJobId != SearchImageView.AsyncDrawable.NO_ID) {
                        mImageHandler.cancelRequest(existingJobId);
                    }
                }
            }
            return true;
        }
    }
}
