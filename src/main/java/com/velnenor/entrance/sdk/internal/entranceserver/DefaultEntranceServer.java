/*
 * Fetches the entrance server's JSON documents over HTTP and turns them into model objects through
 * the inherited request factory and Gson. Synchronous getters return null when a download or parse
 * fails, while getService and getList report results and failures through handler callbacks.
 * Request values from the aggregator root are written into the shared sync context, and each
 * downloaded service that has a search link is recorded for getSearchServices, so those calls
 * should follow getAggregatorRoot and getService respectively.
 */
package com.velnenor.entrance.sdk.internal.entranceserver;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velnenor.entrance.logging.UsageLogging;
import com.velnenor.entrance.sdk.data.ActionDialogData;
import com.velnenor.entrance.sdk.data.DetailedItem;
import com.velnenor.entrance.sdk.data.FeatureConfig;
import com.velnenor.entrance.sdk.data.ItemList;
import com.velnenor.entrance.sdk.data.Link;
import com.velnenor.entrance.sdk.data.Operator;
import com.velnenor.entrance.sdk.data.OperatorLink;
import com.velnenor.entrance.sdk.data.SearchResult;
import com.velnenor.entrance.sdk.data.SearchServiceInfo;
import com.velnenor.entrance.sdk.data.SearchStatus;
import com.velnenor.entrance.sdk.internal.model.ActionDialogList;
import com.velnenor.entrance.sdk.internal.model.AggregatorRoot;
import com.velnenor.entrance.sdk.internal.model.ListId;
import com.velnenor.entrance.sdk.internal.model.Root;
import com.velnenor.entrance.sdk.internal.model.ServerList;
import com.velnenor.entrance.sdk.internal.model.Service;
import com.velnenor.entrance.sdk.internal.net.AbstractJsonServer;
import com.velnenor.entrance.sdk.internal.net.EntranceRequest;
import com.velnenor.entrance.sdk.internal.net.EntranceRequestFactory;
import com.velnenor.entrance.sdk.internal.net.EntranceResponse;
import com.velnenor.entrance.sdk.internal.net.EntranceSyncContext;
import com.velnenor.entrance.settings.EntrancePreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultEntranceServer extends AbstractJsonServer implements EntranceServer {
    private static final String LOG_TAG = "Entrance SDK";

    /**
     * Filled by getService, keyed by service id, so a later service with the same id replaces the
     * earlier entry. Synchronized, since getService runs on several download threads at once.
     * getSearchServices returns this map's live values view.
     */
    private Map<String, SearchServiceInfo> mSearchServiceInfo =
            Collections.synchronizedMap(new HashMap<String, SearchServiceInfo>());
    /**
     * The same object is handed to the request factory built in the constructor, and
     * getAggregatorRoot updates it in place with values sent by the server.
     */
    private final EntranceSyncContext mSyncContext;

    public DefaultEntranceServer(EntranceSyncContext syncContext, Gson gson) {
        super(new EntranceRequestFactory(syncContext), gson);
        mSyncContext = syncContext;
    }

    @Override
    public Root getRoot() {
        // Stays null if either the request or the JSON parse fails, since both exceptions are
        // swallowed.
        Root retVal = null;

        try {
            String url = mSyncContext.getRootUrl();
            retVal = getLinkAs(new Link(url), Root.class, false);
        } catch (IOException e) {
        } catch (JsonParseException e) {
        }
        return retVal;
    }

    @Override
    public AggregatorRoot getAggregatorRoot(Link link) {
        if (link == null) {
            return null;
        }
        AggregatorRoot root = null;
        try {
            root = getLinkAs(link, AggregatorRoot.class, false);
        } catch (IOException e) {
        } catch (JsonParseException e) {
        }

        if (root != null) {
            Map<String, String> requestValues = root.getRequestValues();
            // Each key/value pair the server returns is stored in the sync context, and the
            // device_set value is also saved in preferences; for example, device_set=A and x=1 put
            // both pairs in the context and save A.
            for (Map.Entry<String, String> entry : requestValues.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                mSyncContext.put(key, value);
                if ("device_set".equals(key)) {
                    EntrancePreferences.setDeviceSet(value);
                }
            }
        }

        return root;
    }

    @Override
    public void getService(Link link, ServiceDownloadHandler serviceHandler) {
        try {
            Service service = getLinkAs(link, Service.class, false);
            // A null service is reported through handleError with a null exception, so handlers
            // must accept null there.
            if (service != null) {
                // Only services carrying a search link are registered for search, and the entry is
                // made before the handler runs, so the handler already finds it in
                // getSearchServices.
                if (service.getSearchLink() != null) {
                    mSearchServiceInfo.put(service.getId(),
                            new SearchServiceInfo(service.getId(), service.getSearchLink()));
                }
                serviceHandler.handleService(service);
            } else {
                // No service could be loaded, report it as an error
                serviceHandler.handleError(null);
            }
        } catch (IOException e) {
            serviceHandler.handleError(e);
        } catch (JsonParseException e) {
            serviceHandler.handleError(e);
        }
    }

    @Override
    public void getList(String serviceId, Link link, ListDownloadHandler listHandler) {
        try {
            EntranceRequest request = getRequestFactory().createRequest(link, false);
            EntranceResponse response = request.get(true);
            // Both a success code and a body are required; anything else becomes an IOException
            // carrying the status code and body, which the catch below passes to handleError.
            if (response.hasSuccessStatusCode() && response.hasContent()) {
                ItemList newList = getGson().fromJson(response.getContent(),
                        ItemList.class);
                int cacheTime = response.getCacheTime();
                // Cache time is in seconds and becomes an absolute expiry in milliseconds, with
                // 1000L keeping the product in long arithmetic; for example, 300 seconds at time T
                // gives T + 300000.
                long timeStamp = System.currentTimeMillis() + cacheTime * 1000L;
                // The list id pairs the caller-given service id with the list's own id, and the
                // list keeps the request URL and the raw JSON body.
                ServerList list = new ServerList(
                        new ListId(serviceId, newList.getId()),
                        request.getUrl(),
                        timeStamp,
                        response.getContent());
                // The list type is taken from its first item only; an empty or missing item list
                // leaves the type unset.
                if (newList.getItems() != null && newList.getItems().size() > 0) {
                    list.setType(newList.getItems().get(0).getType());
                }
                listHandler.handleList(list);
            } else {
                throw new IOException("Unexpected response code: "
                        + response.getStatusCode() + "\n" + response.getContent());
            }
        } catch (IOException e) {
            listHandler.handleError(e);
        } catch (JsonParseException e) {
            listHandler.handleError(e);
        }
    }

    @Override
    public DetailedItem getDetailedItem(Link link) {
        DetailedItem item = null;
        try {
            // The detail URL is logged before the download, so a load that then fails is still
            // logged.
            UsageLogging.logLoadDetailLink(getRequestFactory().createRequest(link).getUrl());
            item = getLinkAs(link, DetailedItem.class, true);
        } catch (IOException e) {
        } catch (JsonParseException e) {
        }
        return item;
    }

    @Override
    public EntranceSyncContext getSyncContext() {
        return mSyncContext;
    }

    @Override
    public Collection<SearchServiceInfo> getSearchServices() {
        return mSearchServiceInfo.values();
    }

    @Override
    public SearchResult getSearch(Link searchService, Map<String, String[]> searchParams) {
        SearchResult results = null;
        // Status starts as NO_NETWORK and keeps that value when an IOException or
        // JsonParseException is caught, since those paths never set it.
        SearchStatus status = new SearchStatus(SearchStatus.StatusCode.NO_NETWORK);

        try {
            EntranceRequest request = getRequestFactory().createRequest(searchService, false,
                    searchParams);
            EntranceResponse response = request.get(true);
            if (response.hasSuccessStatusCode() && response.hasContent()) {
                results = getGson().fromJson(response.getContent(), SearchResult.class);
                // A parsed reply is NO_RESULT unless at least one result set has items; for
                // example, sets holding 0 and then 3 items yield OK at the second set and stop the
                // scan.
                status.set(SearchStatus.StatusCode.NO_RESULT);
                if (results.getResults() != null && results.getResults().size() != 0) {
                    for (SearchResult.ResultSet set : results.getResults()) {
                        if (set.getItems().size() > 0) {
                            status.set(SearchStatus.StatusCode.OK);
                            break;
                        }
                    }
                }
            } else {
                status.set(SearchStatus.StatusCode.SERVER_ERROR);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Problem getting search result", e);
        } catch (JsonParseException e) {
            Log.e(LOG_TAG, "Problem getting search result", e);
        }

        // The caller always gets a non-null result carrying the status, even when nothing could be
        // fetched.
        if (results == null) {
            results = new SearchResult();
        }
        results.setStatus(status);
        return results;
    }

    @Override
    public FeatureConfig getFeatureConfig(Link link) {
        FeatureConfig config = null;
        try {
            config = getLinkAs(link, FeatureConfig.class, true);
        } catch (IOException e) {
        } catch (JsonParseException e) {
        }
        return config;
    }

    @Override
    public String getAppOperator() {
        String operator = null;
        try {
            // Returns the operator's title, or null when the fetch fails or returns no body.
            Operator op = getLinkAs(new OperatorLink(), Operator.class, false);
            if (op != null) {
                operator = op.getTitle();
            }
        } catch (IOException e) {
        } catch (JsonParseException e) {
        }
        return operator;
    }

    @Override
    public List<ActionDialogData> getActionDialogs(Link link) {
        List<ActionDialogData> returnList = null;
        try {
            ActionDialogList dialogList = getLinkAs(link, ActionDialogList.class, false);
            // Null signals a failed or empty download, while an empty list means the server
            // replied without any dialogs.
            if (dialogList != null) {
                if (dialogList.getActionDialogs() != null) {
                    returnList = dialogList.getActionDialogs();
                } else {
                    returnList = new ArrayList<ActionDialogData>();
                }
            }
        } catch (IOException e) {
        } catch (JsonParseException e) {
        }
        return returnList;
    }
}
