package events

/** A ticket-definition step (its fragment class) asks to go back. */
class PopEvent(val fragmentClass: Class<*>)
