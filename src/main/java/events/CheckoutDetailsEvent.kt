package events

/** An order of the order history, to be bought again: the Buy tab takes it as a submitted order. */
class CheckoutDetailsEvent(checkout: profile.Checkout) : app.events.OrderSubmitEvent(checkout)
