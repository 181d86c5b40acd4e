package events

/** A period duration was chosen: its value and its label. */
class DurationSelectedEvent(val duration: Any?, val label: String?)
