/*
 * Supplies one search result page per searchable content type to a ViewPager and titles each page
 * from the type's name resource. Pages are inflated lazily and cached by position, so a page the
 * pager removes comes back with its list and content type unchanged.
 */
package com.velnenor.entrance.search;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.EntranceDataHandler;
import com.velnenor.entrance.data.PromoItem;

import java.util.List;

public class SearchPagerAdapter extends PagerAdapter {
    private SparseArray<SearchResultView> mViews;
    private Context mContext;
    private EntranceDataHandler mDataHandler;
    private final List<PromoItem.ContentType> mSearchableContentTypes;

    public SearchPagerAdapter(Context context, EntranceDataHandler dataHandler) {
        super();
        mViews = new SparseArray<SearchResultView>();
        mContext = context;
        mDataHandler = dataHandler;
        // The list of types is read once, so the page count and titles stay fixed for this
        // adapter's life.
        mSearchableContentTypes = mDataHandler.getSearchableContentTypes();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getText(mSearchableContentTypes.get(position).getNameId());
    }

    @Override
    public int getCount() {
        return mSearchableContentTypes.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position);
        container.addView(view, position);
        return view;
    }

    public View getView(int position) {
        // Reusing the cached page keeps its current search results across destroy and
        // re-instantiate.
        SearchResultView view = mViews.get(position);
        if (view == null) {
            view = (SearchResultView) LayoutInflater.from(mContext).inflate(R.layout.search_result, null);
            view.setDataHandler(mDataHandler);
            view.setContentType(mSearchableContentTypes.get(position));
            mViews.put(position, view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in the cache for the next instantiateItem.
        if (mViews.get(position) != null) {
            container.removeView(mViews.get(position));
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key.
        return view == object;
    }

}
