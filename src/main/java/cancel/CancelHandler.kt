package cancel

/** The bus event by which a purchase step tells its host that the user cancelled. */
class CancelHandler {
    /**
     * It carries no data; its type alone is the signal on the bus.
     */
    class CancelEvent
}
