package app.events

/** An order put together on the Buy tab is to be bought. */
open class OrderSubmitEvent(@JvmField val order: profile.Checkout)
