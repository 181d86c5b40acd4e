package events

/** Asks the order summary to refresh its prices and labels. */
class RefreshEvent
