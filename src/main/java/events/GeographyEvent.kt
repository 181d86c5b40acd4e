package events

import model.RouteSelection

/** Own piece: a route (stops and zones) to choose the ticket for. */
class GeographyEvent(@JvmField val geography: RouteSelection)
