/*
 * Logs a warning when the product group lookup in SelectTicketFragment completes without a result.
 */
package app.ordersummary;

public final class GroupNotFoundAction implements io.reactivex.functions.Action {
  @Override
  public void run() {
    SelectTicketFragment.LOG.warn("Unable to find selected product group");
  }
}
