package app.events

import model.PaymentMethod

/** The payment method chosen on the Buy tab. */
class PaymentSelectedEvent(@JvmField val method: PaymentMethod)
