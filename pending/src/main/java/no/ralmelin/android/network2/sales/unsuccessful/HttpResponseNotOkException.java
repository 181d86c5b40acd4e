package no.ralmelin.android.network2.sales.unsuccessful;

import ld.ErrorBody;

import retrofit2.HttpException;

import ua.ErrorInfo;

import vb.Response;

/**
 * Carries the parsed error info alongside the HTTP failure, so callers can read both the status
 * and the decoded error.
 */
public final class HttpResponseNotOkException extends HttpException {

  public final ErrorInfo errorInfo;

  public HttpResponseNotOkException(Response response, ErrorInfo errorInfo) {
    super(ErrorBody.parse(response.body, response));
    this.errorInfo = errorInfo;
  }

  public HttpResponseNotOkException() {
    // always fails
    super(null);
    throw null;
  }
}
