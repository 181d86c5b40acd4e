package events

import model.RouteSelection

/** A route (stops and zones) to choose the ticket for. */
class GeographyEvent(@JvmField val geography: RouteSelection)
