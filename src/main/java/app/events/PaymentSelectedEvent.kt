package app.events

import model.PaymentMethod

/** Own piece: the payment method chosen on the Buy tab. */
class PaymentSelectedEvent(@JvmField val method: PaymentMethod)
