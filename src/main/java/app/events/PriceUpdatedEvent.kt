package app.events

import model.Price

/** The price of the order being edited on the Buy tab changed. */
class PriceUpdatedEvent(@JvmField val price: Price)
