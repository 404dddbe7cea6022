package com.velnenor.entrance.sdk.internal.net;

import android.net.Uri;
import android.os.Build;

import com.velnenor.entrance.sdk.data.Link;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Constructs complete URIs based on an abstract {@link com.velnenor.entrance.sdk.data.Link}
 * definition and an {@link AbstractSyncContext}.
 */
public class EntranceRequestFactory {
    private final AbstractSyncContext mSyncContext;
    private String mUserAgent;

    public EntranceRequestFactory(final AbstractSyncContext syncContext) {
        mSyncContext = syncContext;
        // The User-Agent is built once. Later changes to Client-Name, Client-Version or model in
        // the sync context are not picked up.
        createUserAgent();
    }

    private void createUserAgent() {
        final String clientName = mSyncContext.get("Client-Name");
        final String clientVersion = mSyncContext.get("Client-Version");
        final String androidVersion = Build.VERSION.RELEASE; // e.g. 4.0.3
        final String model = mSyncContext.get("model"); // e.g. XT1080
        // Missing values show up as the text null, e.g. "Foo/1.2 (Android 4.0.3; null)".
        mUserAgent = clientName + "/" + clientVersion + " (Android " + androidVersion + "; "
                + model + ")";
    }

    /**
     * Constructs and {@link EntranceRequest} from the current environment.
     * @param link The link to use to construct the request.
     * @return Returns an {@link EntranceRequest}.
     * @throws IOException In case of missing required parameters.
     */
    public EntranceRequest createRequest(final Link link) throws IOException {
        return createRequest(link, true);
    }

    /**
     * Constructs and {@link EntranceRequest} from the current environment.
     * @param link The link to use to construct the request.
     * @param useCache True if it should use the http cache, false if not.
     * @return Returns an {@link EntranceRequest}.
     * @throws IOException In case of missing required parameters.
     */
    public EntranceRequest createRequest(final Link link, final boolean useCache)
            throws IOException {
        return createRequest(link, useCache, null);
    }

    /**
     * Constructs and {@link EntranceRequest} from the current environment.
     * @param link The link to use to construct the request.
     * @param useCache True if it should use the http cache, false if not.
     * @param additionalValues An optional map of arrays with additional values that will be added
     * as query parameters if they exist in the link.
     * @return Returns an {@link EntranceRequest}.
     * @throws IOException In case of missing required parameters.
     */
    public EntranceRequest createRequest(
            final Link link, final boolean useCache, final Map<String, String[]> additionalValues)
            throws IOException {
        // A null link is reported as IOException to keep the declared contract.
        if (link == null) {
            throw new IOException("Link must not be null", new NullPointerException());
        }
        final String url = buildUrl(link, additionalValues);
        final Map<String, String> headers = buildHeaders(link);
        return new EntranceRequest(url, headers, useCache);
    }

    /**
     * User-Agent is put first, so a required or optional header of the same name replaces it. A
     * missing required header throws. A missing optional one is skipped.
     */
    protected Map<String, String> buildHeaders(final Link link) throws IOException {
        final Map<String, String> headers = new HashMap<String, String>();

        // Mandatory header with the client's version numbers.
        headers.put("User-Agent", mUserAgent);

        // Add all required headers.
        final List<String> requiredHeaders = link.getRequiredHeaders();
        for (final String header : requiredHeaders) {
            final String value = getHeaderValue(header);
            if (value == null) {
                throw new IOException("Couldn't add required header: " + header);
            }
            headers.put(header, value);
        }

        final List<String> optionalHeaders = link.getOptionalHeaders();
        for (final String header : optionalHeaders) {
            final String value = getHeaderValue(header);
            if (value != null) {
                headers.put(header, value);
            }
        }
        return headers;
    }

    /**
     * A name starting with "has-", in any case, resolves to "true" or "false" depending on whether
     * the rest of the name has a value. For example, "has-Token" gives "true" when Token is set.
     * Such names never return null, so as required headers they never throw. The header is sent
     * under the full "has-" name.
     */
    private String getHeaderValue(final String header) {
        String result;
        if (header == null) {
            result = null;
        } else if (header.toLowerCase(Locale.ENGLISH).startsWith("has-")) {
            final String realHeader = header.substring(4);
            result = Boolean.toString(getHeaderValue(realHeader) != null);
        } else {
            result = mSyncContext.get(header);
        }
        return result;
    }

    /**
     * Constructs a full URI from the given link and its parameters.
     * @param link A data structure that represent parameters in a URI.
     * @param additionalParams An optional map of arrays with additional values that will be added
     * as query parameters if they exist in the link.
     * @return A complete URI on string form.
     * @throws IOException If there are missing required parameters.
     */
    private String buildUrl(
            final Link link, final Map<String, String[]> additionalParams) throws IOException {
        // Query parameters already in the href are kept. Required parameters are appended before
        // optional ones, each in list order.
        final Uri.Builder uriBuilder = Uri.parse(link.getHref()).buildUpon();
        final List<String> requiredParams = link.getRequiredParams();
        for (final String param : requiredParams) {
            // Caller-supplied values take precedence over the sync context, and each non-null
            // entry adds its own copy of the parameter. If every entry is null, nothing is
            // appended and no exception is thrown.
            if (additionalParams != null && additionalParams.get(param) != null) {
                final String[] additionalValues = additionalParams.get(param);
                for (String paramValue : additionalValues) {
                    if (paramValue != null) {
                        uriBuilder.appendQueryParameter(param, paramValue);
                    }
                }
            } else {
                final String value = getParameterValue(param);
                if (value == null) {
                    throw new IOException("Couldn't add required parameter " + param);
                }
                uriBuilder.appendQueryParameter(param, value);
            }
        }
        // Optional parameters with no value anywhere are left out of the URI.
        final List<String> optionalParams = link.getOptionalParams();
        for (final String param : optionalParams) {
            if (additionalParams != null && additionalParams.get(param) != null) {
                final String[] additionalValues = additionalParams.get(param);
                for (String paramValue : additionalValues) {
                    if (paramValue != null) {
                        uriBuilder.appendQueryParameter(param, paramValue);
                    }
                }
            } else {
                final String value = getParameterValue(param);
                if (value != null) {
                    uriBuilder.appendQueryParameter(param, value);
                }
            }
        }
        return uriBuilder.toString();
    }

    /**
     * Parameters use the "has_" prefix with an underscore, while headers use "has-". For example,
     * "has_token" gives "true" or "false" depending on whether token is set.
     */
    private String getParameterValue(final String param) {
        String result;
        if (param == null) {
            result = null;
        } else if (param.toLowerCase(Locale.ENGLISH).startsWith("has_")) {
            final String realParam = param.substring(4);
            result = Boolean.toString(getParameterValue(realParam) != null);
        } else {
            result = mSyncContext.get(param); // Null if there are no match.
        }
        return result;
    }
}
