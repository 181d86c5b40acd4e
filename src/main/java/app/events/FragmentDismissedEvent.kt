package app.events

/** A child page of the Buy tab (its class) was closed. */
class FragmentDismissedEvent(@JvmField val fragmentClass: Class<*>)
