package events

/** Own piece: asks the order summary to refresh its prices and labels. */
class RefreshEvent
