// Stand-in for the sign-in library's OAuth protocol error (an HTTP status and an error code), so
// that OAuthResponseHandler compiles.
package com.draratro.snei.np.android.common.oauth.exception;

public class VersaProtocolException extends Exception {

    public VersaProtocolException(int httpStatus, int errorCode) {
        this(httpStatus, errorCode, null);
    }

    public VersaProtocolException(int httpStatus, int errorCode, Throwable cause) {
        super("HTTP status " + httpStatus + ", error " + errorCode, cause);
    }
}
