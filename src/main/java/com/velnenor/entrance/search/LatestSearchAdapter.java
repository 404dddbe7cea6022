/*
 * Keeps a most-recent-first list of past search strings in shared preferences as a JSON array and
 * offers the newest matches as suggestions through a Filter. The constructor loads the stored
 * list, add() moves a string to the front, trims the list and writes it back, and the filter's
 * background pass builds the list that getView reads after publishResults swaps it in. The stored
 * list is locked during both add and filtering because filtering runs off the main thread.
 */
package com.velnenor.entrance.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnenor.advancedwidget.entrance.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LatestSearchAdapter extends BaseAdapter implements Filterable {

    private static String SEARCH_PREFERENCES = "SearchPrefs";
    private static String LATEST_SEARCHES_KEY = "searches";
    /**
     * Caps on what is persisted versus what one filter pass returns.
     */
    private static int MAX_STORED_RESULTS = 100;
    private static int MAX_SHOWN_RESULTS = 5;

    private LinkedList<String> mSearches;
    private List<String> mFiltered;
    private ContainsFilter mFilter = new ContainsFilter();
    private LayoutInflater mInflater;
    private SharedPreferences mSearchPrefs;
    private Gson mGson = new Gson();

    public LatestSearchAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mSearchPrefs = context.getSharedPreferences(SEARCH_PREFERENCES, Context.MODE_PRIVATE);

        // Any parse failure clears every key in this preference file and starts with an empty
        // history, so bad JSON cannot keep failing construction.
        try {
            String json = mSearchPrefs.getString(LATEST_SEARCHES_KEY, "[]");
            List<String> searches = mGson.fromJson(json, new TypeToken<List<String>>(){}.getType());
            mSearches = new LinkedList<String>(searches);
        } catch (Exception e) {
            mSearchPrefs.edit().clear().apply();
            mSearches = new LinkedList<String>();
        }
        // Nothing is shown until the filter has run once.
        mFiltered = Collections.emptyList();
    }

    public void add(String search) {
        search = search.trim();
        String json;
        synchronized (mSearches) {
            // Removing the existing copy first keeps entries unique: adding "cats" to [dogs, cats]
            // gives [cats, dogs], not a duplicate.
            mSearches.remove(search);
            mSearches.addFirst(search);
            while (mSearches.size() > MAX_STORED_RESULTS) {
                mSearches.removeLast();
            }
            // Serialized inside the lock so the JSON matches the list exactly as this add left it,
            // even if a filter pass runs at the same time.
            json = mGson.toJson(mSearches);
        }
        mSearchPrefs.edit().putString(LATEST_SEARCHES_KEY, json).apply();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFiltered.size();
    }

    @Override
    public Object getItem(int index) {
        return mFiltered.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        TextView latestSearch;
        if (convertView instanceof TextView) {
            latestSearch = (TextView)convertView;
        } else {
            latestSearch = (TextView)mInflater.inflate(R.layout.latest_search_item, null);
        }
        latestSearch.setText(mFiltered.get(index));
        return latestSearch;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ContainsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> queries = new ArrayList<String>(MAX_SHOWN_RESULTS);
            synchronized (mSearches) {
                if (constraint != null) {
                    // LITERAL matches the typed text as plain characters rather than a regex, and
                    // CASE_INSENSITIVE lets "Cat" find "wildcats"; a null constraint yields an
                    // empty list.
                    Pattern pattern = Pattern.compile(constraint.toString(),
                            Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
                    Iterator<String> allQueries = mSearches.iterator();
                    // Walking from the front means the five newest matches win.
                    while (allQueries.hasNext() && queries.size() < MAX_SHOWN_RESULTS) {
                        String query = allQueries.next();
                        Matcher matcher = pattern.matcher(query);
                        if (matcher.find()) {
                            queries.add(query);
                        }
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.count = queries.size();
            results.values = queries;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread, so getCount, getItem and getView read a finished list
            // rather than one still being built.
            mFiltered = (List<String>)results.values;
            notifyDataSetChanged();
        }
    }
}
