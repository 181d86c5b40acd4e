package events

/** The order being put together was cleared; its route goes too. */
class OrderClearedEvent
