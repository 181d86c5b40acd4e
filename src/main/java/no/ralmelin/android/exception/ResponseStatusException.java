/*
 * Base HTTP exception that carries a status code, the response headers and an ErrorResponse body;
 * the other exception classes shown extend it. One constructor takes an already parsed
 * ErrorResponse, and the other wraps raw body text in a new one.
 */
package no.ralmelin.android.exception;

import e.Strings;

import org.apache.http.Header;
import org.apache.http.HttpException;

import za.ErrorResponse;

public class ResponseStatusException extends HttpException {

  public final int statusCode;

  public final Header[] headers;
  public final ErrorResponse body;
  /**
   * Set to true only by the ErrorResponse constructor; the String constructor leaves it false.
   */
  public boolean hasBody = false;

  public ResponseStatusException(int status, Header[] headers, ErrorResponse body) {
    super("" + body.getMessage());
    this.body = body;
    this.statusCode = status;
    this.headers = headers;
    this.hasBody = true;
  }

  public ResponseStatusException(int statusCode, Header[] headers, String body) {
    super(body);
    this.body = new ErrorResponse(Strings.format("", statusCode), body);
    this.statusCode = statusCode;
    this.headers = headers;
  }

  public Header[] getHeaders() {
    return headers;
  }

  @Override public final String toString() {
    return "Status code: " + statusCode + "\nBody: " + body.getBody();
  }
}
