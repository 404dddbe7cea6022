// Stand-in for the sign-in library's OAuth result checks, so that OAuthResponseHandler compiles;
// nothing is checked here.
package com.draratro.snei.np.android.common.oauth.model;

import com.draratro.snei.np.android.common.oauth.exception.VersaProtocolException;
import com.draratro.snei.np.android.common.oauth.exception.VersaServerException;

public class AuthResultUtils {

    public static void validate(AuthResult result, int httpStatus)
            throws VersaProtocolException, VersaServerException {
    }

    public static void validate(JsonResponse response, int httpStatus)
            throws VersaProtocolException, VersaServerException {
    }
}
