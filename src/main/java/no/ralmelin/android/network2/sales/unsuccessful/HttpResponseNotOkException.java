/*
 * Wraps a non-OK OkHttp response as a Retrofit HttpException and carries the parsed ErrorResponse
 * next to it, so callers that catch it can read errorInfo.
 */
package no.ralmelin.android.network2.sales.unsuccessful;

import okhttp3.Response;

import retrofit2.HttpException;

import za.ErrorResponse;

public final class HttpResponseNotOkException extends HttpException {

  public final ErrorResponse errorInfo;

  public HttpResponseNotOkException(Response response, ErrorResponse errorInfo) {
    super(retrofit2.Response.error(response.body(), response));
    this.errorInfo = errorInfo;
  }

  public HttpResponseNotOkException() {
    // always fails
    super(null);
    throw null;
  }
}
