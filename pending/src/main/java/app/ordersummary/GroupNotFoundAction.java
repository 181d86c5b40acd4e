package app.ordersummary;

/**
 * Runs when the product group lookup finishes without a result, and only logs it.
 */
public final class GroupNotFoundAction implements e7.a_2 {
  @Override
  public void run() {
    SelectTicketFragment.LOG.a("Unable to find selected product group");
  }
}
