package duration

/**
 * The unit a period product's durations are counted in. The code also names it
 * model.DurationUnit (MultiTaskConsumer) and app.model.QuantityUnit (ProductCountAdapter).
 */
enum class DurationUnit {
    HOURS,
    DAYS
}
