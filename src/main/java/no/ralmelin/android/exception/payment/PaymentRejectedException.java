/*
 * Status error built from a status code and a parsed ErrorResponse, with headers left null.
 */
package no.ralmelin.android.exception.payment;

import no.ralmelin.android.exception.ResponseStatusException;

import za.ErrorResponse;

public class PaymentRejectedException extends ResponseStatusException {

  public PaymentRejectedException(final int statusCode, final ErrorResponse response) {
    super(statusCode, null, response);
  }
}
