/*
 * Rewraps a status error using the cause's message text, keeping its status code but dropping its
 * headers.
 */
package no.ralmelin.android.exception.payment;

import no.ralmelin.android.exception.ResponseStatusException;

public class DataSetPaymentException extends ResponseStatusException {

  public DataSetPaymentException(ResponseStatusException cause) {
    super(cause.statusCode, null, cause.getMessage());
  }
}
