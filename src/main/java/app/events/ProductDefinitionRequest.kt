package app.events

import android.os.Bundle

/** Asks the Buy tab to open the ticket definition for a product class. */
class ProductDefinitionRequest(@JvmField val productClassId: Int, @JvmField val extras: Bundle?)
