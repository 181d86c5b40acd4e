/*
 * Status error that copies another error's status and message and adds the calendar value passed
 * in; the headers are dropped.
 */
package no.ralmelin.android.exception.payment;

import no.ralmelin.android.exception.ResponseStatusException;

public class SalesCalendarExpiredException extends ResponseStatusException {

  public final String calendar;

  public SalesCalendarExpiredException(ResponseStatusException exception, String calendar) {
    super(exception.statusCode, null, exception.getMessage());
    this.calendar = calendar;
  }
}
