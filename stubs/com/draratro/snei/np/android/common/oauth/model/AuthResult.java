// Stand-in for the sign-in library's OAuth result of an authorization redirect, so that
// OAuthResponseHandler compiles.
package com.draratro.snei.np.android.common.oauth.model;

import android.net.Uri;

public abstract class AuthResult {

    protected final Uri mUri;

    protected AuthResult(Uri uri) {
        mUri = uri;
    }
}
