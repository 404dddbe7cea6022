/*
 * Turns an Apache HTTP response into a typed result for OAuth calls. handleResponse reads the
 * status and body once, then sends 200 to handleSuccess, 301/302 with a Location header to
 * handleRedirect, and any other status to handleErrorResponse. Subclasses supply the success and
 * redirect steps. Static helpers build an AuthResult from a redirect URL or parse a JSON body,
 * validating either against the status. Versa exceptions raised there reach callers wrapped in
 * ClientProtocolException.
 */
package com.draratro.snei.np.android.common.oauth.response;

import android.net.Uri;
import android.text.TextUtils;

import com.draratro.snei.np.android.common.oauth.model.AuthResult;
import com.draratro.snei.np.android.common.oauth.model.AuthResultUtils;
import com.draratro.snei.np.android.common.oauth.model.FragmentAuthResult;
import com.draratro.snei.np.android.common.oauth.model.JsonResponse;
import com.draratro.snei.np.android.common.oauth.model.QueryAuthResult;
import com.draratro.snei.np.android.common.oauth.exception.OAuthResponseParserException;
import com.draratro.snei.np.android.common.oauth.exception.VersaProtocolException;
import com.draratro.snei.np.android.common.oauth.exception.VersaServerException;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

public abstract class OAuthResponseHandler<T> implements ResponseHandler<T> {

  private final Uri uri;

  public OAuthResponseHandler(Uri uri) {

    this.uri = uri;
  }

  protected Uri getUri() {

    return this.uri;
  }

  @Override
  public T handleResponse(HttpResponse httpResponse) throws ClientProtocolException,
      IOException {

    try {
      T result = null;

      int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
      // The entity is consumed here, before dispatch, so every handler receives the body as a
      // string rather than reading the stream itself.
      String body = EntityUtils.toString(httpResponse.getEntity());

      switch (httpStatusCode) {
      case HttpStatus.SC_OK:
        result = handleSuccess(httpResponse, httpStatusCode, body);
        break;
      case HttpStatus.SC_MOVED_TEMPORARILY:
      case HttpStatus.SC_MOVED_PERMANENTLY: {
        Header locationHeader = httpResponse.getFirstHeader("Location");
        if (locationHeader == null) {
          // No location header, redirect is useless for us
          throw new VersaProtocolException(httpStatusCode, 2);
        }

        String redirectLocation = locationHeader.getValue();
        result = handleRedirect(httpResponse, httpStatusCode, redirectLocation, body);
        break;
      }
      default:
        // The base handleErrorResponse never returns normally, and an override that returns null
        // is also turned into a protocol error with code 2.
        result = handleErrorResponse(httpResponse, httpStatusCode, body);
        if (result == null) {
          // No result returned
          throw new VersaProtocolException(httpStatusCode, 2);
        }
        break;
      }

      return result;
    } catch (VersaProtocolException e) {
      // Wrapping keeps the ResponseHandler signature, which only allows ClientProtocolException
      // and IOException, while preserving the original exception as the cause.
      throw new ClientProtocolException(e);
    } catch (VersaServerException e) {
      throw new ClientProtocolException(e);
    }
  }

  protected T handleErrorResponse(HttpResponse response, int status, String body)
      throws VersaProtocolException, VersaServerException {

    // Any exception from the content-type check, parsing or validation propagates first. If all of
    // them pass, the generic protocol error below is thrown instead.
    parseJsonResponse(status, response, body);

    throw new VersaProtocolException(status, 2);
  }

  protected static AuthResult createAuthResult(int status, String resultUrl, Uri uri)
      throws VersaProtocolException, VersaServerException {

    AuthResult result;
    Uri urlParser = Uri.parse(resultUrl);
    String fragment = urlParser.getFragment();
    if (TextUtils.isEmpty(fragment)) {
      // Query delimiter
      result = new QueryAuthResult(uri);
    } else {
      // Fragment delimiter
      result = new FragmentAuthResult(uri);
    }

    AuthResultUtils.validate(result, status);
    return result;
  }

  protected static JsonResponse parseJsonResponse(int status, HttpResponse httpResponse, String body)
      throws VersaProtocolException,
      VersaServerException {

    Header contentType = httpResponse.getFirstHeader("Content-Type");
    if (contentType == null) {
      throw new VersaProtocolException(status, 1);
    }

    String contentTypeStr = contentType.getValue();

    // A substring match, so "application/json; charset=UTF-8" passes. A missing or other type
    // gives code 1.
    if (TextUtils.isEmpty(contentTypeStr) || !contentTypeStr.contains("application/json")) {
      throw new VersaProtocolException(status, 1);
    }

    try {
      JsonResponse jsonString = new JsonResponse(body);
      AuthResultUtils.validate(jsonString, status);
      return jsonString;
    }

    catch (OAuthResponseParserException e) {
      // Parser failures become code 2, keeping the parser exception as the cause.
      throw new VersaProtocolException(status, 2, e);
    }
  }

  protected abstract T handleSuccess(HttpResponse response, int status, String body)
      throws VersaProtocolException, VersaServerException;

  protected abstract T handleRedirect(HttpResponse response, int status, String redirectLocation,
      String body) throws VersaProtocolException, VersaServerException;
}
