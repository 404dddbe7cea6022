// Stand-in for the sign-in library's OAuth response-parsing error, so that OAuthResponseHandler
// compiles.
package com.draratro.snei.np.android.common.oauth.exception;

public class OAuthResponseParserException extends Exception {

    public OAuthResponseParserException(Throwable cause) {
        super(cause);
    }
}
