package com.velnenor.entrance.sdk.internal;

import android.content.Context;

import com.velnenor.entrance.sdk.data.EntranceCard;
import com.velnenor.entrance.sdk.internal.model.Filter;
import com.velnenor.entrance.sdk.internal.model.FilterConfig;
import com.velnenor.entrance.sdk.internal.storage.ContentProviderStorage;
import com.velnenor.entrance.sdk.internal.updatecenter.UpdateCenterListProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * <p>
 * The CardProvider class provides all the cards available
 * 
 */
public class CardProvider {

	private final ContentProviderStorage mLocalStorage;
	private final UpdateCenterListProvider mUCProvider;
	private final Context mContext;

	public CardProvider(Context context) {
		mContext = context;
		mLocalStorage = DataSources.localStorage(context);
		mUCProvider = DataSources.updateCenter(context);
	}

	/**
	 * Gets all the cards on the filter with the given identifier.
	 * 
	 * @param filterId
	 *            The identifier of the filter to get Cards from.
	 */
	public List<EntranceCard> getCards(String filterId) {
		// An unknown id yields an empty immutable list rather than null.
		Filter filter = getFilter(filterId);
		return filter == null ? Collections.<EntranceCard>emptyList() :
				getCards(filter);
	}

	/**
	 * A little helper function returning the cards of a filter
	 */
	private List<EntranceCard> getCards(Filter filter) {
		return filter.getCards();
	}

	/**
	 * Gets the filter object that contains the filter cards
	 * 
	 * @param filterId
	 *            The filter ID
	 */
	private Filter getFilter(String filterId) {
		// The filter config is reread from storage on every call. The first filter whose id
		// matches wins, so later duplicates are never returned. filterId must not be null, because
		// equals is called on it.
		FilterConfig filterConfig = mLocalStorage.getFilterConfig();
		for (Filter f : filterConfig.getFilters()) {
			if (filterId.equals(f.getId())) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Gets and returns a list of cards that are available
	 */
	public List<EntranceCard> getCards() {
		// Cards are collected in filter order with no de-duplication, so a card held by two
		// filters appears twice.
		List<EntranceCard> ret = new ArrayList<EntranceCard>();
		
		FilterConfig filterConfig = mLocalStorage.getFilterConfig();
		for (Filter filter : filterConfig.getFilters()) {
			ret.addAll(filter.getCards());
		}

		return ret;
	}
}
