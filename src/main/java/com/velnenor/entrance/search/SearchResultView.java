/*
 * A search results page for one content type: it runs the query on a background task, shows a
 * progress bar meanwhile, then shows either a list of hits or a message in the empty view.
 * search() decides whether a new task is needed by comparing the query with the last one that
 * produced a result and with the one in flight, and the task's onPostExecute fills the list and
 * records the finished query. Adapters that arrive while the page is hidden are held back and
 * attached once it becomes visible. setDataHandler and setContentType must be called before
 * search().
 */
package com.velnenor.entrance.search;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.EntranceDataHandler;
import com.velnenor.entrance.data.PromoCategory;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.sdk.data.SearchStatus;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.flix.debug.Logx;
import com.velnenor.flix.util.Utils;

import java.util.ArrayList;

public class SearchResultView extends RelativeLayout {

    private static final boolean DEBUG = true;

    private ListView mListView;
    private TextView mEmptyView;
    private ProgressBar mProgress;

    private PromoItem.ContentType mContentType;
    private EntranceDataHandler mDataHandler;
    private String mQueryForCurrentResult;
    private SearchTask mCurrentSearch;
    private String mNoResultString;

    private ListAdapter mAdapter;
    /**
     * True while mAdapter waits to be attached because the page was not visible when results
     * arrived.
     */
    private boolean mAdapterNotSet = false;

    public SearchResultView(Context context) {
        super(context);
    }

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = (ListView) findViewById(android.R.id.list);
        // An unselectable blank footer as tall as the navigation bar, so the last rows can scroll
        // out from under it.
        View footerView = new View(mListView.getContext());
        footerView.setMinimumHeight(Utils.getNavigationBarHeight());
        mListView.addFooterView(footerView, null, false);
        mEmptyView = (TextView) findViewById(R.id.empty);
        mListView.setEmptyView(mEmptyView);
        mNoResultString = getResources().getString(R.string.search_could_not_find);
        mProgress = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Finishes a setListAdapter call made while the page was hidden.
        if (visibility == View.VISIBLE && mAdapterNotSet) {
            mListView.setAdapter(mAdapter);
            mAdapterNotSet = false;
        }
    }

    public void setDataHandler(EntranceDataHandler dataHandler) {
        mDataHandler = dataHandler;
    }

    public void setContentType(PromoItem.ContentType contentType) {
        mContentType = contentType;
    }

    /**
     * Returns true when it started a task or showed the no-Wi-Fi message, and false when the query
     * is empty, already shown or already being fetched.
     */
    public boolean search(String query, boolean showNoWifiMessage, int stackDepth,
            EntranceImageHandler imageHandler) {
        boolean newSearch = false;
        // The old results and the recorded query are dropped first, so the page shows nothing
        // stale while the new search runs.
        if (!query.isEmpty() && !query.equals(mQueryForCurrentResult)) {
            mEmptyView.setText("");
            mListView.setAdapter(EMPTY_ADAPTER);
            mAdapterNotSet = false;
            mQueryForCurrentResult = null;
            // With no Wi-Fi, no task starts and mQueryForCurrentResult stays cleared, so the
            // same query is tried again on the next call.
            if (showNoWifiMessage && !EntranceUtils.isWifiConnected(getContext())) {
                if (mCurrentSearch != null) {
                    mCurrentSearch.cancel(true);
                    mCurrentSearch = null;
                    mProgress.setVisibility(View.INVISIBLE);
                }
                mEmptyView.setText(getContext().getResources()
                        .getString(R.string.no_wifi_network_text_main_view));
                newSearch = true;
            } else {
                mProgress.setVisibility(View.VISIBLE);
                if (DEBUG) {
                    Logx.d("Starting search: " + mContentType);
                }
                // A task already running for the same query is left to finish, so repeated calls
                // for it start only one task.
                if (mCurrentSearch != null && mCurrentSearch.mQuery.equals(query)) {
                    if (DEBUG) {
                        Logx.d("Ongoing same search, nothing done.");
                    }
                } else {
                    if (mCurrentSearch != null) {
                        if (DEBUG) {
                            Logx.d("Canceling ongoing search, replaced by this one.");
                        }
                        mCurrentSearch.cancel(true);
                    }
                    // The thread pool lets searches in several pages run at once instead of
                    // queueing on the serial default executor.
                    mCurrentSearch = new SearchTask(query, this, stackDepth, imageHandler);
                    mCurrentSearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    newSearch = true;
                }
            }
        } else {
            if (DEBUG) {
                Logx.d("Same search as last one or empty search. Nothing done");
            }
        }
        return newSearch;
    }

    /**
     * Shared adapter with no rows; setting it clears the list so the empty view and its message
     * show.
     */
    public static final ListAdapter EMPTY_ADAPTER = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 0;
        }
    };

    /**
     * Defers attaching while the page is hidden; onVisibilityChanged completes it.
     */
    private void setListAdapter(ListAdapter listAdapter) {
        mAdapter = listAdapter;
        if (getVisibility() == View.VISIBLE) {
            mListView.setAdapter(listAdapter);
            mAdapterNotSet = false;
        } else {
            mAdapterNotSet = true;
        }
    }

    public ListView getListView() {
        return mListView;
    }

    public ListAdapter getListAdapter() {
        return mListView.getAdapter();
    }

    public PromoItem.ContentType getContentType() {
        return mContentType;
    }

    /**
     * Runs the data handler's search off the main thread for one query and applies the outcome on
     * the main thread, reading the outer view's data handler, empty view and progress bar
     * directly. A cancelled AsyncTask does not reach onPostExecute, so a replaced search cannot
     * overwrite newer results.
     */
    private class SearchTask extends AsyncTask<Void, Void, Pair<SearchStatus, ArrayList<PromoCategory>>> {

        private final String mQuery;
        private final int mStackDepth;
        private final PromoItem.ContentType mContentType;
        private final SearchResultView mTargetView;
        private final EntranceImageHandler mImageHandler;
        private final Context mContext;

        public SearchTask(String query, SearchResultView targetView, int stackDepth,
                EntranceImageHandler imageHandler) {
            mQuery = query;
            mStackDepth = stackDepth;
            mContentType = targetView.getContentType();
            mTargetView = targetView;
            mImageHandler = imageHandler;
            // The application context is what the SearchAdapter built from the results receives.
            mContext = getContext().getApplicationContext();
        }

        @Override
        protected Pair<SearchStatus, ArrayList<PromoCategory>> doInBackground(Void... params) {
            if (DEBUG) {
                Logx.d("Executing new searchtask:" + mContentType);
            }
            return mDataHandler.search(mQuery, mContentType);
        }

        @Override
        protected void onPostExecute(Pair<SearchStatus, ArrayList<PromoCategory>> result) {
            SearchStatus status = result.first;
            if (DEBUG) {
                Logx.d("Search finished for: " + mTargetView.getContentType() + ": " + status.get());
            }

            // OK, NO_RESULT and SERVER_ERROR all record the query, so repeating it does nothing;
            // NO_NETWORK does not, so the same query runs again on the next call.
            if (status.get() == SearchStatus.StatusCode.OK) {
                ListAdapter adapter = new SearchAdapter(mContext, mStackDepth, mImageHandler, result.second);

                mTargetView.setListAdapter(adapter);
                mQueryForCurrentResult = mQuery;
            } else if (status.get() == SearchStatus.StatusCode.NO_RESULT) {
                mTargetView.setListAdapter(EMPTY_ADAPTER);
                // The no-result string is a format that takes the query as its argument.
                mEmptyView.setText(String.format(mNoResultString, mQuery));
                mQueryForCurrentResult = mQuery;
            } else if (status.get() == SearchStatus.StatusCode.SERVER_ERROR) {
                mTargetView.setListAdapter(EMPTY_ADAPTER);
                mEmptyView.setText(mContext.getResources().getString(R.string.search_server_error));
                mQueryForCurrentResult = mQuery;
            } else if (status.get() == SearchStatus.StatusCode.NO_NETWORK) {
                mTargetView.setListAdapter(EMPTY_ADAPTER);
                mEmptyView.setText(mContext.getResources()
                        .getString(R.string.no_network_connection));
            }
            mProgress.setVisibility(View.INVISIBLE);
            // Clearing the task lets a later search for this same query start a fresh one.
            mCurrentSearch = null;
        }
    }
}
