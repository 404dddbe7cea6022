// Stand-in for the sign-in library's OAuth result carried in a URI's query, so that
// OAuthResponseHandler compiles.
package com.draratro.snei.np.android.common.oauth.model;

import android.net.Uri;

public class QueryAuthResult extends AuthResult {

    public QueryAuthResult(Uri uri) {
        super(uri);
    }
}
