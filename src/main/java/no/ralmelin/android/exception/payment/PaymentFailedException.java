/*
 * Status error built either from a message and a status, or by copying another error's status and
 * message; neither constructor keeps headers.
 */
package no.ralmelin.android.exception.payment;

import no.ralmelin.android.exception.ResponseStatusException;

public class PaymentFailedException extends ResponseStatusException {

  public PaymentFailedException(String message, int status) {
    super(status, null, message);
  }

  public PaymentFailedException(ResponseStatusException cause) {
    super(cause.statusCode, null, cause.getMessage());
  }
}
