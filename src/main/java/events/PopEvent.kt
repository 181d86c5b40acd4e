package events

/** Own piece: a ticket-definition step (its fragment class) asks to go back. */
class PopEvent(val fragmentClass: Class<*>)
