package events

/** Own piece: the order being put together was cleared; its route goes too. */
class OrderClearedEvent
