/*
 * Signals a status error that carries a parsed ErrorResponse and keeps no headers.
 */
package no.ralmelin.android.exception;

import za.ErrorResponse;

public class OutdatedClientException extends ResponseStatusException {

  public OutdatedClientException(final int statusCode, final ErrorResponse response) {
    super(statusCode, null, response);
  }
}
