// Stand-in for the sign-in library's OAuth JSON response body, so that OAuthResponseHandler
// compiles; a body that is not a JSON object fails to parse.
package com.draratro.snei.np.android.common.oauth.model;

import com.draratro.snei.np.android.common.oauth.exception.OAuthResponseParserException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse {

    public JsonResponse(String body) throws OAuthResponseParserException {
        try {
            new JSONObject(body);
        } catch (JSONException e) {
            throw new OAuthResponseParserException(e);
        }
    }
}
