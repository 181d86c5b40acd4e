package events

/** Own piece: asks to show the details of a stored order (checkout). */
class CheckoutDetailsEvent(val checkout: Any)
