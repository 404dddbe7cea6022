// Stand-in for the sign-in library's OAuth server error, so that OAuthResponseHandler compiles.
package com.draratro.snei.np.android.common.oauth.exception;

public class VersaServerException extends Exception {
}
