// Stand-in for the sign-in library's OAuth result carried in a URI's fragment, so that
// OAuthResponseHandler compiles.
package com.draratro.snei.np.android.common.oauth.model;

import android.net.Uri;

public class FragmentAuthResult extends AuthResult {

    public FragmentAuthResult(Uri uri) {
        super(uri);
    }
}
