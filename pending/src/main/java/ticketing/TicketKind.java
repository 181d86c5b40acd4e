package ticketing;

/**
 * Each constant is annotated with its exact name, so the serialized text equals the constant name.
 */
public enum TicketKind {

    @q6.b_2("SINGLE_PREDEFINED")
    SINGLE_PREDEFINED,

    @q6.b_2("SINGLE_DYNAMIC")
    SINGLE_DYNAMIC,

    @q6.b_2("PERIOD_PREDEFINED")
    PERIOD_PREDEFINED,

    @q6.b_2("PERIOD_DYNAMIC")
    PERIOD_DYNAMIC

}
