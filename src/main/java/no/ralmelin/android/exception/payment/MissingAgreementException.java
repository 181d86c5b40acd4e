/*
 * Rewraps a status error around the cause's own ErrorResponse, so hasBody is true and the headers
 * are dropped.
 */
package no.ralmelin.android.exception.payment;

import no.ralmelin.android.exception.ResponseStatusException;

public class MissingAgreementException extends ResponseStatusException {

  public MissingAgreementException(final ResponseStatusException cause) {
    super(cause.statusCode, null, cause.body);
  }
}
